/*
 * Mutable holder for a donation entry: a description with a link and a uri string.
 */
package paid.com.didueattherat.bean;

public class PodcastDonationNONBean {

	public String desc = "";
	public String link = "";
	public String uri = "";

}

/*
 * Mutable holder for an emoticon's url, together with its category key and category icon string.
 */
package paid.com.didueattherat.bean;

public class EmoticonNONbean {

	public String url = "";
	public String categoryKey = "";
	public String categoryicon = "";

}

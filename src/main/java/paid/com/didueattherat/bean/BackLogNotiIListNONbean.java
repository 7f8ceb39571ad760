/*
 * Mutable holder that pairs a notification text with an image string; both fields start as empty
 * strings.
 */
package paid.com.didueattherat.bean;

public class BackLogNotiIListNONbean {

	public String notification = "";
    public String image = "";
	
}

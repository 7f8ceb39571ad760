/*
 * Mutable public-field record for one comment: author identifiers, nickname, date, star and image
 * strings, and an integer colour type that starts at 0.
 */
package paid.com.didueattherat.bean;

public class CommentNONbean {

	public String comment = "";
	public String android_id = "";
	public String android_id_NON_ = "";
	public String nickName = "";
	public String auto_date = "";
	public String ip_and_type = "";
    public int colorType = 0;
    public String stars = "";
    public String imgUrl = "";
	
}

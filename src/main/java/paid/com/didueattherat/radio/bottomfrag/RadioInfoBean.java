/*
 * Holds one radio category card: title, description, numeric type, drawable id and link, all set
 * once in the constructor.
 */
package paid.com.didueattherat.radio.bottomfrag;

public class RadioInfoBean {
		private String title = "";
		private String desc = "";
		private int type = 0;
		private int imgAddr = -1;
		private String ituneURL = "";

		public RadioInfoBean(String newtitle, String newdesc, int newtype,
				int newimgAddr, String newituneURL) {
			// " CHANNEL" is appended to every title, so "Scroll to select a" becomes "Scroll to
			// select a CHANNEL".
			title = newtitle +" CHANNEL";
			desc = newdesc;
			type = newtype;
			imgAddr = newimgAddr;
			ituneURL = newituneURL;
		}
		public String getTitle() {
			return title;
		}
		public String getDesc() {
			return desc;
		}
		public String getType() {
			// The type is stored as an int but exposed as text, so callers compare it with strings
			// such as "999".
			return String.valueOf(type);
		}
		public int getImgAddr() {
			return imgAddr;
		}
		public String getItuneURL() {
			return ituneURL;
		}
	}

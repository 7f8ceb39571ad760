/*
 * Loads one page of up to 30 comments for a podcast, keyed by its title and a start row, and turns
 * each JSON entry into a CommentNONbean. Each comment has a leading image address split off its
 * text, an id with its last underscore suffix removed, a nickname that falls back to that id, and
 * a colour bucket from 0 to 5. If the response is not JSON, the list is returned rather than null.
 */
package paid.com.didueattherat.json;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paid.com.didueattherat.bean.CommentNONbean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.httpsender.Httpsender;
import paid.com.didueattherat.util.CommonUtil;

public class CommentJsonPaser {
	private List<CommentNONbean> fileList = new ArrayList<CommentNONbean>();
	private String top_title = "";
	private String[] words;
	private String idDigits;
	public CommentJsonPaser(Context context) {

	}


	public String getTopTitle() {
		return top_title;
	}

	public List<CommentNONbean> execute(String url, PodCastInfoBean podcast, String startRow) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("podcastTitle", podcast.getTitle()));
		params.add(new BasicNameValuePair("startRow", startRow));
		params.add(new BasicNameValuePair("numberOfRow", "30"));

		Httpsender sender = new Httpsender(params, "http://www.podcast-stats.example/statistic/commentsselect.do");

		String response = sender.send();
		JSONObject json;
		try {
			json = new JSONObject(response);

		} catch (Exception e) {
			e.printStackTrace();

			return fileList;
		}

		try {
			JSONArray comments = new JSONArray(json.getString("commentsselect"));

			for (int i = 0; i < comments.length(); i++) {
				JSONObject e = comments.getJSONObject(i);

				try{
					CommentNONbean bean = new CommentNONbean();
					bean.comment = e.getString("COMMENT");
					// a leading image address is split off from the comment text
					if(bean.comment.startsWith("http")){
						words = bean.comment.split(" ");
						// Only the first space-separated word is tested, and replace removes every
						// occurrence of it, so an image address followed by " nice" leaves comment
						// as "nice".
						if(words.length > 0 && CommonUtil.getInstance().isImgAddress(words[0])){
							bean.imgUrl = words[0];
							bean.comment = bean.comment.replace(bean.imgUrl, "").trim();
						}
					}

					bean.android_id = e.getString("ANDROID_ID");
					// Cuts at the last underscore, so "ab_cd_7" becomes "ab_cd"; an id with no
					// underscore is kept whole.
					if(bean.android_id.lastIndexOf("_") != -1){
						bean.android_id_NON_ = bean.android_id.substring(0, bean.android_id.lastIndexOf("_"));
					}else{
						bean.android_id_NON_ = bean.android_id;
					}

					bean.auto_date = CommonUtil.getInstance().monthEngToKor(e.getString("AUTO_DATE"));
					bean.nickName = e.getString("NICK_NAME");
					if(bean.nickName == null || bean.nickName.equals("")){
						bean.nickName = bean.android_id_NON_;
					}

					// color derived from the last two digits of the id
					try{
						// Keeps digits and dots, takes the last two characters and reduces them
						// modulo 6: "id12345" gives "45", and 45 % 6 = 3. A result shorter than
						// two characters, or one that keeps a dot, throws, and the catch sets 0.
						idDigits = bean.android_id_NON_.replaceAll("[^\\d.]", "");
						idDigits = idDigits.substring(idDigits.length()-2, idDigits.length());
						bean.colorType = Integer.valueOf(idDigits)%6;
					}catch(Exception ex){
						bean.colorType = 0;
					}


					bean.stars = e.getString("STARS");
					fileList.add(bean);
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return fileList;
	}
}

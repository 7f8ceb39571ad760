/*
 * Searches podcasts by a word and maps each entry of selectSearchbyWord to a PodCastInfoBean
 * holding title, address as guid, numeric type, reverse flag and icon. The request carries only
 * the search word and no paging parameters. A non-JSON response returns null, and a missing array
 * returns what was parsed so far.
 */
package paid.com.didueattherat.json;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.httpsender.Httpsender;
import paid.com.didueattherat.lib.base.util.Log;

public class SearchByWordJsonPaser {

	private ArrayList<PodCastInfoBean> fileList = new ArrayList<PodCastInfoBean>();
	private Integer podcastType;
	private Integer reverseType;

	public ArrayList<PodCastInfoBean> execute(String searchWord) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("search_word", searchWord));

		Httpsender sender = new Httpsender(params, "http://www.podcast-stats.example/statistic/selectSearchbyWord.do");

		String response = sender.send();
		JSONObject json;

		try {
			json = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			JSONArray podcasts = new JSONArray(json.getString("selectSearchbyWord"));

			for (int i = 0; i < podcasts.length(); i++) {
				JSONObject e = podcasts.getJSONObject(i);

				try{
					PodCastInfoBean bean = new PodCastInfoBean();
					if(!e.isNull("PODCAST_TITLE")){

						bean.setTitle(e.getString("PODCAST_TITLE"));
						// Logs every parsed title at info level under the DUER tag.
						Log.i("DUER", "ratoision " + e.getString("PODCAST_TITLE"));
					}
					if(!e.isNull("PODCAST_ADDRESS")){
						bean.setGuid(e.getString("PODCAST_ADDRESS"));
					}

					if(!e.isNull("PODCAST_TYPE")){
						podcastType = Integer.valueOf(e.getString("PODCAST_TYPE"));
						if(podcastType == null){
							podcastType = 2;
						}
						bean.setVideoYM(podcastType);
					}

					if(!e.isNull("REVERSE_TYPE")){
						// Neither numeric field is trimmed here, so a value with spaces throws
						// NumberFormatException, and the per-item catch prints the error and drops
						// that podcast.
						reverseType = Integer.valueOf(e.getString("REVERSE_TYPE"));
						if(reverseType == null){
							reverseType = 0;
						}
						bean.setBoolReverse(reverseType);
					}
					if(!e.isNull("ICON_ADDRESS")){
						bean.setImgAddr(e.getString("ICON_ADDRESS"));
					}

					fileList.add(bean);

				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} catch (JSONException e1) {

		}

		return fileList;
	}
}

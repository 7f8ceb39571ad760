/*
 * Fetches one page of 50 new podcasts for a country, using startRow as the offset, and maps each
 * entry of newPodcastList to a PodCastInfoBean holding title, address as guid, numeric type, icon
 * and reverse flag. An entry whose numeric fields fail to parse is printed and skipped, while the
 * rest still load. A response that is not a JSON object gives null; a missing or malformed array
 * returns what was gathered so far.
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

public class NewListJsonPaser {

	private List<PodCastInfoBean> fileList = new ArrayList<PodCastInfoBean>();
	private Integer podcastType;
	private Integer reverseType;

	public NewListJsonPaser() {

	}
	public List<PodCastInfoBean> execute(String countryCode, String startRow) {


		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("countryCode", countryCode));
		params.add(new BasicNameValuePair("limitposition", startRow));
		params.add(new BasicNameValuePair("limitsize", "50"));
		Httpsender sender = new Httpsender(params, "http://www.podcast-stats.example/statistic/selectNewPodcastList.do");

		String response = sender.send();
		JSONObject json;

		try {
			json = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try {
			JSONArray podcasts = new JSONArray(json.getString("newPodcastList"));


			for (int i = 0; i < podcasts.length(); i++) {
				JSONObject e = podcasts.getJSONObject(i);

				try{
					PodCastInfoBean bean = new PodCastInfoBean();
					if(!e.isNull("PODCAST_TITLE")){
						bean.setTitle(e.getString("PODCAST_TITLE"));
					}
					if(!e.isNull("PODCAST_ADDRESS")){
						bean.setGuid(e.getString("PODCAST_ADDRESS"));
					}

					if(!e.isNull("PODCAST_TYPE")){
						// PODCAST_TYPE must be an integer string with no spaces: unlike
						// REVERSE_TYPE below, it is not trimmed, so " 1" throws and the item is
						// dropped.
						podcastType = Integer.valueOf(e.getString("PODCAST_TYPE"));
						if(podcastType == null){
							podcastType = 2;
						}
						bean.setVideoYM(podcastType);
					}
					if(!e.isNull("ICON_ADDRESS")){
						bean.setImgAddr(e.getString("ICON_ADDRESS"));
					}

					if(!e.isNull("REVERSE_TYPE")){
						reverseType = Integer.valueOf(e.getString("REVERSE_TYPE").trim());
						if(reverseType == null){
							reverseType = 0;
						}
						bean.setBoolReverse(reverseType);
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

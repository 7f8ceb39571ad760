/*
 * Loads an episode ranking from the given URL for one country and records a header title for it,
 * which is read afterward through getTopTitle. Each entry of statisticList becomes an
 * UnRegesteredPodcastBean holding the podcast title, the episode title in its author field, and
 * the icon address.
 */
package paid.com.didueattherat.json;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.httpsender.Httpsender;
import paid.com.didueattherat.lib.base.util.Log;

public class RankingEpisodeJsonPaser {
	private List<UnRegesteredPodcastBean> fileList = new ArrayList<UnRegesteredPodcastBean>();
	private String top_title = "";

	public RankingEpisodeJsonPaser() {

	}


	public String getTopTitle() {
		return top_title;
	}
	public List<UnRegesteredPodcastBean> execute(String url, String countyCD) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("country_code", countyCD));
		Httpsender sender = new Httpsender(params, url);

		String response = sender.send();

		JSONObject json;
		try {
			json = new JSONObject(response);

		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}
		try {

			JSONArray episodes = new JSONArray(json.getString("statisticList"));

			for (int i = 0; i < episodes.length(); i++) {
				JSONObject e = episodes.getJSONObject(i);

				try {
					UnRegesteredPodcastBean bean = new UnRegesteredPodcastBean();
					// optString gives an empty string for an absent key, so every entry is added
					// even when fields are missing.
					bean.setTitle(e.optString("PODCAST_TITLE"));
					bean.setAutorh(e.optString("EPISODE_TITLE"));
					bean.imageaddress =e.optString("ICON_ADDRESS");
					fileList.add(bean);
				} catch (Exception ex) {

				}
			}

			// The URL picks the header: one containing "Monthly" uses searchDate alone, any other
			// joins startDate and endDate as "A   TO   B". These reads run after the beans are
			// collected, so a missing date key throws JSONException, the list survives, and the
			// title keeps its earlier value.
			if(url.indexOf("Monthly") != -1){
				if(json.getString("searchDate") != null && !json.getString("searchDate").equals("")){
					top_title = json.getString("searchDate");
				}
			}else{
				if(json.getString("startDate") != null && !json.getString("startDate").equals("")){
					top_title = json.getString("startDate") + "   TO   " + json.getString("endDate");
				}
			}
		} catch (JSONException e) {
			Log.e("DUER", "Error parsing data " + e.toString());
		}

		return fileList;
	}
}

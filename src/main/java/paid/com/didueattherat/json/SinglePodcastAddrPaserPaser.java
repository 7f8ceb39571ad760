/*
 * Looks up one podcast by its title and builds an UnRegesteredPodcastBean from the first element
 * of the singlepodcast array, copying only the non-null fields, including the donation address. It
 * returns null when the response is not JSON or the array is empty or missing, and it keeps the
 * bean's link in podcast_address.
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

public class SinglePodcastAddrPaserPaser {


	private String podcast_address = "";


	public SinglePodcastAddrPaserPaser() {

	}

	public UnRegesteredPodcastBean execute(String podcastTitle) {


		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("podcastTitle", podcastTitle));
		Httpsender sender = new Httpsender(params, "http://www.podcast-stats.example:8080/statistic/selectSinglePodcast.do");

		String response = sender.send();
		JSONObject json;

		try {
			json = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		UnRegesteredPodcastBean bean;
		try {
			JSONArray podcasts = new JSONArray(json.getString("singlepodcast"));

			// Any further elements are ignored; only index 0 is read.
			if(podcasts.length() == 0){
				return null;
			}else{
				JSONObject e = podcasts.getJSONObject(0);
				bean = new UnRegesteredPodcastBean();
				if(!e.isNull("PODCAST_TITLE")){
					bean.setTitle(e.getString("PODCAST_TITLE"));
				}

				if(!e.isNull("PODCAST_ADDRESS")){
					bean.setLink(e.getString("PODCAST_ADDRESS"));
				}
				if(!e.isNull("PODCAST_AUTHOR")){
					bean.setAutorh(e.getString("PODCAST_AUTHOR"));
				}
				if(!e.isNull("PODCAST_TYPE")){
					bean.setType(e.getString("PODCAST_TYPE"));
				}
				if(!e.isNull("REVERSE_TYPE")){
					// Only JSONException is caught below, so a non-numeric REVERSE_TYPE throws
					// NumberFormatException out of execute to the caller.
					bean.setReverse(Integer.valueOf(e.getString("REVERSE_TYPE")));
				}
				if(!e.isNull("CATEGORY_TYPE")){
					bean.setCategoryKey(e.getString("CATEGORY_TYPE"));
				}
				if(!e.isNull("DONATION_ADDRESS")){
					bean.setDonationUrl(e.getString("DONATION_ADDRESS"));
				}
				podcast_address = bean.getLink();
				return bean;
			}
		} catch (JSONException e1) {
			return null;
		}
	}
}

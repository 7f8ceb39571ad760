/*
 * Fetches the full new-podcast list for a country in one request, starting at row 0 with a page
 * size of 500000, and maps each entry of the newPodcastList array to an UnRegesteredPodcastBean.
 * Only non-null fields are copied, so absent keys leave the bean's defaults in place. A response
 * that can't be parsed gives null; a missing array ends parsing with whatever was collected. The
 * result is sorted by the bean's natural ordering before it is returned.
 */
package paid.com.didueattherat.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.httpsender.Httpsender;

public class CategoryFullJsonPaser {

	private List<UnRegesteredPodcastBean> fileList = new ArrayList<UnRegesteredPodcastBean>();
	private Integer reverseType;

	public CategoryFullJsonPaser() {

	}
	public List<UnRegesteredPodcastBean> execute(String countryCode) {


		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("countryCode", countryCode));
		params.add(new BasicNameValuePair("limitposition", "0"));
		params.add(new BasicNameValuePair("limitsize", "500000"));
		Httpsender sender = new Httpsender(params, "http://www.podcast-stats.example:8080/statistic/selectNewPodcastList.do");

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
					UnRegesteredPodcastBean bean = new UnRegesteredPodcastBean();
					if(!e.isNull("PODCAST_TITLE")){
						bean.setTitle(e.getString("PODCAST_TITLE"));
					}
					if(!e.isNull("PODCAST_ADDRESS")){
						bean.setLink(e.getString("PODCAST_ADDRESS"));
					}

					if(!e.isNull("PODCAST_TYPE")){
						bean.setType(e.getString("PODCAST_TYPE"));
					}
					if(!e.isNull("ICON_ADDRESS")){
						bean.imageaddress = e.getString("ICON_ADDRESS");
					}
					if(!e.isNull("REVERSE_TYPE")){
						// Surrounding whitespace is trimmed first. A non-numeric REVERSE_TYPE
						// still throws NumberFormatException, which the per-item catch prints
						// before skipping that podcast.
						reverseType = Integer.valueOf(e.getString("REVERSE_TYPE").trim());
						if(reverseType == null){
							reverseType = 0;
						}
						bean.setReverse(reverseType);
					}

					if(!e.isNull("PODCAST_AUTHOR")){
						bean.setAutorh(e.getString("PODCAST_AUTHOR"));
					}
					if(!e.isNull("CATEGORY_TYPE")){
						bean.setCategoryKey(e.getString("CATEGORY_TYPE"));
					}
					fileList.add(bean);

				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} catch (JSONException e1) {

		}

		if(fileList == null){
			return null;
		}
		// Needs UnRegesteredPodcastBean to implement Comparable; the field list is sorted in
		// place.
		Collections.sort(fileList);
		return fileList;
	}
}

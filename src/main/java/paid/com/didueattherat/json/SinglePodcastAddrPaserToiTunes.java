/*
 * Looks up a podcast title through the iTunes search API, turns the hits into beans, and fires a
 * background stats post for each accepted hit with its feed address, title, locale and category.
 * execute uses only the first hit and returns an UnRegesteredPodcastBean. executeforNotSingle
 * keeps every hit that has a feed address and returns a list of PodCastInfoBean. Both methods
 * write the podcast_address, podcast_title and category fields as they run and read countyCD and
 * menubean from construction, so one instance carries state from call to call.
 */
package paid.com.didueattherat.json;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.httpsender.Httpsender;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.util.CommonUtil;

public class SinglePodcastAddrPaserToiTunes {

    /**
     * Holds the last feedUrl read. It starts empty and is not reset between calls, so a later call
     * sees the earlier value until a hit overwrites it.
     */
    private String podcast_address = "";
    private String podcast_title = "";
    private String countyCD = "";
    private String category = "";

    private RankingMenuBean menubean;

    /**
     * Shared by every executeforNotSingle call on this instance and returned as the same list, not
     * a copy.
     */
    private ArrayList<PodCastInfoBean> result = new ArrayList<PodCastInfoBean>();

    /**
     * With no menu bean, stats posts always report the category taken from the iTunes genres.
     */
    public SinglePodcastAddrPaserToiTunes(String countyCD) {
        this.countyCD = countyCD;
    }

    public SinglePodcastAddrPaserToiTunes(String countyCD, RankingMenuBean menubean) {
        this.countyCD = countyCD;
        this.menubean = menubean;
    }

    /**
     * Returns null when the response can't be parsed, the search has no hits, or the feed address
     * contains one of the two excluded hosts. Otherwise it returns the bean, whose link is set
     * only if the first hit has a feedUrl.
     */
    public UnRegesteredPodcastBean execute(String podcastTitle) {
        UnRegesteredPodcastBean bean = null;

        JSONArray results = null;
        this.podcast_title = podcastTitle;

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("term", podcastTitle));

        Httpsender sender = new Httpsender(params, "https://itunes.apple.com/search?entity=podcast");
        String response = sender.send();

        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }

        try {
            // The results array is fetched through getString and re-parsed as a JSONArray; a
            // missing key throws JSONException and the method returns null.
            results = new JSONArray(json.getString("results"));
            if (results.length() == 0)
                return null;
            // Only the first hit is used, so the API's ordering decides which podcast is taken.
            JSONObject e = results.getJSONObject(0);
            bean = new UnRegesteredPodcastBean();
            // isNull is true for both a missing key and a JSON null, and such a hit leaves
            // address, category and title as they were.
            if (e.isNull("feedUrl") == false) {
                bean.setLink(e.optString("feedUrl"));
                podcast_address = e.optString("feedUrl");
                this.category = CommonUtil.getInstance().replaceForItunesResult(e.optString("genres"));

                podcast_title = CommonUtil.getInstance().stringRemover(
                        e.getString("collectionName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // An address containing either host is rejected with no stats post and a null result, even
        // though the search succeeded.
        if (podcast_address != null
                && podcast_address.indexOf("http://wizard2.sbs.co.kr") == -1
                && podcast_address.indexOf("http://sports.espn.go.com") == -1) {
            List<BasicNameValuePair> statsParams = new ArrayList<BasicNameValuePair>();

            statsParams.add(new BasicNameValuePair("podcastAddr", podcast_address));
            statsParams.add(new BasicNameValuePair("podcastTitle", podcast_title));
            statsParams.add(new BasicNameValuePair("podcastAuthor", "NON AUTHOR"));
            statsParams.add(new BasicNameValuePair("podcastLocale", countyCD));

            // Category choice, for example: menubean.category "ALL Categories" sends the
            // iTunes-derived category, "News" sends "News", and no menu bean sends the iTunes one.
            if (menubean != null)
                if ("ALL Categories".equals(menubean.category))
                    statsParams.add(new BasicNameValuePair("podcastCategory", category));
                else
                    statsParams.add(new BasicNameValuePair("podcastCategory", menubean.category));
            else
                statsParams.add(new BasicNameValuePair("podcastCategory", category));

            // The post runs on its own thread and is not awaited, so the bean is returned whether
            // or not the post succeeds.
            new Thread(new HttpSenderRunnable(
                    "http://podcast-stats.example/statistic/addPlus.do",
                    statsParams)).start();
        } else
            bean = null;

        return bean;
    }

    /**
     * Builds a bean for every search hit. Beans are appended to the result field, so repeated
     * calls on one instance accumulate. Hits without a feed address are skipped. Any other
     * exception returns null and drops the partial list, although stats posts already started
     * still go out.
     */
    public ArrayList<PodCastInfoBean> executeforNotSingle(String podcastTitle) {

        JSONArray results = null;
        this.podcast_title = podcastTitle;

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("term", podcastTitle));

        Httpsender sender = new Httpsender(params, "https://itunes.apple.com/search?entity=podcast");
        String response = sender.send();

        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }

        try {
            results = new JSONArray(json.getString("results"));
            if (results.length() == 0)
                return null;

            // Hits are handled in order. A JSONException on any hit, such as a missing
            // collectionName, lands in the catch and returns null, while beans added before it
            // stay in the result field.
            for (int i = 0; i < results.length(); i++) {
                JSONObject e = results.getJSONObject(i);
                PodCastInfoBean bean = new PodCastInfoBean();
                // A hit without a feedUrl is skipped, and one without artworkUrl100 keeps an empty
                // image address, so the other hits are still returned.
                if (e.isNull("feedUrl"))
                    continue;
                bean.setGuid(e.getString("feedUrl"));
                bean.setTitle(CommonUtil.getInstance().stringRemover(e.getString("collectionName")));
                bean.setImgAddr(e.optString("artworkUrl100"));
                bean.setTitle(e.getString("collectionName"));
                // category and podcast_address are rewritten for each hit, so after the loop they
                // hold the last accepted hit's values.
                this.category = CommonUtil.getInstance().replaceForItunesResult(e.optString("genres"));

                podcast_address = e.optString("feedUrl");
                List<BasicNameValuePair> statsParams = new ArrayList<BasicNameValuePair>();

                statsParams.add(new BasicNameValuePair("podcastAddr", podcast_address));
                // The stats title is cleaned with stringRemover separately from the bean's title.
                statsParams.add(new BasicNameValuePair("podcastTitle", CommonUtil.getInstance().stringRemover(e.getString("collectionName"))));
                statsParams.add(new BasicNameValuePair("podcastAuthor", "NON AUTHOR"));
                statsParams.add(new BasicNameValuePair("podcastLocale", countyCD));

                if (menubean != null)
                    if ("ALL Categories".equals(menubean.category))
                        statsParams.add(new BasicNameValuePair("podcastCategory", category));
                    else
                        statsParams.add(new BasicNameValuePair("podcastCategory", menubean.category));
                else
                    statsParams.add(new BasicNameValuePair("podcastCategory", category));

                // Each accepted hit starts one unawaited thread, so ten hits with feed addresses
                // start ten posts.
                new Thread(new HttpSenderRunnable(
                        "http://podcast-stats.example/statistic/addPlus.do",
                        statsParams)).start();
                result.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return this.result;
    }
}

/*
 * Downloads the ranking list for a country code and parses each item into an
 * UnRegesteredPodcastBean, collected in a map keyed by title. The constructor runs the parse at
 * once, so getList can be read right after construction. A categorykey element sets the category
 * stamped on each item that starts after it. Parsing also ends early when the shared CommonUtil
 * breaker flag becomes true, leaving a partial map.
 */
package paid.com.didueattherat.xml;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.util.CommonUtil;

public class RankingXmlpaser {
    private UnRegesteredPodcastBean bean = null;
    /**
     * Stays null if the address, parser or stream fails before the map is created. After that, a
     * failure leaves the items put so far.
     */
    private Map<String, UnRegesteredPodcastBean> fileList = null;
    private URL feedUrl;
    private InputStream input = null;
    private OutputStream output = null;
    /**
     * Current category, replaced by each categorykey text. Example: categorykey A, items 1 and 2,
     * categorykey B, item 3: items 1 and 2 get A and item 3 gets B.
     */
    private String categoryKey = "";
    private String countyCD = "";

    /**
     * Runs execute on the calling thread, so constructing the object performs the network read.
     * context is not used.
     */
    public RankingXmlpaser(Context context, String countyCD) {
        this.countyCD = countyCD;
        execute();
    }

    public Map<String, UnRegesteredPodcastBean> getList() {
        if (this.fileList == null)
            return null;
        return this.fileList;
    }

    public void execute() {
        String address = CommonUtil.getInstance().getAddressForList(countyCD);

        try {

            feedUrl = new URL(address);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(feedUrl.openStream(), null);

            // parsing by pullparser
            int parserEvent = parser.getEventType();
            boolean booCategoryKey = false;
            boolean booitem = false;
            boolean booTitle = false;
            boolean boolink = false;
            boolean booAuthor = false;
            boolean booType = false;
            boolean booStreaming = false;
            boolean booReverse = false;
            boolean booDonationUrl = false;

            fileList = new HashMap<>();

            // Cleared before the loop, so only a set made during this parse can stop it.
            CommonUtil.getInstance().breaker = false;

            while (parserEvent != XmlPullParser.END_DOCUMENT &&
                    !CommonUtil.getInstance().breaker) {
                String tag = "";
                switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();

                        if ((tag.compareTo("categorykey") == 0)) {
                            booCategoryKey = true;
                        } else if (tag.compareTo("item") == 0) {
                            bean = new UnRegesteredPodcastBean();
                            bean.setCategoryKey(categoryKey);
                            booitem = true;
                        } else if ((tag.compareTo("title") == 0)) {
                            booTitle = true;
                        } else if ((tag.compareTo("link") == 0)) {
                            boolink = true;
                        } else if ((tag.compareTo("author") == 0)) {
                            booAuthor = true;
                        } else if ((tag.compareTo("type") == 0)) {
                            booType = true;
                        } else if ((tag.compareTo("streaming") == 0)) {
                            booStreaming = true;
                        } else if ((tag.compareTo("reverse") == 0)) {
                            booReverse = true;
                        }
                        else if ((tag.compareTo("donation_url") == 0)) {
                            booDonationUrl = true;
                        }

                        break;
                    case XmlPullParser.TEXT:
                        tag = parser.getName();
                        // Read outside the booitem test, so a categorykey between items also takes
                        // effect.
                        if (booCategoryKey) {
                            categoryKey = parser.getText();
                            booCategoryKey = false;
                        }
                        if (booitem) {
                            if (booTitle) {
                                bean.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
                                booTitle = false;
                            } else if (boolink) {
                                bean.setLink(parser.getText());
                                boolink = false;
                            } else if (booAuthor == true) {
                                bean.setAutorh(parser.getText());
                                booAuthor = false;
                            } else if (booType == true) {
                                bean.setType(parser.getText());
                                booType = false;
                            } else if (booStreaming == true) {
                                // Only n in either case maps to n. Any other text, such as Y, yes
                                // or N/A, maps to y.
                                if (parser.getText().toLowerCase().equals("n"))
                                    bean.setStreamingYn("n");
                                else
                                    bean.setStreamingYn("y");

                                booStreaming = false;
                            } else if (booReverse == true) {
                                // Non-numeric text makes the Integer constructor throw
                                // NumberFormatException. That ends the whole parse in the outer
                                // catch, keeping only the items put before this one.
                                bean.setReverse(new Integer(parser.getText()));
                                booReverse = false;
                            } else if (booDonationUrl == true) {
                                bean.setDonationUrl(parser.getText());
                                booDonationUrl = false;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("item") == 0) {

                            // Keyed by title, so a later item with the same title replaces the
                            // earlier one, and the map keeps no feed order.
                            fileList.put(bean.getTitle(), bean);
                        }
                        break;
                    default:
                        break;
                }
                parserEvent = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (output != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Reads a podcast RSS feed with an XmlPullParser and returns one of its items as a FileInfoBean,
 * with a cleaned enclosure URL plus the podcast title and the latest itunes:image address. Both
 * public methods share one flow: open the feed URL, or open a feed address found on iTunes by
 * podcast title if that fails, then walk the events. A start tag sets a boolean flag, and the next
 * text event is stored under that flag. The current bean, the image address and the stop flag are
 * instance fields, so they persist across items and across calls on one instance.
 */
package paid.com.didueattherat.xml;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.json.SinglePodcastAddrPaserToiTunes;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.util.CommonUtil;

public class RadioXmlpaser {

    public static String HTTP = "http://";
    public static String HTTPS = "https://";
    private URL feedUrl;
    private Context context;
    private Locale locale;
    /**
     * Holds the bean being filled. A new one replaces it at each item start tag, and whichever one
     * is held when parsing ends is returned, so it stays null only while no item has been reached
     * on this instance.
     */
    private FileInfoBean fib = null;
    /**
     * The stream of whichever feed was opened, kept in a field so the finally block can close it
     * on every exit, including the early null returns on a language mismatch.
     */
    private InputStream input = null;
    private PropertyDB proDB = null;
    private Cursor cursor = null;
    private String tempURL = "";
    private String replaced_address = "";
    private String countyCD = "";
    /**
     * Set by execute once an accepted item ends, and cleared by no method. A later execute call on
     * the same instance leaves its loop at once and returns the bean it already holds.
     */
    private boolean breaker = false;
    /**
     * Last itunes:image href seen, never reset. Example: channel image C, item 1 with image I1,
     * item 2 with none: item 2 gets I1, because the value is read only when an item ends.
     */
    private String titleImg = "";
    private String podcasttitle;

    /**
     * podcasttitle is both stamped on accepted items and used as the iTunes search term. countyCD
     * only selects the feed language check: KR or JP, while any other code skips it.
     */
    public RadioXmlpaser(String podcasttitle, String countyCD, Context context) {
        this.context = context;
        this.podcasttitle = podcasttitle;
        this.countyCD = countyCD;
    }

    /**
     * Parses every event, so the result is the bean of the feed's last item. That item gets image
     * and podcast title only if its enclosure passes the media filter, otherwise it comes back
     * without them. Returns null on a language mismatch, and whatever fib holds when an exception
     * ends the parse.
     */
    public FileInfoBean executeReverse(String url) {

        try {

            Locale lo = Locale.getDefault();
            String coun = lo.getDisplayLanguage();

            XmlPullParserFactory parserCreator = null;
            parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();

            feedUrl = new URL(url);

            // parsing by pullparser
            int parserEvent = 0;
            try {
                // Assigning input inside the call lets the finally block close the stream. Any
                // exception while opening or attaching it switches to the iTunes lookup below.
                parser.setInput(input = feedUrl.openStream(), null);
            } catch (Exception e) {

                e.printStackTrace();

                // the feed could not be opened: look its address up on iTunes by podcast title
                locale = context.getResources().getConfiguration().locale;

                // The lookup uses the country of the app's configured locale, not countyCD. The
                // feed found there is parsed below. If the lookup or the open throws, the outer
                // catch returns fib instead.
                SinglePodcastAddrPaserToiTunes itunesAddrParser = new SinglePodcastAddrPaserToiTunes(locale.getCountry());
                replaced_address = itunesAddrParser.execute(podcasttitle).getLink();

                feedUrl = new URL(replaced_address);

                parserCreator = XmlPullParserFactory.newInstance();
                parser = parserCreator.newPullParser();

                parser.setInput(input = feedUrl.openStream(), null);
            }

            // Events come from next(), so whitespace between tags also arrives as TEXT events.
            // Each flag below is consumed by the first TEXT event after its start tag, which is
            // the element's content only when no whitespace comes first.
            parserEvent = parser.getEventType();

            // booitem becomes true at the first item and is never cleared, so every later text
            // counts as item text.
            boolean booChannel = false;
            boolean booLanguage = false;
            boolean booitem = false;
            boolean booTitle = false;
            boolean booMediaURL = false;
            boolean booitunes_image = false;

            String tag;

            // no early stop: the last item of the feed is returned
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("channel") == 0) {
                            booChannel = true;
                        } else if (tag.compareTo("language") == 0) {
                            booLanguage = true;
                        } else if (tag.compareTo("item") == 0) {
                            // A fresh bean per item: nothing from earlier items carries over
                            // except the image address.
                            fib = new FileInfoBean();
                            booitem = true;
                        } else if (tag.compareTo("title") == 0) {
                            booTitle = true;
                        } else if (tag.compareTo("enclosure") == 0) {

                            tempURL = parser.getAttributeValue(null, "url");

                            if (tempURL.indexOf("?") != -1)
                                tempURL = tempURL.substring(0, tempURL.lastIndexOf("?"));

                            // Removes a space, newline or tab right after the extension, e.g.
                            // "ep1.mp3 " becomes "ep1.mp3". These are regular expressions, so the
                            // leading dot matches any character.
                            tempURL = tempURL.replaceAll(".mp3 ", ".mp3")
                                    .replaceAll(".mp3\n", ".mp3")
                                    .replaceAll(".mp3\t", ".mp3");

                            tempURL = tempURL.replaceAll(".mp4 ", ".mp4")
                                    .replaceAll(".mp4\n", ".mp4")
                                    .replaceAll(".mp4\t", ".mp4");

                            // soundcloud enclosures are switched from https to http
                            if (tempURL.indexOf("https://soundcloud") != -1) {
                                tempURL = tempURL.replaceAll("https://", "http://");
                            }

                            // The cleaned URL doubles as the origin GUID, so two items with the
                            // same media URL get the same GUID.
                            fib.setEnclosure_url(tempURL);
                            fib.setOriginGuid(tempURL);
                            booMediaURL = true;

                        }
                        else if (tag.compareTo("itunes:image") == 0) {
                            titleImg = parser.getAttributeValue(null, "href");
                            booitunes_image = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();

                        if (tag.compareTo("item") == 0) {

                            if (fib != null) {
                                if ((fib.getEnclosure_url().indexOf(".pdf") == -1) &&
                                        (fib.getEnclosure_url().indexOf(".PDF") == -1) &&

                                        (fib.getEnclosure_url().indexOf(".mov") == -1) &&
                                        (fib.getEnclosure_url().indexOf(".mp4") == -1) &&
                                        (fib.getEnclosure_url().indexOf(".m4v") == -1)) {


                                    fib.setMainImgAddr(titleImg);//대표이미지 셋

                                    fib.setPdocastTitle(podcasttitle); //팟캐스트명
                                }
                            }

                        }

                        break;
                    case XmlPullParser.TEXT:
                        tag = parser.getName();
                        // These branches exclude each other, so the first TEXT after <channel>,
                        // normally whitespace, only clears booChannel. Language text is checked
                        // only after that has happened.
                        if (booChannel) {
                            booChannel = false;
                        } else if (booLanguage) {
                            booLanguage = false;
                            // KR needs ko or KO somewhere in the language text, and JP needs ja or
                            // JA. For example, en-us with KR returns null, while ko-KR passes.
                            // Returning from inside the try still runs the finally block, which
                            // closes the stream.
                            if (countyCD.equals("KR")) {
                                if ((parser.getText().indexOf("ko") == -1) && (parser.getText().indexOf("KO") == -1)) {
                                    return null;
                                }
                            } else if (countyCD.equals("JP")) {
                                if ((parser.getText().indexOf("ja") == -1) && (parser.getText().indexOf("JA") == -1)) {
                                    return null;
                                }
                            }

                        } else if (booitunes_image) {
                            booitunes_image = false;
                        }

                        // A title seen before any item leaves booTitle set. The first text after
                        // the first <item> is then stored as the title until that item's own title
                        // text replaces it.
                        if (booitem) {
                            if (booTitle) {
                                fib.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
                                booTitle = false;
                            } else if (booMediaURL) {
                                booMediaURL = false;
                            }
                        }
                        break;
                    default:
                        break;
                }

                parserEvent = parser.next();

            }

        } catch (Exception e) {
            // A failing iTunes lookup or a broken feed ends up here. The method then returns
            // whatever fib holds, possibly a partly filled bean.
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
                if (proDB != null)
                    proDB.close();

                if (input != null)
                    input.close();
            } catch (IOException e) {
            }
        }

        return fib;

    }

    /**
     * Stops at the first item whose enclosure passes the media filter and returns it with image
     * and podcast title. If no item passes, the whole feed is read and the last item is returned
     * without them. The open, fallback, cleaning and language steps match executeReverse.
     */
    public FileInfoBean execute(String url) {

        try {

            Locale lo = Locale.getDefault();
            String coun = lo.getDisplayLanguage();

            XmlPullParserFactory parserCreator = null;
            parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();

            feedUrl = new URL(url);

            // parsing by pullparser
            int parserEvent = 0;
            try {
                parser.setInput(input = feedUrl.openStream(), null);
            } catch (Exception e) {

                e.printStackTrace();

                // the feed could not be opened: look its address up on iTunes by podcast title
                locale = context.getResources().getConfiguration().locale;

                SinglePodcastAddrPaserToiTunes itunesAddrParser = new SinglePodcastAddrPaserToiTunes(locale.getCountry());
                replaced_address = itunesAddrParser.execute(podcasttitle).getLink();

                feedUrl = new URL(replaced_address);

                parserCreator = XmlPullParserFactory.newInstance();
                parser = parserCreator.newPullParser();

                parser.setInput(input = feedUrl.openStream(), null);
            }

            parserEvent = parser.getEventType();

            boolean booChannel = false;
            boolean booLanguage = false;
            boolean booitem = false;
            boolean booTitle = false;
            boolean booMediaURL = false;
            boolean booitunes_image = false;

            String tag;

            // breaker is tested before each event is handled, so parsing ends right after the
            // accepting </item>, and later items and tags are never read.
            while ((parserEvent != XmlPullParser.END_DOCUMENT) && !breaker) {
                switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.compareTo("channel") == 0) {
                            booChannel = true;
                        } else if (tag.compareTo("language") == 0) {
                            booLanguage = true;
                        } else if (tag.compareTo("item") == 0) {
                            fib = new FileInfoBean();
                            booitem = true;
                        } else if (tag.compareTo("title") == 0) {
                            booTitle = true;
                        } else if (tag.compareTo("enclosure") == 0) {

                            // Same cleaning as in executeReverse: query cut at the last '?', then
                            // whitespace after .mp3 or .mp4 removed, then soundcloud links moved
                            // to http.
                            tempURL = parser.getAttributeValue(null, "url");

                            if (tempURL.indexOf("?") != -1)
                                tempURL = tempURL.substring(0, tempURL.lastIndexOf("?"));

                            tempURL = tempURL.replaceAll(".mp3 ", ".mp3")
                                    .replaceAll(".mp3\n", ".mp3")
                                    .replaceAll(".mp3\t", ".mp3");

                            tempURL = tempURL.replaceAll(".mp4 ", ".mp4")
                                    .replaceAll(".mp4\n", ".mp4")
                                    .replaceAll(".mp4\t", ".mp4");

                            // soundcloud enclosures are switched from https to http
                            if (tempURL.indexOf("https://soundcloud") != -1) {
                                tempURL = tempURL.replaceAll("https://", "http://");
                            }

                            fib.setEnclosure_url(tempURL);
                            fib.setOriginGuid(tempURL);
                            booMediaURL = true;

                        }
                        else if (tag.compareTo("itunes:image") == 0) {
                            titleImg = parser.getAttributeValue(null, "href");
                            booitunes_image = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();

                        if (tag.compareTo("item") == 0) {

                            if (fib != null) {
                                // An item rejected here does not set breaker, so parsing moves on
                                // to the next item and its fresh bean.
                                if ((fib.getEnclosure_url().indexOf(".pdf") == -1) &&
                                        (fib.getEnclosure_url().indexOf(".PDF") == -1) &&

                                        (fib.getEnclosure_url().indexOf(".mov") == -1) &&
                                        (fib.getEnclosure_url().indexOf(".mp4") == -1) &&
                                        (fib.getEnclosure_url().indexOf(".m4v") == -1)) {


                                    fib.setMainImgAddr(titleImg);//대표이미지 셋

                                    fib.setPdocastTitle(podcasttitle); //팟캐스트명

                                    breaker = true;
                                }
                            }

                        }

                        break;
                    case XmlPullParser.TEXT:
                        tag = parser.getName();
                        if (booChannel) {
                            booChannel = false;
                        } else if (booLanguage) {
                            booLanguage = false;
                            // A mismatch returns null even though fib may already hold an item,
                            // since the language text is checked wherever it appears.
                            if (countyCD.equals("KR")) {
                                if ((parser.getText().indexOf("ko") == -1) && (parser.getText().indexOf("KO") == -1)) {
                                    return null;
                                }
                            } else if (countyCD.equals("JP")) {
                                if ((parser.getText().indexOf("ja") == -1) && (parser.getText().indexOf("JA") == -1)) {
                                    return null;
                                }
                            }

                        } else if (booitunes_image) {
                            booitunes_image = false;
                        }

                        if (booitem) {
                            if (booTitle) {
                                fib.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
                                booTitle = false;
                            } else if (booMediaURL) {
                                booMediaURL = false;
                            }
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
                if (cursor != null)
                    cursor.close();
                if (proDB != null)
                    proDB.close();

                if (input != null)
                    input.close();
            } catch (IOException e) {
            }
        }

        // On a fresh instance this is null when nothing could be opened or no item was reached.
        return fib;

    }
}

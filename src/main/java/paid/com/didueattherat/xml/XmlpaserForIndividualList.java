/*
 * Downloads an RSS feed and walks it with a pull parser to build a list of episode beans, one per
 * item element. It also copies the channel's first title text into the shared channel bean and
 * makes sure a TIMER row exists for each episode title. A set of boolean flags records which tag
 * was opened last, so the next text event is routed to the matching field and the flag is then
 * cleared. The constructor runs the parse at once, and getList later hands out and reorders the
 * same list in place.
 */
package paid.com.didueattherat.xml;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.util.CommonUtil;

public class XmlpaserForIndividualList {

    /**
     * Used for showing toasts, stopping the music service and opening the local database.
     */
    private Context context;
    private String HTTP = "http://";
    private String HTTPS = "https://";
    /**
     * The item currently being filled; it is replaced at each item start tag and added to the list
     * at each item end tag.
     */
    private FileInfoBean fib = null;
    private List<FileInfoBean> fileList = null; // save all the FileInfoBean in the List
    private UnRegesteredPodcastBean bean = null; // put Channel Info in the bean
    /**
     * Stream-related fields are kept so the finally block in execute can close them, even when
     * parsing stops part-way.
     */
    private URL feedUrl;
    private InputStream input = null;
    /**
     * Captured from the bean before parsing, so TIMER rows are keyed by this title even if the
     * feed later changes the bean's title.
     */
    private String podcastTitle = "";
    private ContentValues row = null;
    private Cursor cursor = null;
    private String tempURL = ""; // for parsing
    private Locale thisLocale;
    private int index=-1;

    /**
     * Null or the literal "ignore" as the path stops MusicService and ends the whole process with
     * System.exit. Any other path is parsed synchronously before the constructor returns.
     */
    public XmlpaserForIndividualList(String RSSpath, Context context, UnRegesteredPodcastBean bean, Locale thisLocale) {
        this.context = context;
        this.bean = bean;
        this.podcastTitle = bean.getTitle();
        this.thisLocale = thisLocale;

        if (RSSpath == null || RSSpath.equals("ignore")) {
            context.stopService(new Intent(context, MusicService.class));
            System.exit(0);
        } else {
            execute(RSSpath);
        }

    }


    /**
     * Returns null when the parse never created the list, for example when the stream could not be
     * opened. The reordering happens in place on the shared list, so repeated calls add up:
     * calling getList(1) twice gives back the parse order. Sorting uses FileInfoBean's natural
     * ordering, and any other order value returns the list unchanged.
     */
    public List<FileInfoBean> getList(int order) {
        if (fileList == null) {
            return null;
        } else {
            // 1 = reverse, 2 = sort, 3 = sort then reverse
            if (order == 1) {
                Collections.reverse(fileList);
            }
            if (order == 2) {
                Collections.sort(fileList);
            }
            if (order == 3) {
                Collections.sort(fileList);
                Collections.reverse(fileList);
            }
            return fileList;
        }

    }


    /**
     * Opening the stream is tried separately so that an unreachable or non-HTTP source shows a
     * toast and returns before fileList is created. Any later exception is swallowed, leaving
     * whatever items were already added.
     */
    public void execute(String RSSpath) {


        // define XML TAG
        boolean booChannel = false;
        boolean booitem = false;
        boolean booTitle = false;
        boolean booSubtitle = false;
        boolean booEnclosure = false;
        boolean booDuration = false;
        boolean booPubDate = false;
        boolean booMediaURL = false;
        boolean boolDcDate = false;
        boolean booGuid = false;

        // xml parsing
        try {

            feedUrl = new URL(RSSpath);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            try {
                xpp.setInput(input = feedUrl.openStream(), null);
            } catch (Exception e) {
                Toast.makeText(context, context.getText(R.string.err_nothttp), Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return;
            }


            int parserEvent = xpp.getEventType();
            // Created only after the stream opens, which is what lets getList tell "could not
            // load" (null) apart from "feed had no items" (empty).
            fileList = new ArrayList<FileInfoBean>();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {

                    case XmlPullParser.START_TAG:
                        String xmlTagName = xpp.getName();

                        if (xmlTagName.compareTo("channel") == 0) {
                            booChannel = true; // CHANNEL START
                        } else if (xmlTagName.compareTo("item") == 0) {
                            fib = new FileInfoBean();
                            booitem = true; // item START
                        } else if (xmlTagName.compareTo("title") == 0) {
                            booTitle = true; // title START
                        } else if (xmlTagName.compareTo("guid") == 0) {
                            booGuid = true; // guid START
                        } else if (xmlTagName.compareTo("itunes:summary") == 0) {
                            booSubtitle = true; // itunes:summary START
                        } else if (xmlTagName.compareTo("enclosure") == 0) {
                            // enclousure START
                            tempURL = xpp.getAttributeValue(null, "url");
                            if (tempURL.indexOf("?") != -1) {
                                tempURL = tempURL.substring(0, tempURL.lastIndexOf("?"));
                            }
                            tempURL = tempURL.replaceAll(".mp3 ", ".mp3");
                            tempURL = tempURL.replaceAll(".mp3\n", ".mp3");
                            tempURL = tempURL.replaceAll(".mp3\t", ".mp3");
                            tempURL = tempURL.replaceAll(".mp4 ", ".mp4");
                            tempURL = tempURL.replaceAll(".mp4\n", ".mp4");
                            tempURL = tempURL.replaceAll(".mp4\t", ".mp4");
                            if(tempURL.indexOf("https://soundcloud")!=-1){
                                tempURL = tempURL.replaceAll("https://","http://");
                            }

                            fib.setEnclosure_url(tempURL);
                            // The cleaned enclosure URL also serves as the item's guid value.
                            fib.setOriginGuid(tempURL);
                            booEnclosure = true;
                        } else if (xmlTagName.compareTo("itunes:duration") == 0) {
                            booDuration = true; // itunes:duration START
                        } else if (xmlTagName.compareTo("pubDate") == 0) {
                            booPubDate = true; // pubDate START
                        } else if (xmlTagName.compareTo("media:content") == 0) {
                            // media:content only supplies the URL when no enclosure URL has been
                            // set yet for this item, and none outside an item.
                            if (booitem && fib.getEnclosure_url().equals("")) {
                                fib.setEnclosure_url(xpp.getAttributeValue(null, "url"));
                            }
                            booMediaURL = true; // media:content START
                        } else if (xmlTagName.compareTo("dc:date") == 0) {
                            boolDcDate = true; // dc:date START
                        }

                        break;

                    case XmlPullParser.TEXT:

                        // Get parsing for channel
                        if (booChannel) {
                            // Only the first title text seen inside the channel renames the
                            // channel bean. Clearing booChannel stops item titles from overwriting
                            // it.
                            if (booTitle) {
                                bean.setTitle(CommonUtil.getInstance().stringRemover(xpp.getText()));
                                booChannel = false;
                            }
                        }


                        // Get parsing for Item

                        if (booitem) {

                            if (booTitle) {
                                //db로 처리하는 부분
                                fib.setTitle(CommonUtil.getInstance().stringRemover(xpp.getText()));

                                // Looks up the saved position and play flag for this podcast and
                                // episode pair. When no row exists, one is inserted with timer 0
                                // and flag "N", so each episode title gets at most one seeded row
                                // per parse. When a row exists, its first match supplies the
                                // values, and a null flag falls back to "N".
                                this.cursor = DbManager.withDB(context)
                                        .rawQuery("select timer ,playflag from TIMER where podtitle " +
                                                "=? and filetitle =?",
                                                new String[] { String.valueOf(podcastTitle), String.valueOf(fib.getTitle()) });
                                // 로컬 DB에 처리를 해준다.
                                if (this.cursor.getCount() < 1) {
                                    row = new ContentValues();
                                    row.put("podtitle", podcastTitle);
                                    row.put("filetitle", fib.getTitle());
                                    row.put("TIMER", 0);
                                    row.put("playflag", "N");
                                    DbManager.withDB(context).insert("TIMER", null, row);
                                    fib.setTimer(0);
                                } else {
                                    this.cursor.moveToNext();
                                    fib.setTimer(cursor.getInt(0));
                                    if (cursor.getString(1) == null) {
                                        fib.setPlayflag("N");
                                    } else {
                                        fib.setPlayflag(cursor.getString(1));
                                    }
                                }
                                // The cursor is closed here for each title. The finally block only
                                // catches one left open by an exception.
                                if (this.cursor != null) {
                                    this.cursor.close();
                                }

                                booTitle = false;
                            } // CALL db


                            else if (booSubtitle) {
                                fib.setSubtitle(xpp.getText());
                                fib.setOriginSubTitle(xpp.getText());
                                if(fib.getSubtitle()!=null&&!"".equals(fib.getSubtitle())){
                                    index=fib.getSubtitle().lastIndexOf(HTTP);
                                    if(index!=-1){
                                        fib.setArticle(fib.getSubtitle().substring(index));
                                    }
                                    index=fib.getSubtitle().lastIndexOf(HTTPS);
                                    if(index!=-1){
                                        fib.setArticle(fib.getSubtitle().substring(index));
                                    }
                                }
                                booSubtitle = false;
                            } else if (booEnclosure) {
                                booEnclosure = false;
                            } else if (booGuid) {
                                // A guid only fills in the URL when no enclosure has set one yet.
                                // It gets the same "?" stripping, whitespace trimming and scheme
                                // handling as an enclosure URL.
                                if (fib.getEnclosure_url() == null || fib.getEnclosure_url().equals("")) {
                                    tempURL = xpp.getText();
                                    if (tempURL.indexOf("?") != -1) {
                                        tempURL = tempURL.substring(0, tempURL.lastIndexOf("?"));
                                    }
                                    tempURL = tempURL.replaceAll(".mp3 ", ".mp3");
                                    tempURL = tempURL.replaceAll(".mp3\n", ".mp3");
                                    tempURL = tempURL.replaceAll(".mp3\t", ".mp3");
                                    tempURL = tempURL.replaceAll(".mp4 ", ".mp4");
                                    tempURL = tempURL.replaceAll(".mp4\n", ".mp4");
                                    tempURL = tempURL.replaceAll(".mp4\t", ".mp4");
                                    if(tempURL.indexOf("https://soundcloud")!=-1){
                                        tempURL = tempURL.replaceAll("https://","http://");
                                    }
                                    fib.setEnclosure_url(tempURL);
                                    fib.setOriginGuid(tempURL);
                                }
                                booGuid = false;
                            } else if (booDuration) {
                                fib.setDuration(xpp.getText());
                                booDuration = false;
                            } else if (booPubDate) {
                                fib.setPubDate(xpp.getText());
                                booPubDate = false;

                            } else if (booMediaURL) {
                                booMediaURL = false;

                            } else if (boolDcDate) {
                                // getTime
                                fib.setPubDate(CommonUtil.getInstance().timeConverter(xpp.getText(),thisLocale));
                                boolDcDate = false;

                            }

                        }

                        break;


                    case XmlPullParser.END_TAG:

                        // The item is stamped with the bean's current title, which may be the
                        // title taken from the feed, rather than the constructor-time title used
                        // for TIMER rows.
                        if (xpp.getName().compareTo("item") == 0) {
                            fib.setPdocastTitle(bean.getTitle());
                            fileList.add(fib);
                        }

                        break;


                }


                // Advancing happens after every event type, including ones the switch ignores, so
                // the loop ends only at END_DOCUMENT or on an exception.
                parserEvent = xpp.next();
            }


        } catch (Exception e) {
            // parsing errors end the parse silently
        } finally {
            // This covers an exception thrown between the TIMER query and the normal close. The
            // stream is closed last, and any error while closing it is ignored.
            if (this.cursor != null) {
                this.cursor.close();
            }
            try {
                if (input != null)
                    input.close();
            } catch (IOException e) {
            }
        }

    }


}

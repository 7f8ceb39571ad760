/*
 * Reads the channel-level header of one podcast RSS feed into an IndividualPodcastBean and stops
 * at the first item, so no episode data is read. execute opens the feed with a pull parser. If
 * opening fails for any reason other than an unknown host, it looks the podcast up by title
 * through SinglePodcastAddrPaserToiTunes for the device's country, parses that address instead,
 * and keeps it for getReplaceURL. Each recognised start tag raises a flag, and the next text event
 * is stored in the bean field that flag names before the flag is cleared.
 */
package paid.com.didueattherat.xml;

import android.content.Context;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.IndividualPodcastBean;
import paid.com.didueattherat.json.SinglePodcastAddrPaserToiTunes;
import paid.com.didueattherat.util.CommonUtil;

/**
 * 팟캐스트 주소를 받아, 그 팟캐스트 채널의 세부사항들을 파싱하는 클래스
 */
public class IndividualPodcastinfoXmlpaser {
    private URL feedUrl;
    private IndividualPodcastBean bean;
    private InputStream input = null;
    private OutputStream output = null;
    private Context context;
    private String podcast_Title = "";
    private String replaced_address = ""; //그 특정 팟캐스트의 RSS를 파싱할 수 없을 때, 즉 iTunes만의 팟캐스트일 때만, 파싱할 수 있는 RSS형식으로 대체하기 위한 변수
    private Locale locale;
    /**
     * The bean stays null until a channel tag is parsed, so a document with no channel element
     * yields null.
     */
    public IndividualPodcastinfoXmlpaser(Context context){
    	bean = null;
    	this.context = context;
    }
    
    /**
     * Returns the fallback address set by the last execute call, or the empty string if the given
     * address opened directly.
     */
    public String getReplaceURL(){
    	return replaced_address;
    }
       
    /**
     * addr is the feed to open and title is used only for the fallback lookup. Returns the filled
     * bean, or null when the host is unknown or no channel tag was reached; after a caught parse
     * or I/O error, whatever was built so far is returned.
     */
    public IndividualPodcastBean execute(String addr, String title){
    	boolean  booChannel = false,boolTitle= false, boolImageAddr = false, boolAuthor = false,boolLanguage = false,boolSummary = false;
    	boolean boolink = false, boolcategory=false, booemail=false;
    	try {
			
			podcast_Title = title;
			
			feedUrl = new URL(addr);
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			try{
				parser.setInput(feedUrl.openStream(), null);
			}catch(UnknownHostException e){
				Toast.makeText(context, context.getText(R.string.err_nothttp), Toast.LENGTH_LONG).show();
				e.printStackTrace();
				return null;
			}catch(Exception e){
			
				//iTunes 중에 RSS를 제공하지 않는 경우
				e.printStackTrace();
				// The country code of the device locale chooses which store region the fallback
				// lookup searches.
				locale = context.getResources().getConfiguration().locale;
				SinglePodcastAddrPaserToiTunes itunesAddrParser = new SinglePodcastAddrPaserToiTunes(locale.getCountry());
				// An I/O or parse failure while opening this replacement address is handled by the
				// outer catch clauses.
				replaced_address = itunesAddrParser.execute(podcast_Title).getLink();
				feedUrl = new URL(replaced_address);
				parserCreator = XmlPullParserFactory.newInstance();
				parser = parserCreator.newPullParser();
				parser.setInput(feedUrl.openStream(), null);
				
			}
			
			int parserEvent = parser.getEventType();
			
			
			
			
			// Set by the first item start tag or an item end tag; the loop checks it before
			// handling the next event, so parsing ends with the channel header.
			boolean break_while = false;
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				if(break_while == true){
					break;
				}
				
				String tag;
				switch(parserEvent){
				case XmlPullParser.START_TAG : //parser가 시작 태그를 만나면 parser.getName()은 태그의 이름 ( <abc> 가 있다면 abc)를 반환
					tag = parser.getName();
					// A channel start tag creates the bean; the itunes:category and itunes:image
					// branches below call methods on it, so they expect the channel tag to come
					// first.
					if (tag.compareTo("channel") == 0) {
						bean = new IndividualPodcastBean();
						booChannel =true;
						break;
					}
					if (tag.compareTo("item") == 0) {
						break_while = true;
						break;
					}
					// Titles nested in other channel elements also raise this flag, but the name
					// is only filled while empty, so the first title text inside the channel is
					// kept.
					if (tag.compareTo("title") == 0) {
						boolTitle = true;
						break;
					}
					if (tag.compareTo("link") == 0) {
						boolink = true;
						break;
					}
					if (tag.compareTo("itunes:author") == 0) {
						boolAuthor = true;
						break;
					}
					if(tag.compareTo("language") == 0){
						boolLanguage = true;
						break;
					}
				
					if (tag.compareTo("itunes:category") == 0) {
						// Only the text attribute of the first itunes:category is kept; later or
						// nested categories don't overwrite it.
						if(bean.getCategory()==null || bean.getCategory().equals("")){
							bean.setCategory(parser.getAttributeValue(null, "text"));
						}
						
						boolcategory = true;
						break;
					}
					if (tag.compareTo("itunes:image") == 0) {
						// The image address comes from the href attribute and not from text, so
						// the matching TEXT branch only clears the flag.
						bean.setImgAddr(parser.getAttributeValue(null, "href"));
						boolImageAddr = true;
						break;
					}
						
					if (tag.compareTo("itunes:summary") == 0) {
						boolSummary = true;
						break;
					}
					if (tag.compareTo("itunes:email") == 0) {
						booemail = true;
						break;
					}
					break;
				case XmlPullParser.TEXT : 
					// Text events are ignored until a channel tag is seen; per text event only the
					// first raised flag in this order is handled.
					if(booChannel){
						if(boolTitle){
							if(bean.getName()==null || bean.getName().equals("")){
								// The title is cleaned by CommonUtil's stringRemover before it is
								// stored.
								bean.setName(CommonUtil.getInstance().stringRemover(parser.getText()));
							}
							boolTitle = false;
							break;
						}
						if(boolink){
							bean.setWebsite(parser.getText());
							boolink = false;
							break;
						}
						if(boolAuthor){
							bean.setAuthor(parser.getText());
							boolAuthor = false;
							break;
						}
						if(boolImageAddr){
							boolImageAddr = false;
							break;
						}
						if(boolSummary){
							bean.setDesc(parser.getText());
							boolSummary = false;
							break;
						}
						if(boolLanguage){
							bean.setLanguage( parser.getText());
							boolLanguage = false;
							break;
						}
						if(boolcategory){
							boolcategory = false;
							break;
						}
						if(booemail){
							bean.setEmail(parser.getText());
							booemail = false;
							break;
						}
					}
				
					break;
				// Only an item end tag matters here; any other end tag falls through to the
				// END_DOCUMENT case, which only breaks.
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if (tag.compareTo("item") == 0) {
						break_while=true;
						break;
					}
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				
				parserEvent = parser.next();
				
			}
			
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(XmlPullParserException e){
			// A parse error shows a message that the address is not a podcast feed, and the
			// partial bean, possibly null, is then returned.
			e.printStackTrace();
			Toast.makeText(context, context.getText(R.string.not_podcast_addr), Toast.LENGTH_LONG).show();
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				
				if (output != null)
					output.close();
				if (output != null)
					input.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		return bean;
    }
}

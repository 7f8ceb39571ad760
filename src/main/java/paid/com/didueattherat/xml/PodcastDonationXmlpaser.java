/*
 * Downloads a donation feed and collects each item's desc, link and uri into a list of
 * PodcastDonationNONBean. The top-level name and main_desc text go into public fields that callers
 * read after execute returns. Each start tag raises a flag that is cleared once its text is
 * consumed, so the next text event goes to the matching field.
 */
package paid.com.didueattherat.xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.PodcastDonationNONBean;

/**
 * 설정 팟캐스트 기부 정보 정보 받는 클래스
 */
public class PodcastDonationXmlpaser {
	private URL feedUrl;
	private InputStream input = null;
	private OutputStream output = null;
	/**
	 * Filled only when the name element comes before the first item, since text after that is
	 * routed to items only.
	 */
	public String name = "";  //팟캐스트 이름
	public String main_desc = ""; //기부정보 요약

	public ArrayList<PodcastDonationNONBean> execute(String feedURL) {
		ArrayList<PodcastDonationNONBean> donations = new ArrayList<PodcastDonationNONBean>();
		PodcastDonationNONBean bean = null;
		boolean booitem = false; //기부 관련 정보 item 정보
		boolean booname = false; // 팟캐스트 이름 정보
		boolean boodesc = false; //기부 관련 정보 item>desc 정보
		boolean boolink = false; //기부 관련 정보 item>link 정보
		boolean boouri = false; //기부 관련 정보 item>uri 정보
		boolean boomaindesc = false; //기부 관련 정보 main_desc 정보
		try {
			//rss xml parser. 태그 종류 별로 keyword 두고 boolean값 변화.
			//태그별로 판별해서 기부 정보 전용 bean에 저장.
			feedUrl = new URL(feedURL);
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(input = feedUrl.openStream(), null);
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (tag.compareTo("item") == 0) {
						bean = new PodcastDonationNONBean();
						booitem = true;
					} else if (tag.compareTo("desc") == 0) {
						boodesc = true;
					} else if (tag.compareTo("link") == 0) {
						boolink = true;
					} else if (tag.compareTo("uri") == 0) {
						boouri = true;
					} else if (tag.compareTo("name") == 0) {
						booname = true;
					} else if (tag.compareTo("main_desc") == 0) {
						boomaindesc = true;
					}
					break;

				case XmlPullParser.TEXT:
					// booitem is never reset, so once an item begins, name and main_desc text is
					// ignored.
					if (booitem) {
						if (boodesc) {
							bean.desc = parser.getText();
							boodesc = false;
						} else if (boolink) {
							bean.link = parser.getText();
							boolink = false;
						} else if (boouri) {
							bean.uri = parser.getText();
							boouri = false;
						}
						break;
					} else if (booname) {
						name = parser.getText();
						booname = false;
					} else if (boomaindesc) {
						main_desc = parser.getText();
						boomaindesc = false;
					}
					break;

				case XmlPullParser.END_TAG:
					if (parser.getName().compareTo("item") == 0) {
						// Beans are added at each closing item tag, so the list keeps feed order.
						donations.add(bean);
					}
					break;
				}
				parserEvent = parser.next();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// On a network or parse failure the items parsed so far are returned, so the list may
			// be partial or empty.
			return donations;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return donations;
		} catch (IOException e) {
			e.printStackTrace();
			return donations;
		} finally {
			try {
				if (output != null)
					output.close();
				// The feed stream kept in input is closed here, on success or failure.
				if (input != null)
					input.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return donations;
	}

}

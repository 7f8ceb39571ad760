/*
 * Downloads the fixed menu list for a country code and parses it into PodCastInfoBean entries. The
 * constructor only stores the code. execute asks CommonUtil for the list address and walks the XML
 * with a pull parser. For each item element it fills a new bean from the text of its child
 * elements and appends the bean when the item closes. The result is the podcastList field itself,
 * which is never cleared, so calling execute twice on one instance returns the first run's items
 * followed by the second's.
 */
package paid.com.didueattherat.xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.util.CommonUtil;

public class FixedmenulListXmlpaser {
	private URL feedUrl;
	private PodCastInfoBean bean;

	private InputStream input = null;
	private OutputStream output = null;
	/**
	 * Passed to CommonUtil to pick the list address; defaults to empty.
	 */
	private String countyCD = "";

	private List<PodCastInfoBean> podcastList = new ArrayList<PodCastInfoBean>();

	/**
	 * 초기화한다.
	 * @param countyCD
	 */
	public FixedmenulListXmlpaser(String  countyCD){
		this.countyCD = countyCD;
	}
	/**
	 * 리스트 파싱을 한다.
	 * @return podcastList
	 */
	public List<PodCastInfoBean> execute(){
		XmlPullParserFactory parserCreator;
		XmlPullParser parser;

		String url = CommonUtil.getInstance().getAddressFixedList(countyCD);

		try
		{
			feedUrl = new URL(url);
			parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();

			// A null encoding lets the parser take the encoding from the document.
			parser.setInput(feedUrl.openStream(), null);

			int parserEvent = parser.getEventType();

			// booitem turns true at the first item and stays true; each other flag marks the
			// element whose text the next TEXT event fills, and is cleared once that text is used.
			boolean booitem = false;
			boolean bootitle = false;
			boolean boourl = false;
			boolean boosubtitle = false;
			boolean boostreaming = false;
			boolean boovideo = false;
			boolean booreverse = false;
			boolean bootitle_icon = false;
			boolean booicon_string1 = false;
			boolean booicon_string2 = false;
			boolean booicon_string3 = false;
			boolean booicon1 = false;
			boolean booicon2 = false;
			boolean booicon3 = false;
			boolean booicon4 = false;
			boolean boobicon1 = false;
			boolean boobicon2 = false;
			boolean boobicon3 = false;
			boolean boobicon4 = false;
			boolean booaicon1 = false;
			boolean booaicon2 = false;
			boolean booaicon3 = false;
			boolean booaicon4 = false;
			boolean boodonation_url = false;

			while( parserEvent != XmlPullParser.END_DOCUMENT ){
				String tag;

				switch( parserEvent )
				{
				case XmlPullParser.START_TAG:
					tag = parser.getName();

					if(tag.compareTo("item")==0){
						// Every bean from this parser gets type 1 before any child text is read.
						bean = new PodCastInfoBean();
						bean.setType(1);
						booitem = true;
					}
					else if(tag.compareTo("title")==0){
						bootitle = true;
					}
					else if(tag.compareTo("url")==0){
						boourl = true;
					}
					else if(tag.compareTo("subtitle")==0){
						boosubtitle = true;
					}
					else if(tag.compareTo("streaming")==0){
						boostreaming = true;
					}
					else if(tag.compareTo("video")==0){
						boovideo = true;
					}
					else if(tag.compareTo("reverse")==0){
						booreverse = true;
					}
					else if(tag.compareTo("title_icon")==0){
						bootitle_icon = true;
					}
					else if(tag.compareTo("icon_string1")==0){
						booicon_string1 = true;
					}
					else if(tag.compareTo("icon_string2")==0){
						booicon_string2 = true;
					}
					else if(tag.compareTo("icon_string3")==0){
						booicon_string3 = true;
					}
					else if(tag.compareTo("icon1")==0){
						booicon1 = true;
					}
					else if(tag.compareTo("icon2")==0){
						booicon2 = true;
					}
					else if(tag.compareTo("icon3")==0){
						booicon3 = true;
					}
					else if(tag.compareTo("icon4")==0){
						booicon4 = true;
					}
					else if(tag.compareTo("bicon1")==0){
						boobicon1 = true;
					}
					else if(tag.compareTo("bicon2")==0){
						boobicon2 = true;
					}
					else if(tag.compareTo("bicon3")==0){
						boobicon3 = true;
					}
					else if(tag.compareTo("bicon4")==0){
						boobicon4 = true;
					}
					else if(tag.compareTo("aicon1")==0){
						booaicon1 = true;
					}
					else if(tag.compareTo("aicon2")==0){
						booaicon2 = true;
					}
					else if(tag.compareTo("aicon3")==0){
						booaicon3 = true;
					}
					else if(tag.compareTo("aicon4")==0){
						booaicon4 = true;
					}
					else if(tag.compareTo("donation_url")==0){
						boodonation_url = true;
					}
					break;

				case XmlPullParser.TEXT:
					tag = parser.getName();
					// Text is stored only once an item has started, so a flag set by an element
					// before the first item stays set and takes the first text event inside that
					// item; when several flags are set, the earliest in this chain wins and the
					// rest wait for later text events.
					if(booitem){
						if(bootitle){
							// Titles pass through CommonUtil.stringRemover before being stored;
							// every other field keeps the raw text.
							bean.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
							bootitle = false;
						}
						else if(boourl){
							bean.setGuid(parser.getText());
							boourl = false;
						}
						else if(boosubtitle){
							bean.setSubTitle(parser.getText());
							boosubtitle = false;
						}
						else if(boostreaming){
							bean.setStreaming(parser.getText());
							boostreaming = false;
						}
						else if(boovideo){
							try {
								// The text must be a whole number: "1" sets 1, while "abc" throws
								// NumberFormatException, which is printed and leaves the field
								// unchanged; the flag is still cleared after that.
								bean.setVideoYM(new Integer(parser.getText()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							boovideo = false;
						}
						else if(booreverse){
							try {
								// Same whole-number rule as video.
								bean.setBoolReverse(new Integer(parser.getText()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							booreverse = false;
						}
						else if(bootitle_icon){
							bean.setImgAddr(parser.getText());
							bootitle_icon = false;
						}
						else if(booicon_string1){
							bean.setS_icon1(parser.getText());
							booicon_string1 = false;
						}
						else if(booicon_string2){
							bean.setS_icon2(parser.getText());
							booicon_string2 = false;
						}
						else if(booicon_string3){
							bean.setS_icon3(parser.getText());
							booicon_string3 = false;
						}
						else if(booicon1){
							bean.setIcon1(parser.getText());
							booicon1 = false;
						}
						else if(booicon2){
							bean.setIcon2(parser.getText());
							booicon2 = false;
						}
						else if(booicon3){
							bean.setIcon3(parser.getText());
							booicon3 = false;
						}
						else if(booicon4){
							bean.setIcon4(parser.getText());
							booicon4 = false;
						}
						else if(boobicon1){
							bean.setBicon1(parser.getText());
							boobicon1 = false;
						}
						else if(boobicon2){
							bean.setBicon2(parser.getText());
							boobicon2 = false;
						}
						else if(boobicon3){
							bean.setBicon3(parser.getText());
							boobicon3 = false;
						}
						else if(boobicon4){
							bean.setBicon4(parser.getText());
							boobicon4 = false;
						}
						else if(booaicon1){
							bean.setAni1(parser.getText());
							booaicon1 = false;
						}
						else if(booaicon2){
							bean.setAni2(parser.getText());
							booaicon2 = false;
						}
						else if(booaicon3){
							bean.setAni3(parser.getText());
							booaicon3 = false;
						}
						else if(booaicon4){
							bean.setAni4(parser.getText());
							booaicon4 = false;
						}
						else if(boodonation_url){
							bean.setDonation_url(parser.getText());
							boodonation_url = false;
						}
					}
					break;

				case XmlPullParser.END_TAG:
					tag = parser.getName();
					// A bean is appended only when its item closes, so an item cut off by a parse
					// error is not added.
					if(tag.compareTo("item")==0){
						podcastList.add(bean);
					}
					break;

				default:
					break;
				}
				parserEvent = parser.next();
			}

		} catch (FileNotFoundException e) {
			// A missing resource gives null instead of a list; other parse and I/O errors fall
			// through and return the items gathered so far.
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
             // streams Close
				if (output != null) {
					output.close();
				}
				if (output != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return podcastList;
	}

}

/*
 * Downloads a notice feed and returns one BackLogNotiIListNONbean per item, with the item's title
 * text as its notification and its image text as its image. The pull loop raises flags at item,
 * title and image start tags, copies the next non-empty text into the current bean, and adds the
 * bean at the item end tag. On any exception a placeholder notice is appended twice, so callers
 * always get a non-null list.
 */
package paid.com.didueattherat.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.BackLogNotiIListNONbean;

public class NotificationXml_paser {
	private URL feedUrl;
	private InputStream input = null;
	private OutputStream output = null;
	String returnValue = "";
	private ArrayList<BackLogNotiIListNONbean> resultArray = null; 
	
	

	public ArrayList<BackLogNotiIListNONbean> execute(String address) {
		
		String tag = "";
		boolean booItem = false;
		BackLogNotiIListNONbean bean = null;
		boolean booTitle = false;
		boolean booImage = false;
		try {
		
			resultArray = new ArrayList<BackLogNotiIListNONbean>();
			feedUrl = new URL(address);
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(feedUrl.openStream(), null);
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					
					tag = parser.getName();
					// These checks don't break, but each tag name matches at most one of them, so
					// only one flag is raised per tag.
					if(tag.compareTo("item")==0){
						bean = new BackLogNotiIListNONbean();
						
						booItem = true;
					}
					if(tag.compareTo("title")==0){
						booTitle = true;
					}
					if(tag.compareTo("image")==0){
						booImage = true;
					}
						
					break;
				case XmlPullParser.TEXT:
					tag = parser.getName();
				
					if(booItem){
						
						// If both flags are up, the title is handled first and the image flag
						// waits for a later text event.
						if(booTitle){
							// Null or empty text leaves the field unchanged but still clears the
							// flag.
							if(!(parser.getText()==null) && !"".equals(parser.getText())){
								bean.notification = parser.getText();
							}
							booTitle = false;
						}else if(booImage){
							
							if(!(parser.getText()==null) && !"".equals(parser.getText())){
								
								bean.image = parser.getText();
							}
							booImage = false;
						}
					}
					
					break;

				case XmlPullParser.END_TAG:
					
					tag = parser.getName();
					
					// Any end tag then falls through to the END_DOCUMENT case, which only breaks.
					if(tag.compareTo("item")==0){
						resultArray.add(bean);
					}
				
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			//예외가 발생하면, 불러오지 못했다는 공지사항을 대신 넣는다.
			if(resultArray==null){
				resultArray = new ArrayList<BackLogNotiIListNONbean>();
			}
			
			// The same placeholder instance is added twice, after any items parsed before the
			// failure.
			BackLogNotiIListNONbean notiNoactive = new BackLogNotiIListNONbean();
			notiNoactive.notification = "공지사항을 불러오지 못했습니다.";
			resultArray.add(notiNoactive);
			resultArray.add(notiNoactive);
		}finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return resultArray;
	}
}

/*
 * Fetches an XML document from a fixed web address and turns it into a list of EmoticonNONbean
 * entries, plus a map from category key to category icon. execute opens the stream, walks the
 * pull-parser events and fills fileList and keyMap. getList and getKeyMap only return those
 * fields, so getList returns null until execute has run. The latest categorykey and category_icon
 * texts are kept in fields and copied onto every item that follows them.
 */
package paid.com.didueattherat.xml;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.EmoticonNONbean;

public class EmoticonXmlpaser {
	private URL feedUrl;
	private List<EmoticonNONbean> fileList = null;
	private EmoticonNONbean bean;
	private String categoryKey;
	/**
	 * Never cleared, so keys from earlier execute runs stay in the map; a later item in the same
	 * category overwrites that category's icon with the current one.
	 */
	private Map<String,String> keyMap = new HashMap<String,String>();

	private InputStream input = null;
	private OutputStream output = null;

	private String categoryIcon ="";

	/**
	 * 초기화 한다.
	 * @param context
	 */
	public EmoticonXmlpaser(Context context) {}
	/**
	 * 정리된 리스트를 리턴해준다.
	 * @return fileList
	 */
	public List<EmoticonNONbean> getList(){
		return fileList;
	}
	public Map<String,String> getKeyMap(){
		return keyMap;
	}

	/**
	 * xml을 파싱하여 리스트를 만든다.
	 * @return boolean
	 */
	public boolean execute(){
		boolean success = true;
		XmlPullParserFactory parserCreator;
		XmlPullParser parser;
		String url = "http://emoticon-server.example/data/icon.xml";
		try
		{
			feedUrl = new URL(url);

			//  xml parse start
	        parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();

			// The stream is kept in input so the finally block can close it; a null encoding lets
			// the parser take the encoding from the document.
			parser.setInput(input = feedUrl.openStream(), null);

			int parserEvent = parser.getEventType();

			// Each flag marks which element's text the next TEXT event belongs to, and is cleared
			// once that text is read.
			boolean booCategoryKey = false;
			boolean booCategoryIcon = false;
			boolean booitem = false;
			boolean booUrl = false;

			fileList = new ArrayList<EmoticonNONbean>();

			// read parser start
			while( parserEvent != XmlPullParser.END_DOCUMENT ){
		        String tag;

		        switch( parserEvent )
		        {
			        case XmlPullParser.START_TAG:

			        	tag = parser.getName();

			        	if(tag.compareTo("categorykey")==0){
			        		booCategoryKey = true;
			        	}
			        	else if(tag.compareTo("category_icon")==0){
			        		booCategoryIcon = true;
			        	}
			        	else if(tag.compareTo("item")==0){
			        		bean = new EmoticonNONbean();
			        		// The category in effect when the item opens is recorded, so
			        		// categorykey and category_icon must come before their items; e.g. key
			        		// A, icon a.png, then an item with url u1 gives a bean (A, a.png, u1)
			        		// and the map entry A to a.png.
			        		keyMap.put(categoryKey, categoryIcon); // 맵에 카테고리 컨텐츠와 아이콘을 넣는다.
			        		bean.categoryKey = categoryKey;
			        		bean.categoryicon = categoryIcon;
			        		booitem = true;

			        	}
			        	else if(tag.compareTo("url")==0){
			        		booUrl = true;
			        	}
			        	break;

			        case XmlPullParser.TEXT:
			        	tag = parser.getName();

			        	if(booCategoryKey){
			        		categoryKey = parser.getText();
			        		booCategoryKey = false;
			        	}
			        	else if(booCategoryIcon){
			        		categoryIcon = parser.getText();
			        		booCategoryIcon = false;
			        	}
			        	else if(booitem&&booUrl){
			        		bean.url = parser.getText();
			        		booUrl = false;
			        	}
			            break;

			        case XmlPullParser.END_TAG:
				        tag = parser.getName();
				        if(tag.compareTo("item")==0){
				        	fileList.add(bean);
				        }
				        break;

			        default:
			        	break;
		        }
		        parserEvent = parser.next();
			}

		} catch (FileNotFoundException e) {
			// Only a missing resource makes execute report false; parser and other I/O errors are
			// printed and true is returned with whatever was parsed.
			success = false;
			e.printStackTrace();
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
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

}

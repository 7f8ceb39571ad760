/*
 * Picks image addresses for cartoon items and keeps only the items that have at least one. execute
 * reuses an item's existing image list when it is non-empty; otherwise it parses the item's desc
 * markup as XML and collects the src of each img tag. The first image becomes the item's
 * thumbnail. Items are updated in place, and items with no image are left out of the returned
 * list.
 */
package paid.com.didueattherat.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.CartoonItemInFoNONbean;

public class CartoonCastDescToImgXmlpaser {

	private String srcTemp = "";
	
	private ArrayList<CartoonItemInFoNONbean> items = null;
	
	private ArrayList<String> imgUrlArray = null;

	ArrayList<String > imgAl = null;
	
	
	public CartoonCastDescToImgXmlpaser(ArrayList<CartoonItemInFoNONbean> _items){
		items = _items;
	}
	
	public ArrayList<CartoonItemInFoNONbean>  execute(){
		
		ArrayList<CartoonItemInFoNONbean> withImages = new ArrayList<CartoonItemInFoNONbean>() ;
		
		imgUrlArray =  new ArrayList<String>();
		
		
		for(CartoonItemInFoNONbean cib :items){
			
			if(cib.listofImg != null){
				if(cib.listofImg.size() > 0){
					cib.thumbNail = cib.listofImg.get(0);
					withImages.add(cib);
					imgUrlArray.add(cib.listofImg.get(0));
					continue;
				}
			}
			
			cib.listofImg = innnerXMLPaser(cib.desc) ;
			if(cib.listofImg  != null){
				if(cib.listofImg.size() > 0){
					cib.thumbNail = cib.listofImg.get(0);
					withImages.add(cib);
					imgUrlArray.add(cib.listofImg.get(0));
				}
			
			}
		}
		return withImages;
	}
	/**
	 * Returns the src values of img elements in document order, skipping one fixed address. desc
	 * must be well-formed XML: parsing stops at the first error and returns the images found
	 * before it. A null desc returns an empty list.
	 */
	private ArrayList<String> innnerXMLPaser(String desc) {

		imgAl = new ArrayList<String>()  ;
		
		InputStream input = null;
	
		try {
			XmlPullParserFactory parserCreator;

			
			try {
				input = new ByteArrayInputStream(desc.getBytes("UTF-8"));
				
			} catch (Exception e) {
				e.printStackTrace();
				return imgAl;
			}
			
			parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();

			parser.setInput(input, null);

			int parserEvent = parser.getEventType();
			String tag;

			boolean booImg = false;
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {

				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.compareTo("img") == 0) {
						// The src is read at the start tag and added at the matching end tag. For
						// a self-closing "<img src='a.png'/>", the parser reports both events, so
						// a.png is added once.
						srcTemp= parser.getAttributeValue(null, "src");
						booImg = true;
					} 
					
					break;
			
					
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if (tag.compareTo("img") == 0) {
						if(!srcTemp.equals("http://i1.daumcdn.net/cfs.tistory/v/0/static/admin/editor/ccl_black01.png")){
							imgAl.add(srcTemp);
						}
				} 
					
					break;
				case XmlPullParser.TEXT:
					parser.getName();
					
					booImg = false;

					break;
				}

				parserEvent = parser.next();

			}

			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			try {
				if ( input != null) {

					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return imgAl;
	}
	
}

/*
 * Reads the same kind of iTunes chart feed as ItunesXmlpaser, but collects only each entry's
 * cleaned title as a string. A title start tag raises a flag, the next text event after the first
 * entry is cleaned into the title field, and each entry end tag appends the latest title to the
 * list. Any exception makes execute return null.
 */
package paid.com.didueattherat.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.util.CommonUtil;

/**
 * ItunesXmlpaser와 비슷 하지만,
 * 리스트에 팟캐스트 이름만 담는다.
 */
public class ItunesXmlpaserOnlyforName {
    /*아이튠즈의 차트에서 사용하는 XML은 RSS와 조금 달라서, 이 점을 감안해야한다.*/
    private URL feedUrl;
    private ArrayList<String> fileList = null;
    /**
     * Holds the most recent cleaned title and carries across entries, so an entry with no title
     * text repeats the previous entry's title, or the empty string for the first entry.
     */
    private String title = "";
    private InputStream input = null;
    private OutputStream output = null;
    private String address = "";
    
    public ItunesXmlpaserOnlyforName(String addr){
    	address = addr;
    }
           
    public ArrayList<String> execute(){

    	 boolean booitem = false;
         boolean booTitle = false;
         try {
        	  
        	 feedUrl = new URL(address);
             XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
             XmlPullParser parser = parserCreator.newPullParser();
             // The stream is kept in input so the finally block can close it.
             parser.setInput(input = feedUrl.openStream(), null);
             int parserEvent = parser.getEventType();
             fileList = new ArrayList<String>();
             String tag;
             
             while (parserEvent != XmlPullParser.END_DOCUMENT) {
 				
 				switch(parserEvent){
 				case XmlPullParser.START_TAG : 
 					tag = parser.getName();
 					if (tag.compareTo("entry") == 0) {
 						
 						booitem =true;
 						break;
 					}
 					// booitem is set at the first entry and never reset, so feed-level titles
 					// before it are skipped.
 					if (tag.compareTo("title") == 0) {
 						booTitle = true;
 						break;
 					}
 					break;
 				case XmlPullParser.TEXT : 
 					tag = parser.getName();
 					if(booitem){
 						if(booTitle){
 							title = CommonUtil.getInstance().stringRemoverForiTunes(parser.getText());
 							booTitle = false;
 							break;
 						}
 		
 					}
 					
 					break;
 				case XmlPullParser.END_TAG:
 					tag = parser.getName();
 					// Other end tags fall through to the END_DOCUMENT case, which only breaks.
 					if (tag.compareTo("entry") == 0) {
 						
 						fileList.add(title);
 						break;
 					}
 					
 				case XmlPullParser.END_DOCUMENT:
 					break;
 				}
 				 
 				parserEvent = parser.next();
 				
 			}//end while
            
         } catch (Exception e) {
            e.printStackTrace();
            return null;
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
         return fileList;
    }
}

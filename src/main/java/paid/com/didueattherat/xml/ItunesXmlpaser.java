/*
 * Downloads an iTunes chart feed from the address given to the constructor and turns each entry
 * element into an UnRegesteredPodcastBean holding a cleaned title and one image address. Start
 * tags for entry, title and im:image raise flags, the following text event fills the current bean,
 * and the entry end tag appends the bean to the list. Any exception returns null instead of a
 * list.
 */
package paid.com.didueattherat.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.util.CommonUtil;

public class ItunesXmlpaser {
    /*아이튠즈의 차트에서 사용하는 XML은 RSS와 조금 달라서, 이 점을 감안해야한다.*/
    private URL feedUrl;
    /**
     * The entry currently being filled; a new object replaces it at each entry start tag.
     */
    private UnRegesteredPodcastBean bean = null;
    private List<UnRegesteredPodcastBean> fileList = null;
    private InputStream input = null;
    private OutputStream output = null;
    private String address = "";
    
    public ItunesXmlpaser(String addr){
    	address = addr;
    }
           
    public List<UnRegesteredPodcastBean> execute(){
    	
    	 boolean booitem = false;
         boolean booTitle = false;
         boolean booimgAdress = false;
         try {
        	  
        	 feedUrl = new URL(address);
             XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
             XmlPullParser parser = parserCreator.newPullParser();
             parser.setInput(feedUrl.openStream(), null);
             int parserEvent = parser.getEventType();
             fileList = new ArrayList<UnRegesteredPodcastBean>();
             String tag;
             
             while (parserEvent != XmlPullParser.END_DOCUMENT) {
 				
 				switch(parserEvent){
 				case XmlPullParser.START_TAG : 
 					tag = parser.getName();
 					// booitem is never reset, so feed-level titles before the first entry are
 					// skipped, while every title after it is stored.
 					if (tag.compareTo("entry") == 0) {
 						bean = new UnRegesteredPodcastBean();
 						booitem =true;
 						break;
 					}
 					if (tag.compareTo("title") == 0) {
 						booTitle = true;
 						break;
 					}
 					if (tag.compareTo("im:image") == 0) {
 						// Only the image whose height attribute equals "170" raises the flag;
 						// other sizes are ignored.
 						if(parser.getAttributeValue(null, "height").equals("170")){
 							booimgAdress = true;
 							break;
 						}
 						break;
 					}
 					
 					break;
 				case XmlPullParser.TEXT : 
 					tag = parser.getName();
 					if(booitem){
 						if(booTitle){
 							// The title is cleaned by CommonUtil's stringRemoverForiTunes before
 							// it is stored.
 							bean.setTitle(CommonUtil.getInstance().stringRemoverForiTunes(parser.getText()));
 							booTitle = false;
 							break;
 						}
 						
 						if(booimgAdress){
 							// If an entry lists more than one 170-pixel image, the first one's
 							// text is kept.
 							if(bean.imageaddress==null ||bean.imageaddress.equals("")){
 								bean.imageaddress = parser.getText();
 							}
 							booimgAdress = false;
 							break;
 						}
 		
 					}
 					
 					break;
 				case XmlPullParser.END_TAG:
 					tag = parser.getName();
 					// An entry end tag appends the bean; other end tags fall through to the
 					// END_DOCUMENT case, which only breaks.
 					if (tag.compareTo("entry") == 0) {
 						fileList.add(bean);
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
 				if (output != null)
 					input.close();
 			} catch (IOException e) {
 				
 				e.printStackTrace();
 			}
 		}
         return fileList;
    }
    
    
   
}

/*
 * Downloads a podcast list feed for a country code and turns each item element into an
 * UnRegesteredPodcastBean. execute streams the XML through a pull parser: a start tag raises a
 * flag, and the next text event writes that value into the current bean. getList then orders the
 * collected beans. execute must run first, because getList returns null until a parse has created
 * the list.
 */
package paid.com.didueattherat.xml;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.util.CommonUtil;

public class AddPodcastXmlpaser {
	private UnRegesteredPodcastBean bean = null;
	private URL feedUrl; 
	private List<UnRegesteredPodcastBean> fileList = null;

	private InputStream input = null;
	private OutputStream output = null;
	/**
	 * Holds the last categorykey text seen, which is copied into every item that starts after it,
	 * so items before any categorykey keep the empty string.
	 */
	private String categoryKey = "";
	private String countyCD = "";
	
	/**
	 * When false, execute returns false at once without touching the network.
	 */
	private boolean internetYN = true;
	public AddPodcastXmlpaser(Context _context , boolean _internet , String _coutyCD){
		this.internetYN  = _internet;
		countyCD = _coutyCD;
	}
	/**
	 * Sorts the stored list in place by the beans' natural order and returns that same list.
	 * Collections.sort is stable, so passing 1 reverses first and beans that compare equal come
	 * out in reverse feed order. Any other value keeps feed order among ties.
	 */
	public List<UnRegesteredPodcastBean> getList(int reverse){
		
		if(fileList==null){ 
			return null;
		}else{
			if(reverse == 1){
				
				Collections.reverse(fileList);
			}
			Collections.sort(fileList);
			return fileList;
			
		}
		
	}
	public boolean execute(){
		
		if(internetYN==false){
			return false;
		}else{
			String url = CommonUtil.getInstance().getAddressForList(countyCD);

			boolean booTitle = false;
			
			boolean booCategoryKey = false;
			
			boolean booitem = false;

			boolean boolink = false;

			boolean booAuthor = false;

			boolean booType = false;

			boolean booStreaming  = false;

			boolean booReverse  = false;

			boolean booDonationUrl = false;


			try {

				feedUrl = new URL(url); 

				XmlPullParserFactory parserCreator;
				parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();



				parser.setInput(input = feedUrl.openStream(), null);


				int parserEvent = parser.getEventType();  


				String tag;
				// The list is created only after the stream opens, so a failure before this point
				// leaves fileList as it was.
				fileList = new ArrayList<UnRegesteredPodcastBean>();
				while(parserEvent != XmlPullParser.END_DOCUMENT){  

					switch(parserEvent){
					case XmlPullParser.START_TAG: 
						tag = parser.getName();
						if(tag.compareTo("categorykey") == 0){
							booCategoryKey = true;
						}
						if(tag.compareTo("item") == 0){
							bean = new UnRegesteredPodcastBean(); 
							bean.setCategoryKey(categoryKey);
							booitem = true;
						}
						else if(tag.compareTo("title") == 0){
							booTitle = true;
						}
						else if (tag.compareTo("link") == 0){
							boolink = true ;
						}
						else if (tag.compareTo("author") == 0){
							booAuthor = true ;
						}
						else if (tag.compareTo("type") == 0){
							booType = true ;
						}
						else if (tag.compareTo("streaming") == 0){
							booStreaming = true ;
						}
						else if (tag.compareTo("reverse") == 0){
							booReverse = true ;
						}
						else if (tag.compareTo("donation_url") == 0){
							booDonationUrl = true ;
						}
						break; 

					case XmlPullParser.END_TAG:
						tag = parser.getName(); 
						if(tag.compareTo("item") == 0){
							// An item is added only at its end tag, so an item cut off by a parse
							// error is dropped.
							fileList.add(bean);
						}

						break; 
					// Each text event consumes at most one pending flag, checked in the order
					// below, and item fields are written only once an item has started.
					case XmlPullParser.TEXT:
						parser.getName();
						if(booCategoryKey){
							categoryKey = parser.getText();
							booCategoryKey = false;
						}
						if(booitem){
							if( booTitle){
								bean.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));

								booTitle = false;
							}else if(boolink){
								bean.setLink(parser.getText());

								boolink = false;
							}else if(booAuthor){
								bean.setAutorh(parser.getText());
								booAuthor = false;
							}else if(booType){
								bean.setType(parser.getText());
								booType = false;
							}else if(booStreaming){
								// Streaming becomes "n" only for the text n in either case; any
								// other text, such as "no" or "0", becomes "y".
								if(parser.getText().toLowerCase().equals("n")){
									bean.setStreamingYn("n");
								}else{
									bean.setStreamingYn("y");
								}
								
								booStreaming = false;
							}else if(booReverse){ 
								// Non-numeric reverse text is ignored, leaving the bean's reverse
								// value as it was.
								try{
									bean.setReverse(new Integer(parser.getText()));
								}catch(Exception e){
									
								}
								
								booReverse = false; 
							}else if(booDonationUrl){ 
								bean.setDonationUrl(parser.getText());
								booDonationUrl = false;
							}
						}
						break; 
					}
					parserEvent = parser.next();


				} 


				return true ;

			} catch (FileNotFoundException e) { 
				e.printStackTrace(); 
				return false;
			} catch (XmlPullParserException e) { 
				e.printStackTrace();  
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}finally{
				try { 
					if(output != null){
						output.close();
					}
					if(input != null){
						input.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} 
		}
		
	}
	
}

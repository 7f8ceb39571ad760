/*
 * Builds the list of video feed entries for a country code, reading only title, link, author, type
 * and streaming from each item. A start tag marks which field the next text event fills, and a
 * bean joins the list when its item closes. Unlike the podcast parser, it does not check the
 * internet flag, and it reports any failure as false.
 */
package paid.com.didueattherat.xml;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.util.CommonUtil;

public class AddYouTubeXmlpaser {
	private UnRegesteredPodcastBean bean = null;
	private URL feedUrl; 
	private List<UnRegesteredPodcastBean> fileList = null;

	private InputStream input = null;
	private OutputStream output = null;
	private String countyCD = "";
	
	public AddYouTubeXmlpaser(Context _context , boolean _internet , String _coutyCD){
		countyCD = _coutyCD;
	}
	/**
	 * Sorts the stored list in place and returns it. Passing 1 reverses first, which, because the
	 * sort is stable, flips the order of equal beans. Returns null until execute has built a list.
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
		
		// The country code gets a "_youtube" suffix, so for code "us" the address is looked up
		// under "us_youtube".
		String url = CommonUtil.getInstance().getAddressForList(countyCD+"_youtube");
		
		boolean booTitle = false;
		
		boolean booitem = false;
		
		boolean boolink = false;
		
		boolean booAuthor = false;
		
		boolean booType = false;
		
		boolean booStreaming  = false;
		
		
		try {

			feedUrl = new URL(url); 

			XmlPullParserFactory	parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();



			parser.setInput(feedUrl.openStream(), null);


			int parserEvent = parser.getEventType();  


			String tag;
			// Created after the stream opens, so an earlier failure leaves the previous list
			// unchanged.
			fileList = new ArrayList<UnRegesteredPodcastBean>();
			while(parserEvent != XmlPullParser.END_DOCUMENT){  

				switch(parserEvent){
				case XmlPullParser.START_TAG: 
					tag = parser.getName();
					if(tag.compareTo("item") == 0){
						bean = new UnRegesteredPodcastBean(); 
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

					break; 

				case XmlPullParser.END_TAG:
					tag = parser.getName(); 
					if(tag.compareTo("item") == 0){
						fileList.add(bean);
					}

					break; 
				case XmlPullParser.TEXT:
					parser.getName();
					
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
							// Text "N" or "n" stores "n"; every other value stores "y".
							if(parser.getText().toLowerCase().equals("n")){
								bean.setStreamingYn("n");
							}else{
								bean.setStreamingYn("y");
							}
							
							booStreaming = false;
						}
					}
					break; 
				}
				parserEvent = parser.next();


			} 


			return true ;

		}catch (Exception e) { 
			e.printStackTrace(); 
			return false;
		} finally{
			try { 
				if(output != null){
					output.close();
				}
				if(output != null){
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} 
		
	}
	
}

/*
 * Fetches a country list document and turns each <code> element's text into a CountryListBean
 * holding that code and a display name for the country. The constructor runs execute immediately,
 * using the device language read from the Context. getList sorts the stored list in place on every
 * call, using CountryListBean's natural order.
 */
package paid.com.didueattherat.xml;

import android.content.Context;
import android.content.res.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.CountryListBean;
import paid.com.didueattherat.util.CommonUtil;

public class CountryListXmlpaser {
	public CountryListXmlpaser(Context context) {
		this.context = context;
		this.execute();
	}

	// 멤버 변수.
	private CountryListBean bean = null;
	private ArrayList<CountryListBean> fileList = null;
	
	private URL xmlUrl;
	private InputStream input = null;
	private OutputStream output = null;
	private Context context = null;
	private Locale locale = null;

	public ArrayList<CountryListBean> getList() {

		// Null when the URL or stream failed before the list was created; if parsing fails later,
		// the list keeps the entries read so far.
		if(fileList == null)
			return null;
		else{
			 // Collections.sort relies on CountryListBean's compareTo and changes the stored list
			 // itself.
			 Collections.sort(this.fileList);
			return this.fileList;
		}
	}

	public void execute() {
		
		//단말기 언어코드를 읽어온다.
		Configuration conf = context.getResources().getConfiguration();
		Locale clsLocale = conf.locale;
		String phonelanguage = clsLocale.getLanguage();
		
		//언어코드가 없는 경우는 "US"로 처리한다.
		if(phonelanguage == null || phonelanguage.equals(""))
			phonelanguage = "US";
		
		String url = CommonUtil.getInstance().getAddressForList("country");
		
		try {
			xmlUrl = new URL(url);

			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(xmlUrl.openStream(), null);

			int parserEvent = parser.getEventType();
			
			boolean inCode = false;

			// One bean is created per <code> start tag and added at its end tag, so an empty
			// <code/> adds a bean with no code or title set.
			fileList = new ArrayList<>();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {

				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					
					// code tag
					String tag = parser.getName();
										
					if (tag.compareTo("code") == 0) {
						bean = new CountryListBean();
						inCode = true;
					} 
					
					break;
				case XmlPullParser.TEXT:
					parser.getName();
					
					if (inCode) {
						
						bean.setCode(parser.getText());
						// getDisplayCountry() with no argument names the country in the default
						// display locale, so code "JP" becomes that locale's name for Japan.
						locale = new Locale(phonelanguage, parser.getText());
						
						bean.setTitle(locale.getDisplayCountry());
						inCode = false;
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = parser.getName();

					if (endTag.compareTo("code") == 0) {
						fileList.add(bean);
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
			
			e.printStackTrace();
	
		} finally{
			try {
				if(output!=null)
					output.close();
				if(output!=null)
					input.close();
			}catch (IOException ioe) {
				
				ioe.printStackTrace();
			}
		}

	}
}

/*
 * Fetches a version document for the region given to the constructor and keeps the text of its
 * first <version> element. execute compares that text with the caller's version and reports
 * whether a different, non-empty one was found; getCurronVersion returns the fetched text, which
 * stays "" until execute reads one.
 */
package paid.com.didueattherat.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.util.CommonUtil;

public class CheckFixedVersionXmlpaser{
	// 멤버 변수.
	private String version = "";
	private String countyCD = "";
	private URL xmlUrl;
	
	private InputStream input = null;
	private OutputStream output = null;
	
	// 생성자.
	public CheckFixedVersionXmlpaser(String region) {

		this.countyCD = region;
	}
	
	public String getCurronVersion(){

		return this.version;
	}
	
	/**
	 * Returns true only when the fetched version is non-empty and differs from the argument: "1.2"
	 * against a fetched "1.3" gives true, and against "1.2" gives false. Any parse or network
	 * exception also gives false.
	 */
	public boolean execute(String version) {

		String url = CommonUtil.getInstance().getAddressFixedList(countyCD);

		try {
			xmlUrl = new URL(url);

			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(input = xmlUrl.openStream(), null);

			int parserEvent = parser.getEventType();

			boolean inVersion = false;
			boolean versionRead = false;

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				// Parsing stops right after the first version text, so any later <version>
				// elements are ignored.
				if (versionRead) {
					break;
				}

				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					// version tag
					String tag = parser.getName();

					if (tag.compareTo("version") == 0) {
						inVersion = true;
					}

					break;
				case XmlPullParser.TEXT:
					parser.getName();

					if (inVersion) {
						
						this.version = parser.getText();
						
						inVersion = false;
						versionRead = true;
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = parser.getName();
					
					if (endTag.compareTo("version") == 0) {
						// tag가 끝날때.
					}
					break;
				}
				parserEvent = parser.next();
			}

		} catch (Exception e) {
			
			e.printStackTrace();
			
			return false;
		} finally{
			try {
				if(output!=null)
					output.close();
				if(input!=null)
					input.close();
			}catch (IOException ioe) {
				
				ioe.printStackTrace();
				// A failure while closing the input also returns false, even after the version was
				// read.
				return false;
			}
		}
		
		// 버전이 동일하면 false.
		Log.i("DUER", "version-"+version+"-");
		// Here the parameter version shadows the field; this.version holds the fetched value.
		if(version.equals(this.version) || this.version == null || this.version.equals("")){

			return false;
		}else {

			return true;
		}
	}
}

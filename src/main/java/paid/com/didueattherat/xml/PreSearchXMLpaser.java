package paid.com.didueattherat.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.util.CommonUtil;

/**
 * 인터넷 feed 또는 파일의 item 제목(title)을 읽어 돌려주는 클래스.
 * 
 * 인터넷 feed와 파일의 경우: 제목에 "[Pod+]" 가 없는 item을 만날 때까지 읽는다.
 * Youtube 결과 파일의 경우: 형식을 바꿔 새 파일로 저장한 뒤 첫 번째 item의 제목을 읽는다.
 * 
 */
public class PreSearchXMLpaser {
	private URL feedUrl;
	private InputStream input = null;
	private OutputStream output = null;
	private int internetYN = -1;
	private String title = "";
	private String itemTitle = "";

	public PreSearchXMLpaser(int internetYN) {
		this.internetYN = internetYN;
	}

	// 인터넷을 통해 feed 정보 추출
	public String executeFromInternet(String feedURL) {
		if (internetYN != 0) { // 인터넷 on 일경우

			boolean booitem = false;
			boolean booTitle = false;
			boolean breakwhile = false; // [Pod+] 가 없는 item을 만나면 빠져나오자
			
			try {
				// These fields live on the instance, so they are reset to keep a previous call's
				// title from leaking into this one.
				title = "";
				itemTitle = "";
				
				// 넘어온 주소 검사
				feedUrl = new URL(feedURL);
				
				// rss, xml feed parser 생성
				XmlPullParserFactory parserCreator = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(feedUrl.openStream(), null);
				int parserEvent = parser.getEventType();
				
				while (parserEvent != XmlPullParser.END_DOCUMENT) {
					if (breakwhile)
						break;

					// 파싱하는 태그 기종 수집. 각 리스트 값들을 boolean으로 설정하여
					// 다음 TEXT 태그를 만났을때, 어느 리스트의 값인지 알 수 있게 한다.
					switch (parserEvent) {
					case XmlPullParser.START_TAG:

						String tag = parser.getName();
						if (tag.compareTo("item") == 0) {
							booitem = true;
						} else if (tag.compareTo("title") == 0) {
							booTitle = true;
						}
						break;

					case XmlPullParser.TEXT:

						if (booitem && booTitle) {
							title = CommonUtil.getInstance().stringRemover(parser.getText());
							booTitle = false;
						}
						break;

					// item의 끝에 다다를때 제목 저장 및 중단 여부 확인.
					case XmlPullParser.END_TAG:

						if (parser.getName().compareTo("item") == 0) {
							itemTitle = title;

							// 제목에 [Pod+] 표시가 없으면 중단.
							if(itemTitle.indexOf("[Pod+]") == -1)
							breakwhile = true;
						}
						break;
					}
					parserEvent = parser.next();
				}
			} catch (Exception e) {
				return "nonexecuteFromInternet";
			} finally {
				try {
					if (output != null)
						output.close();
					if (output != null)
						input.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		} else {
			return "";
		}
		
		return title;
	}

	
	// 파일을 읽어들여 처리
	public String executeFromFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			boolean booitem = false;
			boolean booTitle = false;
			boolean breakwhile = false; // [Pod+] 가 없는 item을 만나면 빠져나오자
			
			// rss, xml feed parser 생성
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(in, null);
			int parserEvent = parser.getEventType();
			
			title = "";
			itemTitle = "";
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				if (breakwhile)
					break;

				// 파싱하는 태그 기종 수집. 각 리스트 값들을 boolean으로 설정하여
				// 다음 TEXT 태그를 만났을때, 어느 리스트의 값인지 알 수 있게 한다.
				switch (parserEvent) {
				case XmlPullParser.START_TAG:

					String tag = parser.getName();
					if (tag.compareTo("item") == 0) {
						booitem = true;
					} else if (tag.compareTo("title") == 0) {
						booTitle = true;
					}
					break;

				case XmlPullParser.TEXT:

					if (booitem && booTitle) {
						title = CommonUtil.getInstance().stringRemover(parser.getText());
						booTitle = false;
					}
					break;

				// item의 끝에 다다를때 제목 저장 및 중단 여부 확인.
				case XmlPullParser.END_TAG:

					if (parser.getName().compareTo("item") == 0) {
						itemTitle = title;

						// 제목에 [Pod+] 표시가 없으면 중단.
						if(itemTitle.indexOf("[Pod+]") == -1)
						breakwhile = true;
					}
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			return "nonexecuteFromFile";
		} finally {
			try {
				if (output != null)
					output.close();
				if (output != null)
					input.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return itemTitle;
	}

	/**
	 * Returns "" when offline and "nonYoutubeFromInternet" on any error, otherwise the first
	 * item's title. The input is rewritten to a sibling file whose path has "2" appended, for
	 * example "/x/feed.xml" becomes "/x/feed.xml2", and that copy is parsed.
	 */
	public String executeYoutubeFromInternet(File feedFile) {
		if (internetYN != 0) { // 인터넷 on 일경우

			boolean booitem = false;
			boolean booTitle = false;
			boolean breakwhile = false; // 첫 번째 item 정보만 가져오고 빠져나오자

			/********* file 읽어들여서 처리 *******************/
			BufferedReader bin = null;
			BufferedWriter bwr = null;
			try {
				File wrappedFile = new File(feedFile.getAbsolutePath() + 2);
				bin = new BufferedReader(new InputStreamReader(
						new FileInputStream(feedFile.getAbsolutePath()), "UTF-8"));
				bwr = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(wrappedFile), "UTF-8"));

				// Wraps the content in rss/channel so the item and title handling used for RSS
				// applies. Only the opening tags are written, and parsing stops at the first
				// </item>.
				bwr.write("<rss><channel>");
				String line;

				while ((line = bin.readLine()) != null) {
					// Drops everything up to and including "</openSearch:itemsPerPage>" on that
					// line. 26 is that tag's length. The check is > 0, so a line starting with the
					// tag is kept whole.
					if (line.indexOf("</openSearch:itemsPerPage>") > 0)
						bwr.write(line.substring(line
								.indexOf("</openSearch:itemsPerPage>") + 26));
					else
						bwr.write(line);
					bwr.newLine();
				}

				// The writer is closed before reparsing so that every written line is in the file.
				bin.close();
				bwr.close();

				/********* 분리된 주소 읽어들여서 처리 *******************/
				FileInputStream in = new FileInputStream(wrappedFile);

				// rss, xml feed parser 생성
				XmlPullParserFactory parserCreator = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(in, null);
				int parserEvent = parser.getEventType();
				
				title = "";
				itemTitle = "";

				while (parserEvent != XmlPullParser.END_DOCUMENT) {
					if (breakwhile)
						break;

					// 파싱하는 태그 기종 수집. 각 리스트 값들을 boolean으로 설정하여
					// 다음 TEXT 태그를 만났을때, 어느 리스트의 값인지 알 수 있게 한다.
					switch (parserEvent) {
					case XmlPullParser.START_TAG:

						String tag = parser.getName();
						if (tag.compareTo("item") == 0) {
							booitem = true;
						} else if (tag.compareTo("title") == 0) {
							booTitle = true;
						}
						break;

					case XmlPullParser.TEXT:

						if (booitem && booTitle) {
							title = CommonUtil.getInstance().stringRemover(parser.getText());
							booTitle = false;
						}
						break;

					// item의 끝에 다다를때 제목 저장 및 중단.
					case XmlPullParser.END_TAG:

						if (parser.getName().compareTo("item") == 0) {
							itemTitle = title;
							breakwhile = true;
						}
						break;
					}
					parserEvent = parser.next();
				}
			} catch (Exception e) {
				return "nonYoutubeFromInternet";
			} finally {
				try {
					if (output != null)
						output.close();
					if (output != null)
						input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			return "";
		}
		return itemTitle;
	}
	

}

/*
 * Builds a list of FileInfoBean entries from a podcast or video feed, all during construction.
 * When the caller says a connection is available, the feed is first saved to a local XML file
 * under the configured directory. The local file is then copied line by line into a second file,
 * and XmlPullParser reads that copy. The bean's getVideoYM() value picks one of three tag layouts:
 * 2 for an RSS layout with link/author tags, 5 for an entry-based layout, and any other value for
 * an RSS layout with guid/embedded player links. The parsed items wait in fileList until getList
 * is called.
 */
package paid.com.didueattherat.xml;

import android.content.Context;

import java.io.BufferedInputStream;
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
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.util.CommonUtil;

public class VideoXmlpaser {
    
    /**
     * Directory prefix read from the property file; file names are joined to it by plain string
     * concatenation.
     */
    private String setupDir = "";

	private java.net.URL xmlUrl;
	private FileInfoBean fib = null;
	private List<FileInfoBean> fileList = null;
	/**
	 * Streams shared between downloadXML and the finally block of execute, so both may try to
	 * close them.
	 */
	private InputStream input = null;
	private OutputStream output = null;
	private URLConnection conexion = null;
	private String filename = "";
	/**
	 * Starts as the caller's connectivity flag; set to false when the download or closing its
	 * streams throws.
	 */
	private boolean internetYN = false;
	private PodCastInfoBean bean = null;
	private File file = null;
	/**
	 * Byte count of the most recent read in the download loop.
	 */
	private int count;

	/**
	 * Runs the full download and parse synchronously, so the list is ready once the constructor
	 * returns. Network I/O happens here when isInternet is true.
	 */
	public VideoXmlpaser(String feedUrl, Context mContext, boolean isInternet, PodCastInfoBean bean) {
		
		this.internetYN = isInternet;

		setupDir = ReadPropertyFile.getInstance(mContext).getPropertyDIR();

		this.bean = bean;

		execute(feedUrl);
	}

	/**
	 * parsing된 아이템 list를 반환한다.(sort normal = 0, reverse = 1)
	 * 
	 * @param SortYm
	 * @return list
	 */
	public List<FileInfoBean> getList(int SortYm) {
		// fileList stays null if execute failed before the parser was set up, so callers must
		// handle a null result.
		if (fileList == null)
			return null;

		// The stored list is reversed in place, so the order flips on every call with 1: two such
		// calls return the original order.
		if (SortYm == 1)
			Collections.reverse(fileList);

		return fileList;
	}

	/**
	 * xml파일을 다운로드한다
	 * load the xml file
	 */
	public void downloadXML() {

		try {
			// 다운로드를 위한 커넥션과 같이한다.
			// before downloading open connection
			conexion = xmlUrl.openConnection();
			// The feed is fetched with openStream below; the connection is opened first, and any
			// failure here jumps straight to the catch.
			conexion.connect();

			input = new BufferedInputStream(xmlUrl.openStream());
			output = new FileOutputStream(setupDir + filename);

			byte data[] = new byte[1024];
			long total = 0;

			// Copies in 1024-byte chunks until read returns -1, overwriting any earlier copy at
			// setupDir + filename.
			while ((count = input.read(data)) != -1) {
				total += count;

				output.write(data, 0, count);
			}

			output.flush();

		} catch (Exception e) {
			// execute does not check this flag after downloading; it still reads whatever local
			// file exists, which may be partly written.
			this.internetYN = false;
			e.printStackTrace();
		} finally {

			try {
				if (output != null) {
					output.close();
				}

				if (input != null) {
					input.close();
				}

			} catch (IOException ex) {
				ex.printStackTrace();
				this.internetYN = false;
			}
		}

	}

	/**
	 * xml로 file정보를 파싱한다. 다운로드한 파일을 다시 읽어들여
	 * guid(itemPath), title, description, enclosure를 뽑아내고
	 * description에서 image정보를 따로 빼내서 저장한다
	 */

	public void execute(String feedUrl) {

		try {

			BufferedReader br = null;
			// Used as the file name only for modes 2 and 5; other modes use the raw title.
			String cleanTitle = CommonUtil.getInstance().stringRemover(bean.getTitle());
			
			// xml file to parsing 처리하는 부분
			boolean booitem = false;
			// Each flag is set by a start tag and cleared when the next TEXT event inside an item
			// consumes it. booitem is never reset once the first item or entry begins.
			boolean booTitle = false;
			boolean booDesc = false; // description
			boolean booGuid = false; // link, enclosure
			boolean booSubtitle = false; // itunes_subtitle
			boolean booPubDate = false; // pubDate
			boolean booEmbed = false; // embed

			if ((bean.getVideoYM() == 2) || (bean.getVideoYM() == 5))
				this.filename = cleanTitle + ".xml";
			else
				this.filename = bean.getTitle() + ".xml";

			// Without a connection, parsing relies on a file saved by an earlier run; if none
			// exists, the FileInputStream below throws and the list stays null.
			if (this.internetYN) {
				xmlUrl = new URL(feedUrl);
				this.downloadXML();
			}

			// The int 2 is appended to the name, so the rewritten copy sits beside the download as
			// "<title>.xml2".
			file = new File(setupDir + filename + 2);

			br = new BufferedReader(new InputStreamReader(new FileInputStream(setupDir + filename), "UTF-8"));
			BufferedWriter bwr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			
			String line;
			// Modes 2 and 5 start the copy with an opening wrapper tag; no closing tag is written.
			if (bean.getVideoYM() == 2)
				bwr.write("<rss><channel>");
			if (bean.getVideoYM() == 5)
				bwr.write("<feed>");
			
			while ((line = br.readLine()) != null) {
				// Only matches when the closing itemsPerPage tag is not at column 0. Everything on
				// that line up to and including the tag is dropped. For example,
				// "<x>25</openSearch:itemsPerPage><entry>" becomes "<entry>".
				if (line.indexOf("</openSearch:itemsPerPage>") > 0) {

					bwr.write(line.substring(line.indexOf("</openSearch:itemsPerPage>") + ("</openSearch:itemsPerPage>")
							.length()));

				} else
					bwr.write(line);

				bwr.newLine();
			}
			
			br.close();
			bwr.close();

			if (file.exists()) {

				InputStream xmlInput = new FileInputStream(file);

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				// A null encoding lets the parser detect it from the document itself.
				xpp.setInput(xmlInput, null);

				int parseEvent = xpp.getEventType();
				fileList = new ArrayList<FileInfoBean>();

				String tagName = "";
				String description;
				int srcTagStartIndex, srcTagEndIndex;

				// Mode 2: link text becomes the enclosure URL, author text the subtitle, and
				// description text is searched for an image.
				if (bean.getVideoYM() == 2) {

					while (parseEvent != XmlPullParser.END_DOCUMENT) {
						switch (parseEvent) {

						case XmlPullParser.START_TAG:

							tagName = xpp.getName();

							if (tagName.compareTo("item") == 0) {

								// A new bean per item; it is added to fileList only when the
								// matching end tag arrives.
								fib = new FileInfoBean();
								booitem = true;

							} else if (tagName.compareTo("title") == 0) {
								booTitle = true;

							} else if (tagName.compareTo("link") == 0) {
								booGuid = true;

							} else if (tagName.compareTo("pubDate") == 0) {
								booPubDate = true;

							} else if (tagName.compareTo("author") == 0) {
								booSubtitle = true;

							} else if (tagName.compareTo("description") == 0) {
								booDesc = true;

							}

							break;
						case XmlPullParser.END_TAG:
							tagName = xpp.getName();

							if (tagName.compareTo("item") == 0) {
								fileList.add(fib);
							}

							break;
						case XmlPullParser.TEXT:
							xpp.getName();

							// TEXT events that come before the first item (channel title and
							// similar) leave their flags set.
							if (booitem == true) {
								if (booTitle) {
									fib.setTitle(xpp.getText());
									booTitle = false;

								} else if (booGuid) {

									fib.setEnclosure_url(xpp.getText());
									booGuid = false;

								} else if (booPubDate) {
									fib.setPubDate(xpp.getText());
									booPubDate = false;

								} else if (booSubtitle) {
									fib.setSubtitle(xpp.getText());
									booSubtitle = false;

								} else if (booDesc) {
									description = xpp.getText();

									// The marker is 17 characters long, and the branch runs only
									// when its last occurrence is after index 17. Example: with
									// the marker at index 20 and the text ending in src="a.jpg">,
									// the substring starts at 37; dropping the final character
									// gives a.jpg", and cutting at the first quote yields a.jpg.
									srcTagStartIndex = (xpp.getText().lastIndexOf("<img alt=\"\" src=\"") + "<img alt=\"\" src=\""
											.length());

									if (xpp.getText().lastIndexOf("<img alt=\"\" src=\"") > ("<img alt=\"\" src=\"")
											.length()) {
										description = description.substring(srcTagStartIndex, description.length() - 1);

										srcTagEndIndex = description.indexOf("\"");

										description = description.substring(0, srcTagEndIndex);

										fib.setImgsrc(description);
									}

									booDesc = false;
								}
							}

							break;

						default:
							break;

						}

						parseEvent = xpp.next();

					}

				} else if (bean.getVideoYM() == 5) {

					while (parseEvent != XmlPullParser.END_DOCUMENT) {

						switch (parseEvent) {

						case XmlPullParser.START_TAG:
							tagName = xpp.getName();

							if (tagName.compareTo("entry") == 0) {
								fib = new FileInfoBean();
								booitem = true;

							} else if (tagName.compareTo("title") == 0) {
								booTitle = true;

							} else if (tagName.compareTo("itunes:subtitle") == 0) {
								booSubtitle = true;

							} else if (tagName.compareTo("link") == 0) {
								// Inside an entry, each link whose href lacks the gdata prefix
								// overwrites the enclosure URL, so the last one wins. A link with
								// no href makes indexOf throw; the outer catch then stops parsing
								// with the items collected so far.
								if (booitem && xpp.getAttributeValue(null, "href").indexOf("http://gdata.") == -1) {
									fib.setEnclosure_url(xpp.getAttributeValue(null, "href"));
								}
								booGuid = true;

							} else if (tagName.compareTo("published") == 0) {
								booPubDate = true;

							} else if (tagName.compareTo("description") == 0) {
								booEmbed = true;

							} else if (tagName.compareTo("subtitle") == 0) {
								booSubtitle = true;

							} else if (tagName.compareTo("content") == 0) {
								booDesc = true;

							}

							break;
						case XmlPullParser.END_TAG:

							tagName = xpp.getName();

							if (tagName.compareTo("entry") == 0) {
								// Entries are stored when the entry element closes, using the same
								// shared fib reference.
								fileList.add(fib);
							}

							break;
						case XmlPullParser.TEXT:
							xpp.getName();

							if (booitem == true) {
								if (booTitle) {

									fib.setTitle(xpp.getText());
									booTitle = false;

								} else if (booSubtitle) {

									fib.setSubtitle(xpp.getText());
									fib.setOriginSubTitle(xpp.getText());
									booSubtitle = false;

								} else if (booGuid) {
									// In this mode, the link's text content is discarded; only the
									// href attribute read at the start tag is used.
									booGuid = false;

								} else if (booPubDate) {
									fib.setPubDate(xpp.getText());
									booPubDate = false;

								} else if (booEmbed) {
									booEmbed = false;

								} else if (booSubtitle) {
									fib.setSubtitle(xpp.getText());
									booSubtitle = false;

								} else if (booDesc) {
									description = xpp.getText();

									srcTagStartIndex = (xpp.getText().lastIndexOf("<img alt=\"\" src=\"") + "<img alt=\"\" src=\""
											.length());

									if (xpp.getText().lastIndexOf("<img alt=\"\" src=\"") > ("<img alt=\"\" src=\"")
											.length()) {
										description = description.substring(srcTagStartIndex, description.length() - 1);

										srcTagEndIndex = description.indexOf("\"");

										description = description.substring(0, srcTagEndIndex);

										fib.setImgsrc(description);
									}

									booDesc = false;
								}
							}

							break;

						default:
							break;

						}

						parseEvent = xpp.next();

					}
				} else {
					// Default mode: guid text becomes the enclosure URL, and description text is
					// searched for an embedded player address.
					while (parseEvent != XmlPullParser.END_DOCUMENT) {
						switch (parseEvent) {
						case XmlPullParser.START_TAG:
							tagName = xpp.getName();

							if (tagName.compareTo("item") == 0) {
								fib = new FileInfoBean();
								booitem = true;

							} else if (tagName.compareTo("title") == 0) {
								booTitle = true;

							} else if (tagName.compareTo("itunes:subtitle") == 0) {
								booSubtitle = true;

							} else if (tagName.compareTo("guid") == 0) {
								booGuid = true;

							} else if (tagName.compareTo("pubDate") == 0) {
								booPubDate = true;

							} else if (tagName.compareTo("description") == 0) {
								booEmbed = true;

							} else if (tagName.compareTo("subtitle") == 0) {
								booSubtitle = true;

							}

							break;
						case XmlPullParser.END_TAG:
							tagName = xpp.getName();

							if (tagName.compareTo("item") == 0) {
								fileList.add(fib);
							}

							break;
						case XmlPullParser.TEXT:
							xpp.getName();

							if (booitem == true) {
								if (booTitle) {
									fib.setTitle(xpp.getText());
									booTitle = false;

								} else if (booSubtitle) {

									fib.setSubtitle(xpp.getText());
									fib.setOriginSubTitle(xpp.getText());
									booSubtitle = false;

								} else if (booGuid) {
									fib.setEnclosure_url(xpp.getText());
									booGuid = false;

								} else if (booPubDate) {
									fib.setPubDate(xpp.getText());
									booPubDate = false;

								} else if (booEmbed) {
									description = xpp.getText();

									// A match at index 0 is ignored because the test is > 0. The
									// address runs up to the next double quote after it.
									srcTagStartIndex = description.indexOf("http://www.youtube.com");

									if (srcTagStartIndex > 0) {

										srcTagEndIndex = description.indexOf("\"", srcTagStartIndex);

										if (srcTagEndIndex > 0)
											fib.setOriginGuid(description.substring(srcTagStartIndex, srcTagEndIndex));
									}

									// When both addresses are present, the Vimeo one is set second
									// and replaces the YouTube one in originGuid.
									srcTagStartIndex = description.indexOf("http://player.vimeo.com");

									if (srcTagStartIndex > 0) {

										srcTagEndIndex = description.indexOf("\"", srcTagStartIndex);

										if (srcTagEndIndex > 0)
											fib.setOriginGuid(description.substring(srcTagStartIndex, srcTagEndIndex));
									}

									booEmbed = false;

								} else if (booSubtitle) {
									fib.setSubtitle(xpp.getText());
									booSubtitle = false;
								}
							}

							break;

						default:
							break;

						}

						parseEvent = xpp.next();

					}
				}

			}

		} catch (Exception e) {
			// Any failure only prints the stack trace; fileList keeps whatever items were added
			// before it.
			e.printStackTrace();
		} finally {

			// Closes the download streams again in case downloadXML was interrupted after opening
			// them.
			try {
				if (output != null) {
					output.close();
				}
				if (output != null) {
					input.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

	}
}

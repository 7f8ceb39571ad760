/*
 * Builds an episode list from a feed in one of two formats, chosen in the constructor by the
 * bean's videoYM value. Either parser first downloads the feed to setupDir plus a name made from
 * the cleaned podcast title when internetYN is set, then copies that file line by line as UTF-8
 * into a sibling file ending in "2" and pull-parses the copy. Each item's title is looked up in
 * the TIMER table to fetch its playflag, and a new row with "N" is inserted when absent. All work
 * runs inside the constructor, so getList is read afterwards, and the shared database helper is
 * closed when parsing ends.
 */
package paid.com.didueattherat.xml;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.CartoonItemInFoNONbean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.util.CommonUtil;

public class CartoonCastXmlpaser {
	/**
	 * Only videoYM 30 and 31 start a parse; any other value leaves fileList null, so getList then
	 * returns null.
	 */
	public CartoonCastXmlpaser(String url, Context context,
			boolean aInternetYN, PodCastInfoBean aBean) {
		this.internetYN = aInternetYN;
		this.podcastTitle = aBean.getTitle();
		this.setupDir = ReadPropertyFile.getInstance(context).getPropertyDIR();
		this.proDB = new PropertyDB(context);

		// db is shared by both parse methods for the TIMER lookups, and each of them closes proDB
		// in its finally block.
		this.db = proDB.getWritableDatabase();
		this.bean = aBean;

		if (bean.getVideoYM() == 30) { // 티스토리
			execute_tstory(url);
		} else if (bean.getVideoYM() == 31) { // fc2
			execute_fc2(url);
		}
	}

	// 멤버 변수.
	private CartoonItemInFoNONbean currentItem = null;
	private ArrayList<CartoonItemInFoNONbean> fileList = null;

	private InputStream input = null;
	private OutputStream output = null;

	private URL xmlUrl;
	private URLConnection connection = null;

	private int count;
	private String setupDir = "";
	private String filename = "";
	private boolean internetYN = false;
	private PodCastInfoBean bean = null;

	private PropertyDB proDB = null;
	private SQLiteDatabase db = null;
	private String podcastTitle = "";
	private ContentValues row = null;
	private Cursor cursor = null;
	private File file = null;

	public ArrayList<CartoonItemInFoNONbean> getList() {
		return this.fileList;
	}

	// =================================xml Download
	public void downloadXML() {

		// Requires xmlUrl and filename to be set by the caller first, as both execute methods do;
		// any failure, including one while closing, clears internetYN.
		try {
			connection = xmlUrl.openConnection();
			connection.connect();

			// The bytes come from a separate openStream call, not from the connection opened
			// above.
			input = new BufferedInputStream(xmlUrl.openStream());
			output = new FileOutputStream(setupDir + filename);

			byte data[] = new byte[1024];

			// Only the bytes actually read are written, so a last read of 300 bytes writes 300,
			// not 1024; read returns -1 at end of stream.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
		} catch (Exception e) {
			internetYN = false;
			e.printStackTrace();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
				// A failure while closing the streams ends this download like any other.
				internetYN = false;
			}
		}

	}

	// ======================xml Parser

	public void execute_tstory(String url) {

		try {
			String cleanTitle = CommonUtil.getInstance().stringRemover(bean.getTitle());

			// For a cleaned title of "abc", the feed is stored as setupDir + "abc.xml" and the
			// copy as setupDir + "abc.xml2".
			filename = cleanTitle + ".xml";
			// Without internet, an earlier download is parsed; if none exists, the FileInputStream
			// below throws, the catch logs it, and fileList stays null.
			if (internetYN) {
				xmlUrl = new URL(url);

				this.downloadXML();
			}
			/** xml 다운로드 **/

			file = new File(setupDir + filename + "2");
			// Reading as UTF-8 and writing with newLine rewrites every line ending as the platform
			// separator in the copy.
			BufferedReader bin = new BufferedReader(new InputStreamReader(
					new FileInputStream(setupDir + filename), "UTF-8"));

			BufferedWriter bwr = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8"));

			String line;
			while ((line = bin.readLine()) != null) {

				bwr.write(line);
				bwr.newLine();
			}
			bin.close();
			bwr.close();

			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				XmlPullParserFactory parserCreator = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				// A null encoding lets the parser take the encoding from the document itself.
				parser.setInput(in, null);
				int parserEvent = parser.getEventType();
				// Each start tag only raises a flag, and the next TEXT event consumes that flag
				// and lowers it. inItem stays false until the first <item>, so channel-level
				// title, link and description are ignored, their flags lowered by their text.
				boolean inItem = false;
				boolean inTitle = false;
				boolean inDesc = false;
				boolean inPubDate = false;
				boolean inGuid = false;
				boolean inLink = false;

				fileList = new ArrayList<>();

				while (parserEvent != XmlPullParser.END_DOCUMENT) {

					switch (parserEvent) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:

						// item, title, description, pubdate, link, guid

						String tag = parser.getName();

						// compareTo(...) == 0 is an exact, case-sensitive match on the element
						// name.
						if (tag.compareTo("item") == 0) {
							currentItem = new CartoonItemInFoNONbean();
							inItem = true;
						} else if (tag.compareTo("title") == 0) {
							inTitle = true;
						} else if (tag.compareTo("description") == 0) {
							inDesc = true;
						} else if (tag.compareTo("pubDate") == 0) {
							inPubDate = true;
						} else if (tag.compareTo("link") == 0) {
							inLink = true;
						} else if (tag.compareTo("guid") == 0) {
							inGuid = true;
						}

						break;
					case XmlPullParser.TEXT:
						parser.getName();

						// inItem is set at the first <item> and not cleared at </item>, so every
						// later TEXT event is handled as item content.
						if (inItem) {
							if (inTitle) {

								// The title is cleaned before use, and this cleaned value is both
								// stored on the item and used as the TIMER key.
								currentItem.title = CommonUtil.getInstance().stringRemover(
										parser.getText());

								cursor = db
										.rawQuery(
												"select playflag from TIMER where podtitle = ? and filetitle = ?",
												new String[] {
														String.valueOf(podcastTitle),
														String.valueOf(currentItem.title) });

								// Only the first matching row is read; a stored null playflag
								// becomes "N". When no row exists, one is inserted with "N", and
								// the item's playflag is not assigned in that branch.
								if (cursor.getCount() >= 1) {

									cursor.moveToNext();

									if (cursor.getString(0) == null) {
										currentItem.playflag = "N";
									} else {
										currentItem.playflag = cursor
												.getString(0);
									}

								} else {
									row = new ContentValues();
									row.put("podtitle", podcastTitle);
									row.put("filetitle", currentItem.title);
									row.put("playflag", "N");

									db.insert("TIMER", null, row);
								}

								if (cursor != null)
									cursor.close();

								inTitle = false;
							} else if (inPubDate) {
								currentItem.pubDate = parser.getText();
								inPubDate = false;
							} else if (inDesc) {

								currentItem.desc = parser.getText();
								inDesc = false;
							} else if (inGuid) {
								// guid and link fill the same field, and the first non-empty one
								// wins: with <link> before <guid>, the link is kept.
								if (currentItem.link_Comments_guid == null
										|| "".equals(currentItem.link_Comments_guid)) {
									currentItem.link_Comments_guid = parser
											.getText();
								}
								inGuid = false;
							} else if (inLink) {
								if (currentItem.link_Comments_guid == null
										|| "".equals(currentItem.link_Comments_guid)) {
									currentItem.link_Comments_guid = parser
											.getText();
								}
								inLink = false;
							}
						} else {
							inTitle = inDesc = inPubDate = inGuid = inLink = false;
						}

						break;
					case XmlPullParser.END_TAG:
						String endTag = parser.getName();

						// Items are added only at </item>, so an item cut off by the end of the
						// document is not listed.
						if (endTag.compareTo("item") == 0) {
							fileList.add(currentItem);
						}
						break;
					}
					parserEvent = parser.next();
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {
				if (cursor != null)
					cursor.close();
				if (proDB != null)
					proDB.close();
				if (output != null)
					output.close();
				if (output != null)
					input.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		}

	}

	public void execute_fc2(String url) {

		// Same flow as execute_tstory, with different element names: content:encoded fills desc,
		// dc:date fills pubDate, and description fills subTitle.
		try {
			String cleanTitle = CommonUtil.getInstance().stringRemover(bean.getTitle());

			filename = cleanTitle + ".xml";
			if (internetYN) {
				xmlUrl = new URL(url);

				this.downloadXML();
			}
			/** xml 다운로드 **/

			file = new File(setupDir + filename + "2");
			BufferedReader bin = new BufferedReader(new InputStreamReader(
					new FileInputStream(setupDir + filename), "UTF-8"));

			BufferedWriter bwr = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8"));

			String line;
			while ((line = bin.readLine()) != null) {

				bwr.write(line);
				bwr.newLine();
			}
			bin.close();
			bwr.close();

			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				XmlPullParserFactory parserCreator = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(in, null);
				int parserEvent = parser.getEventType();
				boolean inItem = false;
				boolean inTitle = false;
				boolean inContentEncoded = false;
				boolean inDcDate = false;
				boolean inGuid = false;
				boolean inLink = false;
				boolean inSubtitle = false;

				fileList = new ArrayList<>();

				while (parserEvent != XmlPullParser.END_DOCUMENT) {

					switch (parserEvent) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:

						// item, title, content:encoded, dc:date, link, guid, description

						String tag = parser.getName();

						if (tag.compareTo("item") == 0) {
							currentItem = new CartoonItemInFoNONbean();
							inItem = true;
						} else if (tag.compareTo("title") == 0) {
							inTitle = true;
						} else if (tag.compareTo("content:encoded") == 0) {
							inContentEncoded = true;
						} else if (tag.compareTo("dc:date") == 0) {
							inDcDate = true;
						} else if (tag.compareTo("link") == 0) {
							inLink = true;
						} else if (tag.compareTo("guid") == 0) {
							inGuid = true;
						} else if (tag.compareTo("description") == 0) {
							inSubtitle = true;
						}

						break;
					case XmlPullParser.TEXT:
						parser.getName();

						if (inItem) {
							if (inTitle) {
								currentItem.title = parser.getText();
								currentItem.title = CommonUtil.getInstance().stringRemover(
										parser.getText());

								// Same TIMER lookup-or-insert as in execute_tstory, keyed by
								// podcast title and cleaned item title.
								cursor = db
										.rawQuery(
												"select playflag from TIMER where podtitle = ? and filetitle = ?",
												new String[] {
														String.valueOf(podcastTitle),
														String.valueOf(currentItem.title) });

								if (cursor.getCount() >= 1) {

									cursor.moveToNext();

									if (cursor.getString(0) == null) {
										currentItem.playflag = "N";
									} else {
										currentItem.playflag = cursor
												.getString(0);
									}

								} else {
									row = new ContentValues();
									row.put("podtitle", podcastTitle);
									row.put("filetitle", currentItem.title);
									row.put("playflag", "N");

									db.insert("TIMER", null, row);
								}

								if (cursor != null)
									cursor.close();

								inTitle = false;
							} else if (inDcDate) {
								currentItem.pubDate = parser.getText();
								inDcDate = false;
							} else if (inContentEncoded) {

								currentItem.desc = parser.getText();
								inContentEncoded = false;
							} else if (inGuid) {
								if (currentItem.link_Comments_guid == null
										|| "".equals(currentItem.link_Comments_guid)) {
									currentItem.link_Comments_guid = parser
											.getText();
								}
								inGuid = false;
							} else if (inLink) {
								// As in execute_tstory, link and guid share link_Comments_guid,
								// and whichever arrives first with text is kept.
								if (currentItem.link_Comments_guid == null
										|| "".equals(currentItem.link_Comments_guid)) {
									currentItem.link_Comments_guid = parser
											.getText();
								}
								inLink = false;
							} else if (inSubtitle) {
								currentItem.subTitle = parser.getText();
								inSubtitle = false;
							}
						} else {
							inTitle = inContentEncoded = inDcDate = inGuid = inLink = inSubtitle = false;
						}

						break;
					case XmlPullParser.END_TAG:
						String endTag = parser.getName();

						if (endTag.compareTo("item") == 0) {
							fileList.add(currentItem);
						}
						break;
					}
					parserEvent = parser.next();
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (proDB != null)
				proDB.close();
			try {
				if (output != null)
					output.close();
				if (output != null)
					input.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		}

	}

}

/*
 * Reads a podcast feed over the network with an XML pull parser, turns each item element into a
 * FileInfoBean and hands it to inSdcardFileFinder, which decides whether to queue it for download.
 * The five public execute methods differ in where they take the media URL from (the enclosure url
 * attribute, media:content, guid text or link text) and in which items they pass on: the first cnt
 * items in feed order, or the last cnt for executeforReversed. inSdcardFileFinder skips episodes
 * whose TIMER playflag is Y and builds the expected local path. When checkMediaFile returns false,
 * it adds the bean once to the download queue held by CommonUtil and restarts DownloadService. The
 * bean, fib and string fields are scratch state shared by all methods of one instance, so each
 * execute call sets bean before any item reaches inSdcardFileFinder.
 */
package paid.com.didueattherat.xml;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.service.DownloadService;
import paid.com.didueattherat.util.CommonUtil;

public class DownloadObserverXMLpaser {

	private Context context;
	private URL feedUrl;
	private InputStream input = null;
	private OutputStream output = null;
	/**
	 * Connectivity flag from the caller; 0 makes each execute method do nothing, and any other
	 * value lets it fetch the feed.
	 */
	private int internetYN = -1;
	/**
	 * Working copy of the media URL while it is cleaned, reused across items and calls.
	 */
	private String tempURL = "";
	/**
	 * Podcast being processed; set at the start of each execute call and read by
	 * inSdcardFileFinder for the channel title, the TIMER lookup and the videoYM branch.
	 */
	private PodCastInfoBean bean = null;
	private String localFileName = "";
	private String enclosureUrl = "";
	private String urlFileName = "";
	/**
	 * Reused for two positions in inSdcardFileFinder: first the index just after the last slash of
	 * the URL, then the last dot within the file name.
	 */
	private int charIndex = -1;
	private String extension = "";
	int extensionStart = -1;
	/**
	 * Item currently being filled by the non-reversed parse loops; replaced with a new bean at
	 * each item start tag.
	 */
	private FileInfoBean fib = null;
	private Cursor cursor = null;
	private String slash = "/";

	/**
	 * Keeps the context and connectivity flag; database access in inSdcardFileFinder goes through
	 * DbManager instead.
	 */
	public DownloadObserverXMLpaser(Context context, int internetYN, SQLiteDatabase db)
	{
		this.context = context;
		this.internetYN = internetYN;
	}

	/**
	 * Parses the feed at bean.getGuid() and passes the first cnt items, in feed order, to
	 * inSdcardFileFinder, taking each URL from the enclosure url attribute. For example, cnt 3
	 * handles items one to three: cnt drops to 2 and then 1 after the first two, and the third
	 * item meets cnt <= 1 and stops the loop. A cnt of 0 or less still handles the first item.
	 */
	public void executeforNomal(PodCastInfoBean bean, int cnt)
	{
		this.bean = bean;
		if (internetYN != 0)
		{
			try
			{
				feedUrl = new URL(bean.getGuid());
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();

				XmlPullParser parser = parserCreator.newPullParser();
				// The stream is kept in the input field so the finally block can close it; the
				// null encoding lets the parser detect it from the document.
				parser.setInput(input = feedUrl.openStream(), null);
				int parserEvent = parser.getEventType();

				// Each boo flag is set by a start tag and cleared by the next text event that uses
				// it; booitem stays true once the first item has started.
				boolean booitem = false; // NODE
				boolean booTitle = false; // NODE
				boolean booGuid = false;
				boolean breakwhile = false;
				boolean booMediaURL = false;
				boolean booChannel = false;

				while (parserEvent != XmlPullParser.END_DOCUMENT && !breakwhile)
				{
					switch (parserEvent)
					{
					// At the end of an item the bean receives the channel title and videoYM from
					// the podcast before it is checked, because the download queue key and the
					// file naming use them.
					case XmlPullParser.END_TAG: // CONDITION
						if (parser.getName().compareTo("item") == 0)
						{
							fib.setPdocastTitle(bean.getTitle());
							fib.setVideoYM(bean.getVideoYM());
							inSdcardFileFinder(fib);
							if (cnt <= 1)
							{
								// This only leaves the switch; the while condition then sees
								// breakwhile and stops before handling another event.
								breakwhile = true;
								break;
							}
							cnt--;
						}
						break;
					case XmlPullParser.START_TAG: // CONDITION
						String tagName = parser.getName();
						// The first title met after the channel tag is taken as the podcast title,
						// see the TEXT case.
						if (tagName.compareTo("channel") == 0)
						{
							booChannel = true;
						}
						else if (tagName.compareTo("item") == 0)
						{
							fib = new FileInfoBean();
							booitem = true;
						}
						else if (tagName.compareTo("title") == 0)
						{
							booTitle = true;
						}
						else if (tagName.compareTo("enclosure") == 0)
						{
							// Query strings are cut at the last question mark, so a/b/ep1.mp3?x=1
							// becomes a/b/ep1.mp3 and the extension and file name are read from
							// the path.
							tempURL = parser.getAttributeValue(null, "url");
							if (tempURL.indexOf("?") != -1)
							{
								tempURL = tempURL.substring(0, tempURL.lastIndexOf("?"));
							}
							// replaceAll takes regular expressions here; these drop a newline or
							// tab left after an mp3 or mp4 ending, and trim then removes outer
							// whitespace.
							tempURL = tempURL.replaceAll(".mp3\n", ".mp3").replaceAll(".mp3\t", ".mp3").trim();
							tempURL = tempURL.replaceAll(".mp4\n", ".mp4").replaceAll(".mp4\t", ".mp4").trim();
							fib.setEnclosure_url(tempURL);
							fib.setOriginGuid(tempURL);
							booGuid = true;
						}
						else if (tagName.compareTo("media:content") == 0)
						{
							// media:content is only a fallback: its url is used when no enclosure
							// has set one for this item.
							if (fib.getEnclosure_url() == null || fib.getEnclosure_url().equals(""))
								fib.setEnclosure_url(parser.getAttributeValue(null, "url"));
							booMediaURL = true;
						}
						break;
					case XmlPullParser.TEXT: // CONDITION
						// The channel title is stored on the podcast bean once; clearing
						// booChannel stops later titles from replacing it.
						if (booChannel)
						{
							if (booTitle)
							{
								bean.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
								booChannel = false;
							}
						}
						// The guid and media flags carry no text in this variant; they are only
						// reset so that the next text event is not misread.
						if (booitem)
						{
							if (booTitle)
							{
								fib.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
								booTitle = false;
							}
							else if (booGuid)
							{
								booGuid = false;
							}
							else if (booMediaURL)
							{
								booMediaURL = false;
							}
						}
						break;
					}
					parserEvent = parser.next();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (output != null)
					{
						output.close();
					} // named 출력스트림닫기.
					// Closes the feed stream opened in the try block, also after a failure or an
					// early stop.
					if (input != null)
					{
						input.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same loop as executeforNomal, but the media URL is the text content of each item's guid
	 * element rather than an enclosure attribute.
	 */
	public void executefor6and7(PodCastInfoBean bean, int cnt)
	{
		this.bean = bean;
		if (internetYN != 0)
		{
			try
			{
				feedUrl = new URL(bean.getGuid());
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(input = feedUrl.openStream(), null);
				int parserEvent = parser.getEventType();

				boolean booitem = false; // NODE
				boolean booTitle = false; // NODE
				boolean booGuid = false;
				boolean breakwhile = false;
				boolean booMediaURL = false;
				boolean booChannel = false;

				while (parserEvent != XmlPullParser.END_DOCUMENT && !breakwhile)
				{
					switch (parserEvent)
					{
					case XmlPullParser.END_TAG: // CONDITION
						if (parser.getName().compareTo("item") == 0)
						{
							fib.setPdocastTitle(bean.getTitle());
							fib.setVideoYM(bean.getVideoYM());
							inSdcardFileFinder(fib);
							if (cnt <= 1)
							{
								breakwhile = true;
								break;
							}
							cnt--;
						}
						break;

					case XmlPullParser.START_TAG: // CONDITION
						String tagName = parser.getName();
						if (tagName.compareTo("channel") == 0)
						{
							booChannel = true;
						}
						else if (tagName.compareTo("item") == 0)
						{
							fib = new FileInfoBean();
							booitem = true;
						}
						else if (tagName.compareTo("title") == 0)
						{
							booTitle = true;
						}
						else if (tagName.compareTo("guid") == 0)
						{
							booGuid = true;
						}
						break;

					case XmlPullParser.TEXT: // CONDITION
						if (booChannel)
						{
							if (booTitle)
							{
								bean.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
								booChannel = false;
							}
						}
						if (booitem)
						{
							if (booTitle)
							{
								fib.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
								booTitle = false;
							}
							else if (booGuid)
							{
								// The regular expressions remove a space, newline or tab after an
								// mp3 or mp4 ending; there is no trim, so other outer whitespace
								// stays in the URL.
								tempURL = parser.getText();
								tempURL = tempURL.replaceAll(".mp3 ", ".mp3").replaceAll(".mp3\n", ".mp3")
										.replaceAll(".mp3\t", ".mp3");
								tempURL = tempURL.replaceAll(".mp4 ", ".mp4").replaceAll(".mp4\n", ".mp4")
										.replaceAll(".mp4\t", ".mp4");
								fib.setEnclosure_url(tempURL);
								fib.setOriginGuid(tempURL);
								booGuid = false;
							}
							else if (booMediaURL)
							{
								booMediaURL = false;
							}
						}
						break;
					}
					parserEvent = parser.next();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (output != null)
					{
						output.close();
					} // named 출력스트림닫기.
					if (input != null)
					{
						input.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same loop using the enclosure url attribute, without cutting query strings. It also records
	 * each item's pubDate, which inSdcardFileFinder uses to name the file for videoYM 8 and 9.
	 */
	public void executefor8and9(PodCastInfoBean bean, int cnt)
	{
		this.bean = bean;
		if (internetYN != 0)
		{
			try
			{
				feedUrl = new URL(bean.getGuid());
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(input = feedUrl.openStream(), null);
				int parserEvent = parser.getEventType();

				boolean booitem = false; // NODE
				boolean booTitle = false; // NODE
				boolean booGuid = false;
				boolean breakwhile = false;
				boolean booMediaURL = false;
				boolean booChannel = false;
				boolean booPubDate = false;

				while (parserEvent != XmlPullParser.END_DOCUMENT && !breakwhile)
				{
					switch (parserEvent)
					{
					case XmlPullParser.END_TAG: // CONDITION
						if (parser.getName().compareTo("item") == 0)
						{
							fib.setPdocastTitle(bean.getTitle());
							fib.setVideoYM(bean.getVideoYM());
							inSdcardFileFinder(fib);
							if (cnt <= 1)
							{
								breakwhile = true;
								break;
							}
							cnt--;
						}
						break;
					case XmlPullParser.START_TAG: // CONDITION
						String tagName = parser.getName();
						if (tagName.compareTo("channel") == 0)
						{
							booChannel = true;
						}
						else if (tagName.compareTo("item") == 0)
						{
							fib = new FileInfoBean();
							booitem = true;
						}
						else if (tagName.compareTo("title") == 0)
						{
							booTitle = true;
						}
						else if (tagName.compareTo("enclosure") == 0)
						{
							tempURL = parser.getAttributeValue(null, "url");
							tempURL = tempURL.replaceAll(".mp3 ", ".mp3").replaceAll(".mp3\n", ".mp3")
									.replaceAll(".mp3\t", ".mp3");
							tempURL = tempURL.replaceAll(".mp4 ", ".mp4").replaceAll(".mp4\n", ".mp4")
									.replaceAll(".mp4\t", ".mp4");
							fib.setEnclosure_url(tempURL);
							fib.setOriginGuid(tempURL);
							booGuid = true;
						}
						else if (tagName.compareTo("media:content") == 0)
						{
							if (fib.getEnclosure_url() == null || fib.getEnclosure_url().equals(""))
								fib.setEnclosure_url(parser.getAttributeValue(null, "url"));
							booMediaURL = true;
						}
						else if (tagName.compareTo("pubDate") == 0)
						{
							// pubDate text is taken in the TEXT case only when no title, guid or
							// media flag is pending, because those branches come first in the
							// else-if chain.
							booPubDate = true;
						}
						break;

					case XmlPullParser.TEXT: // CONDITION
						if (booChannel)
						{
							if (booTitle)
							{
								bean.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
								booChannel = false;
							}
						}
						if (booitem)
						{
							if (booTitle)
							{
								fib.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
								booTitle = false;
							}
							else if (booGuid)
							{
								booGuid = false;
							}
							else if (booMediaURL)
							{
								booMediaURL = false;
							}
							else if (booPubDate)
							{
								fib.setPubDate(parser.getText());
								booPubDate = false;
							}
						}
						break;
					}
					parserEvent = parser.next();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (output != null)
					{
						output.close();
					} // named 출력스트림닫기.
					if (input != null)
					{
						input.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same loop where the download URL is the text of each item's link element.
	 */
	public void executefor10and11(PodCastInfoBean bean, int cnt)
	{
		this.bean = bean;
		if (internetYN != 0)
		{
			try
			{
				feedUrl = new URL(bean.getGuid());
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(input = feedUrl.openStream(), null);
				int parserEvent = parser.getEventType();

				boolean booitem = false; // NODE
				boolean booTitle = false; // NODE
				boolean breakwhile = false;
				boolean booMediaURL = false;
				boolean booLink = false;
				boolean booChannel = false;

				while (parserEvent != XmlPullParser.END_DOCUMENT && !breakwhile)
				{
					switch (parserEvent)
					{
					case XmlPullParser.END_TAG: // CONDITION
						if (parser.getName().compareTo("item") == 0)
						{
							fib.setPdocastTitle(bean.getTitle());
							fib.setVideoYM(bean.getVideoYM());
							inSdcardFileFinder(fib);
							if (cnt <= 1)
							{
								breakwhile = true;
								break;
							}
							cnt--;
						}
						break;
					case XmlPullParser.START_TAG: // CONDITION
						String tagName = parser.getName();
						if (tagName.compareTo("channel") == 0)
						{
							booChannel = true;
						}
						else if (tagName.compareTo("item") == 0)
						{
							fib = new FileInfoBean();
							booitem = true;
						}
						else if (tagName.compareTo("title") == 0)
						{
							booTitle = true;
						}
						else if (tagName.compareTo("link") == 0)
						{
							// The link text becomes both the enclosure URL and the origin guid in
							// the TEXT case.
							booLink = true;
						}
						break;
					case XmlPullParser.TEXT: // CONDITION
						if (booChannel)
						{
							if (booTitle)
							{
								bean.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
								booChannel = false;
							}
						}
						if (booitem)
						{
							if (booTitle)
							{
								fib.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
								booTitle = false;
							}
							else if (booLink)
							{
								tempURL = parser.getText();
								tempURL = tempURL.replaceAll(".mp3 ", ".mp3").replaceAll(".mp3\n", ".mp3")
										.replaceAll(".mp3\t", ".mp3");
								tempURL = tempURL.replaceAll(".mp4 ", ".mp4").replaceAll(".mp4\n", ".mp4")
										.replaceAll(".mp4\t", ".mp4");
								fib.setEnclosure_url(tempURL);
								fib.setOriginGuid(tempURL);
								booLink = false;
							}
							else if (booMediaURL)
							{
								booMediaURL = false;
							}
						}
						break;
					}
					parserEvent = parser.next();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (output != null)
					{
						output.close();
					} // named 출력스트림닫기.
					if (input != null)
					{
						input.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Parses the whole feed into a list, then passes only the last cnt items, in feed order, to
	 * inSdcardFileFinder.
	 */
	public void executeforReversed(PodCastInfoBean bean, int cnt)
	{
		this.bean = bean;
		if (internetYN != 0)
		{
			try
			{
				feedUrl = new URL(bean.getGuid());
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();

				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(input = feedUrl.openStream(), null); // open the input stream
				int parserEvent = parser.getEventType();
				boolean booitem = false; // NODE
				boolean booTitle = false; // NODE
				boolean booGuid = false;
				boolean booMediaURL = false;
				boolean booChannel = false;
				// All items are kept so that the tail can be chosen after the document ends; this
				// loop has no early stop.
				ArrayList<FileInfoBean> items = new ArrayList<FileInfoBean>();
				FileInfoBean item = null;
				while (parserEvent != XmlPullParser.END_DOCUMENT)
				{
					switch (parserEvent)
					{

					case XmlPullParser.END_TAG: // CONDITION
						if (parser.getName().compareTo("item") == 0)
						{
							// Uses the podcast title known at that point, which is the channel
							// title once it has been read.
							item.setPdocastTitle(bean.getTitle());
							item.setVideoYM(bean.getVideoYM());
							items.add(item);
						}
						break;
					case XmlPullParser.START_TAG: // CONDITION
						String tagName = parser.getName();
						if (tagName.compareTo("channel") == 0)
						{
							booChannel = true;
						}
						else if (tagName.compareTo("item") == 0)
						{
							item = new FileInfoBean();
							booitem = true;
						}
						else if (tagName.compareTo("title") == 0)
						{
							booTitle = true;
						}
						else if (tagName.compareTo("enclosure") == 0)
						{
							tempURL = parser.getAttributeValue(null, "url");
							tempURL = tempURL.replaceAll(".mp3 ", ".mp3").replaceAll(".mp3\n", ".mp3")
									.replaceAll(".mp3\t", ".mp3");
							tempURL = tempURL.replaceAll(".mp4 ", ".mp4").replaceAll(".mp4\n", ".mp4")
									.replaceAll(".mp4\t", ".mp4");
							item.setEnclosure_url(tempURL);
							item.setOriginGuid(tempURL);
							booGuid = true;
						}
						else if (tagName.compareTo("media:content") == 0)
						{
							if (item.getEnclosure_url().equals(""))
								item.setEnclosure_url(parser.getAttributeValue(null, "url"));
							booMediaURL = true;
						}
						break;

					case XmlPullParser.TEXT: // CONDITION
						if (booChannel)
						{
							if (booTitle)
							{
								bean.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
								booChannel = false;
							}
						}
						if (booitem)
						{
							if (booTitle)
							{
								item.setTitle(CommonUtil.getInstance().stringRemover(parser.getText()));
								booTitle = false;
							}
							else if (booGuid)
							{
								booGuid = false;
							}
							else if (booMediaURL)
							{
								booMediaURL = false;
							}
						}
						break;
					}
					parserEvent = parser.next();
				}
				// Start index of the tail: with 10 items and cnt 3, i is 7 and items 7 to 9 are
				// handled; a cnt above the size handles all items, and a cnt of 0 handles none.
				int i;
				if (cnt > items.size())
				{
					i = 0;
				}
				else
				{
					i = items.size() - cnt;
				}

				for (; i < items.size(); i++)
				{
					inSdcardFileFinder(items.get(i));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (output != null)
					{
						output.close();
					} // named 출력스트림닫기.
					if (input != null)
					{
						input.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Decides for one item whether to queue it for download. It first looks up the TIMER row
	 * matched by podcast title and item title; a playflag of Y ends the method. Otherwise it
	 * derives the extension and local name from the URL and builds the expected path under the
	 * media_dir property. When checkMediaFile returns false, it queues the item and restarts
	 * DownloadService.
	 */
	protected void inSdcardFileFinder(FileInfoBean fib)
	{
		try
		{
			// String.valueOf turns a null title into the text null, so the query arguments are
			// never null.
			cursor = DbManager.withDB(context).rawQuery("select playflag from TIMER where podtitle = ? and filetitle = ?", new String[] { String.valueOf(bean.getTitle()), String.valueOf(fib.getTitle()) });
			if (cursor.getCount() >= 1)
			{
				// Only the first matching row is read.
				cursor.moveToNext();
				if (cursor.getString(0) != null)
				{
					if (cursor.getString(0).equals("Y"))
					{
						// The finally block still closes the cursor before this return.
						return;
					}
				}
			}
		}
		catch (Exception e)
		{
			// A failed lookup is printed and the item is treated as not yet played, so it can
			// still be queued.
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		// Extension taken from the last dot of the URL. For example, ".../ep1.mp3" gives ".mp3".
		// With no dot, lastIndexOf gives -1, extensionStart becomes 0, and the whole URL gets a leading
		// dot.
		extensionStart = fib.getEnclosure_url().lastIndexOf(".") + 1;
		extension = "." + fib.getEnclosure_url().substring(extensionStart);
		// Every item that gets past the playflag check is marked with onlyWifi 1.
		fib.setOnlyWifi(1);
		localFileName = fib.getTitle();
		enclosureUrl = fib.getEnclosure_url();
		// urlFileName is the last path segment of the URL, for example "ep1.mp3".
		charIndex = fib.getEnclosure_url().lastIndexOf("/") + 1;
		urlFileName = enclosureUrl.substring(charIndex);
		charIndex = urlFileName.lastIndexOf(".");
		if (charIndex == -1)
		{
			localFileName = fib.getTitle() + ".mp3";
		}
		else
		{
			// Takes four characters from the dot: for ep1.mp3 this gives .mp3, so the title
			// Episode One becomes Episode One.mp3. A file name with no dot gets .mp3.
			localFileName = fib.getTitle() + urlFileName.substring(charIndex, charIndex + 4);
		}
		// The videoYM value picks the naming rule: 4 and 7 use stringReducerFor4, 8 and 9 use
		// stringReducerFor8and9 with the pubDate and a fixed .mp3, and any other value uses
		// stringReducerForElse. Each branch checks a path made of the media_dir property, the
		// podcast title, a slash and the reduced name.
		if (bean.getVideoYM() != 4 && bean.getVideoYM() != 7)
		{
			if (bean.getVideoYM() == 8 || bean.getVideoYM() == 9)
			{
				if (!CommonUtil.getInstance().checkMediaFile(ReadPropertyFile.getInstance(context).getProperty("media_dir") + bean.getTitle() + slash + CommonUtil.getInstance().stringReducerFor8and9(bean.getTitle(), fib.getPubDate(), ".mp3")))
				{
					// The queue key is the podcast title plus the enclosure URL; the map check
					// keeps the same item from being added to the download queue twice.
					if (CommonUtil.getInstance().getDownloadQueueMap().get(fib.getPdocastTitle() + fib.getEnclosure_url()) == null)
					{
						CommonUtil.getInstance().getDownloadQueueMap().put(fib.getPdocastTitle() + fib.getEnclosure_url(), fib);
						CommonUtil.getInstance().getDownloadQueue().add(fib);
					}
					// The service is stopped and started again whenever checkMediaFile returns
					// false, even if the item was already in the queue.
					context.stopService(new Intent(context, DownloadService.class));
					context.startService(new Intent(context, DownloadService.class));
				}
			}
			else
			{
				// urlFileName.replace(extension, "") removes every occurrence of the extension
				// text, so ep1.mp3 with extension .mp3 gives ep1.
				if (!CommonUtil.getInstance().checkMediaFile(ReadPropertyFile.getInstance(context).getProperty("media_dir") + bean.getTitle() + slash + CommonUtil.getInstance().stringReducerForElse(bean.getTitle(), urlFileName.replace(extension, ""), localFileName, extension)))
				{
					if (CommonUtil.getInstance().getDownloadQueueMap().get(fib.getPdocastTitle() + fib.getEnclosure_url()) == null)
					{
						CommonUtil.getInstance().getDownloadQueueMap().put((fib.getPdocastTitle() + fib.getEnclosure_url()), fib);
						CommonUtil.getInstance().getDownloadQueue().add(fib);
					}
					context.stopService(new Intent(context, DownloadService.class));
					context.startService(new Intent(context, DownloadService.class));
				}
			}
		}
		else
		{
			if (!CommonUtil.getInstance().checkMediaFile(ReadPropertyFile.getInstance(context).getProperty("media_dir") + bean.getTitle() + slash + CommonUtil.getInstance().stringReducerFor4(bean.getTitle(), urlFileName.replace(extension, ""), localFileName, extension)))
			{
				// Same deduplicated enqueue and service restart as the other two branches.
				if (CommonUtil.getInstance().getDownloadQueueMap().get(fib.getPdocastTitle() + fib.getEnclosure_url()) == null)
				{
					CommonUtil.getInstance().getDownloadQueueMap().put(fib.getPdocastTitle() + fib.getEnclosure_url(), fib);
					CommonUtil.getInstance().getDownloadQueue().add(fib);
				}
				context.stopService(new Intent(context, DownloadService.class));
				context.startService(new Intent(context, DownloadService.class));
			}
		}
	}

}

/*
 * Builds the episode list for one podcast feed and returns it ordered by getList. The constructor
 * picks one of four parse routines from the bean's videoYM value. Each routine may first fetch the
 * feed into a local XML file through downloadXML, then pull-parses that file into FileInfoBean
 * items. Each finished item goes through inSdcardFileFinder, which points it at a media file
 * already on the device, before it joins fileList; checkNonListedFiles then appends entries for
 * device files that matched no item. The routines share the fields fib, tempURL, cursor, row, the
 * two streams and filecounter, and they check the static Mp3List.lack flag, which stops
 * downloading and parsing once it is false.
 */
package paid.com.didueattherat.xml;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.Mp3List;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.util.CommonUtil;

/**
 * All loading happens inside the constructor, so fileList is already filled or left null when
 * construction returns, and getList only orders and reads it.
 */
public class Xmlpaser {

	/**
	 * Prefixes searched with lastIndexOf in an item's itunes:summary to cut out the link stored by
	 * setArticle.
	 */
	public static String HTTP = "http://";
	public static String HTTPS = "https://";

	/**
	 * The item being filled; a new bean replaces it at each item start tag, and inSdcardFileFinder
	 * hands back the bean that is added at the item end tag.
	 */
	private FileInfoBean fib = null;
	/**
	 * Stays null until a parse routine opens an existing XML file; getList returns null while it
	 * is null.
	 */
	private List<FileInfoBean> fileList = null;
	private PodCastInfoBean bean = null;
	/**
	 * The streams and connection are fields so the finally blocks of both downloadXML and the
	 * parse routines can reach the ones most recently opened.
	 */
	private InputStream input = null;
	private OutputStream output = null;
	private URLConnection conexion = null;

	/**
	 * Directory read from ReadPropertyFile in the constructor; filename is appended to it directly
	 * to form the XML path and the "_x" download path.
	 */
	private String setupDir = "";
	private String filename = "";
	/**
	 * When true, each parse routine downloads before parsing; downloadXML sets it false when the
	 * download throws.
	 */
	private boolean internetYN = false;
	private String podcastTitle =  "";
	private URL feedUrl;
	private ContentValues row = null;
	private Cursor cursor = null;
	/**
	 * Selects the "_all.xml" file name and lifts the 40000-byte cap in downloadXML.
	 */
	private boolean showall = false;
	private String tempURL = "";
	/**
	 * Subtitle given to the extra entries created by checkNonListedFiles; the constructor picks
	 * the text from videoYM.
	 */
	private String messageForUnknownFiles = "";
	/**
	 * Scratch position reused for the lastIndexOf searches on an item summary.
	 */
	private int index = -1;
	private String storedEpisodeTitle = "";

    int retryCnt = 2000;

    /**
     * Scratch values used only by inSdcardFileFinder, overwritten on every call.
     */
    private File file = null;
    private String localFileName = "";
    private String enclosureUrl = "";
    private String urlFileName = "";
    private int charIndex = -1;
    private String extension = "";
    int extensionStart = -1;
    private String slash = "/";
    /**
     * Counts items whose media file inSdcardFileFinder found on the device; checkNonListedFiles
     * compares it with the number of files in the podcast's media folder.
     */
    private int filecounter = 0;

	private Context context;
	/**
	 * Takes the feed url, the network flag, the podcast bean, the full-list flag and the locale
	 * for date parsing, then runs the whole load before returning.
	 */
	public Xmlpaser(String url, Context context, boolean internetYN, PodCastInfoBean bean, boolean  showall, Locale thisLocale){
		this.context = context;
		this.bean = bean;
		podcastTitle = bean.getTitle();
		this.internetYN = internetYN;
		// Set before the dispatch below because the parse routines run inside this constructor and
		// pass thisLocale to timeConverter for pubDate text.
		this.thisLocale = thisLocale;
		// Types 4, 6, 9 and 11 get the longer message that suggests loading the full list.
		if(bean.getVideoYM() == 4 || bean.getVideoYM() == 6 || bean.getVideoYM() == 9 || bean.getVideoYM() == 11){
			messageForUnknownFiles ="This file is not in the Podcast List. You may want to load full list";
		}else{
			messageForUnknownFiles ="This file is not in the Podcast List.";	
		}
		// Must be read before dispatch, since every routine and downloadXML build file paths from
		// setupDir.
		setupDir = ReadPropertyFile.getInstance(context).getPropertyDIR();
		Log.i("PODCAST", "setupDir = "+setupDir);
		this.showall = showall;
		// A null url or the literal "ignore" stops MusicService and ends the process with
		// System.exit(0), so no list is built.
		if(url == null || url.equals("ignore") ){
			context.stopService(new Intent(context,MusicService.class));
			System.exit(0);
		}else{
			// Dispatch by videoYM: 6 and 7 read guid text as the media address, 8 and 9 keep the
			// enclosure url whole, 10 and 11 read link text, and every other value uses execute.
			// For example, videoYM 9 goes to executeNondevidingURL.
			if(this.bean.getVideoYM() == 6 || this.bean.getVideoYM() == 7){
				executeWithGUID(url);
			}else if(this.bean.getVideoYM() == 8 || this.bean.getVideoYM() == 9){
				executeNondevidingURL(url);
			}else if(this.bean.getVideoYM() == 10 || this.bean.getVideoYM() == 11){
				executeReadLINKasURL(url);				
			}else{
				execute(url);
			}
		}
	}

	/**
	 * Orders fileList in place and returns the same list. reverse 1 flips feed order, 2 sorts by
	 * FileInfoBean's natural order, 3 sorts then flips, and any other value keeps feed order.
	 * Because the field itself is changed, calling with 1 twice returns the original order.
	 */
	public List<FileInfoBean> getList(int reverse) throws Exception{
		if(fileList != null){
			if(reverse == 1 ){
				Collections.reverse(fileList);
			} 
			if(reverse == 2){
				Collections.sort(fileList);
			} 
			if( reverse == 3){
				Collections.sort(fileList);
				Collections.reverse(fileList);
			}
			// An empty list after ordering gives null rather than an empty list, so callers see a
			// failed load and an empty feed the same way.
			if(fileList.size() == 0){
				Log.i("PODCAST", "데이터가 없어요!!!!!!!!!!!!!!!!");
				return null;
			}else{
				// The first element after ordering is what gets recorded, so the reverse value
				// decides which episode counts as newest in NEWEPISODECHEKER.
				FileInfoBean firstFib = fileList.get(0);
				// Looks up the stored latest-episode title by the first item's cleaned podcast
				// title.
				cursor = DbManager.withDB(context).rawQuery("select podtitle, episodetitle from NEWEPISODECHEKER where podtitle = ?", new String[]{String.valueOf(CommonUtil.getInstance().stringRemover(firstFib.getPdocastTitle()))});
				if(cursor.getCount()>=1){
					while(cursor.moveToNext()){
						storedEpisodeTitle = cursor.getString(1);
						// Every matching row whose stored title differs from the first item's
						// title is updated to the first item's cleaned title.
						if(storedEpisodeTitle != null && !storedEpisodeTitle.equals(firstFib.getTitle()) ){
							DbManager.withDB(context).execSQL("UPDATE NEWEPISODECHEKER SET episodetitle = ? where podtitle = ?", new Object[]{String.valueOf(CommonUtil.getInstance().stringRemover(firstFib.getTitle())), String.valueOf(CommonUtil.getInstance().stringRemover(firstFib.getPdocastTitle()))});
						}
					}
				}else{
					// With no row yet, one is inserted keyed by the bean's cleaned title, provided
					// the first item has a title.
					if(firstFib.getTitle() != null){
						row = new ContentValues();
						row.put("podtitle", CommonUtil.getInstance().stringRemover(bean.getTitle()));
						row.put("episodetitle", CommonUtil.getInstance().stringRemover(firstFib.getTitle()));
						DbManager.withDB(context).insert("NEWEPISODECHEKER",null, row);
					}
				}
			}
			return fileList;
		}else{
			return null;
		}
	}

	/**
	 * Byte count of the latest read in downloadXML's copy loop.
	 */
	private int count;

	/**
	 * 4, 7, 9, 11 타입은 전체 목록 요청이 아니면 40000바이트까지만 받는다.
	 * 그 외 타입이 40000바이트를 넘으면 부분 다운로드 타입으로 바꾸고 다시 받는다.
	 */
	public void downloadXML() {
		// Copies the feed into setupDir+filename+"_x" and renames it over setupDir+filename only
		// when the copy is non-empty. It may switch the bean to a capped type and download again;
		// any exception sets internetYN false and leaves the previous XML file in place.
		try {
			// The bytes copied come from feedUrl.openStream(), a stream separate from conexion.
			conexion = feedUrl.openConnection();
			conexion.connect();
	        input = new BufferedInputStream(feedUrl.openStream());
	        // Writing to a temporary "_x" name keeps the last good XML readable until a non-empty
	        // download replaces it.
	        output = new FileOutputStream(setupDir+filename+"_x");

			Log.i("PODCAST","다운로드르르 시작합니까..파일"+setupDir+filename);
	        byte[] data = new byte[1024];
	        long total = 0;
	        
	        while ((count = input.read(data)) != -1) {
	            total += count;
	            output.write(data, 0, count);
				// Capped types 4, 7, 9 and 11 stop once total passes 40000 unless showall is set,
				// and any type stops after the current chunk once Mp3List.lack is false. With full
				// 1024-byte reads, 39 chunks make 39936 bytes and the 40th makes 40960, so the
				// loop breaks after 40 chunks.
				if((total > 40000 && (bean.getVideoYM() == 4 || bean.getVideoYM() == 7 || bean.getVideoYM() == 9 || bean.getVideoYM() == 11)  && !showall) || !Mp3List.lack){
					break;
				}
	        }

			output.flush();

			// A zero-length result is not renamed, so the parse routine then reads the older file,
			// if one exists.
			File downloadedFile = new File(setupDir+filename+"_x");
			if(downloadedFile.length() > 0){
				downloadedFile.renameTo(new File(setupDir+filename));
			}

			int videoYMType = bean.getVideoYM();
			// Feeds over 40000 bytes, unless isBoolReverse() is 1, move to a capped type: 0 and 2
			// become 4, 6 becomes 7, 8 becomes 9, and 10 becomes 11. Each new type is dispatched
			// by the constructor to the same routine as the old one, so the routine already
			// running still fits.
			if(total > 40000 && bean.isBoolReverse() != 1){
				if( videoYMType == 0 ||  videoYMType == 2 ||  videoYMType == 6 ||  videoYMType == 8  ||  videoYMType == 10 ){
					if( videoYMType == 0   ){
						videoYMType =  4;
					}else if( videoYMType == 2  ){
						videoYMType  =  4;						
					}else if( videoYMType == 6   ){
						videoYMType  = 7 ;	
					}else if( videoYMType == 8   ){
						videoYMType  =  9;	
					}else if( videoYMType == 10    ){
						videoYMType  =  11;	
					}						
					// The new type is saved in RSSLIST under podcastTitle so later loads start
					// capped, and it is set on the bean before the recursive download reads it.
					DbManager.withDB(context).execSQL("UPDATE RSSLIST SET videotype = ? where rsstitle = ?", new Object[]{String.valueOf(videoYMType), String.valueOf(podcastTitle)});
					bean.setVideoYM(videoYMType);
					// The second download overwrites the file just renamed. Since the new type is
					// not in the 0, 2, 6, 8 or 10 group, this branch cannot recurse again: without
					// showall it stops near 40000 bytes, and with showall it downloads fully once.
					downloadXML();
				}
			}
		} catch (Exception e) {
			// Only the flag records the failure; any partial "_x" file is not renamed.
			internetYN = false;
		}finally{
			try {
				if(output !=null){
					output.close();
				}
				if(input !=null){
					input.close();
				}
			} catch (IOException e) {
				// A failure to close either stream counts as a failed download.
				e.printStackTrace();
				// A failure to close either stream counts as a failed download.
				internetYN = false;
			}
		}
	}

	/**
	 * Parses a standard RSS feed whose enclosure url attribute gives the media address, with the
	 * query string cut off. A podcast title containing "YouTube:" stops MusicService and returns
	 * without parsing. That early return, and the returns for a false Mp3List.lack or a missing
	 * XML file, skip checkNonListedFiles.
	 */
	public void execute(String url) {
		String endTag = null;
		String tagName = "";

		// Each flag is set on a start tag and cleared when the next TEXT event inside an item
		// consumes it, which routes that text to the right FileInfoBean field.
		boolean booChannel = false;
		boolean booitem = false;
		boolean booTitle = false;
		boolean booSubtitle = false;
		boolean booEnclosure = false;
		boolean booDuration= false;
		boolean booPubDate = false;
		boolean booMediaURL = false;
		boolean boolDcDate = false;
		boolean booGuid = false;
		
		try {
			if(podcastTitle.indexOf("YouTube:") != -1){
				context.stopService(new Intent(context,MusicService.class));
				return;
			}

			// The full list and the capped list are cached as separate files, so switching showall
			// does not overwrite the other file.
			if(showall){
				filename = podcastTitle+"_all.xml";
			}else{
				filename = podcastTitle+".xml";
			}

			// Without network the cached XML from an earlier download is parsed as is.
			if (internetYN) { // 인터넷이 되면 XML을 새로 받는다
				Log.i("PODCAST", "internetYN에서 사용하려는  URL " + url);
				feedUrl = new URL(url);
				downloadXML();
			}
			// With Mp3List.lack false nothing is parsed and fileList keeps its previous value,
			// which is null on a fresh instance.
			if(Mp3List.lack){

				file = new File(setupDir+filename);
				// If no XML file was ever saved, the method returns and fileList stays null, so
				// getList returns null.
				if (file.exists()) {
					FileInputStream in = new FileInputStream(file);

					// Initialize the parser
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser myParser = factory.newPullParser();
					// A null encoding lets the parser detect the encoding from the XML
					// declaration.
					myParser.setInput(in, null);
					int parserEvent = myParser.getEventType();

					// A fresh list is made only once the file is open, so a failed parse before
					// this point leaves fileList null.
					fileList = new ArrayList<FileInfoBean>();
					while (parserEvent != XmlPullParser.END_DOCUMENT) {
						// Checked on every event so loading can stop mid-document; items read so
						// far stay in fileList and checkNonListedFiles still runs.
						if(!Mp3List.lack){
							Log.i("PODCAST","BKKREAK");
							break;
						}

						switch (parserEvent) {
							case XmlPullParser.START_TAG:
								tagName = myParser.getName();
								// booChannel stays true until the first title text arrives, and
								// that text becomes the bean's title before any item starts.
								if(tagName.compareTo("channel") == 0){
									booChannel =true;
								}else  if (tagName.compareTo("item") == 0) {
									// Each item gets its own bean, so no values carry over from
									// the previous episode.
									fib = new FileInfoBean();
									booitem = true;
								} else  if (tagName.compareTo("title") == 0) {
									booTitle = true;
								} else  if (tagName.compareTo("guid") == 0) {
									booGuid = true;
								}  else  if (tagName.compareTo("itunes:summary") == 0) {
									booSubtitle = true;
								} else  if (tagName.compareTo("enclosure") == 0) {
									// The query string after the last "?" is dropped, so
									// …/ep1.mp3?src=feed becomes …/ep1.mp3. An enclosure with no
									// url attribute makes indexOf throw, and the catch below ends
									// parsing with the items read so far.
									tempURL = myParser.getAttributeValue(null, "url");
									if(tempURL.indexOf("?") != -1 ){
										tempURL = tempURL.substring(0,tempURL.lastIndexOf("?"));
									}
									// Removes one space, newline or tab that follows an mp3 or mp4
									// extension, so the stored address ends at the extension.
									tempURL = tempURL.replaceAll(".mp3 ", ".mp3" ).replaceAll(".mp3\n",".mp3" ).replaceAll(".mp3\t", ".mp3");
									tempURL = tempURL.replaceAll(".mp4 ", ".mp4" ).replaceAll(".mp4\n",".mp4" ).replaceAll(".mp4\t", ".mp4");
									// SoundCloud addresses are rewritten from https to http in
									// this branch.
									if(tempURL.indexOf("https://soundcloud") != -1 ){
										tempURL = tempURL.replaceAll("https://","http://" );
									}
									// Both fields get the cleaned remote address;
									// inSdcardFileFinder may later replace the enclosure with a
									// local path while originGuid keeps the remote one.
									fib.setEnclosure_url(tempURL);
									fib.setOriginGuid(tempURL);
									booEnclosure = true;
								}else  if (tagName.compareTo("itunes:duration") == 0) {
									booDuration = true;
								} else  if (tagName.compareTo("pubDate") == 0) {
									booPubDate = true;
								} else  if (tagName.compareTo("media:content") == 0) {
									// media:content fills the address only when no enclosure has
									// set one, so an enclosure wins whichever comes first.
									if(fib.getEnclosure_url().equals("")){
										fib.setEnclosure_url(myParser.getAttributeValue(null, "url"));
									}
									booMediaURL = true;
								} else  if (tagName.compareTo("dc:date") == 0) {
									boolDcDate = true;
								}
								break;

							case XmlPullParser.TEXT:
								myParser.getName();
								if(booChannel && booTitle){
									// Only the channel's first title reaches this branch, because
									// booChannel is cleared here.
									bean.setTitle(CommonUtil.getInstance().stringRemover(myParser.getText()));
									booChannel = false;
								}
								if(booitem){
									if(booTitle){
										fib.setTitle(CommonUtil.getInstance().stringRemover(myParser.getText()));
										// Reads the saved playback position and play flag for this
										// episode; a null flag becomes "N".
										cursor = DbManager.withDB(context).rawQuery("select timer ,playflag from TIMER where podtitle = ? and filetitle = ?", new String[]{String.valueOf(podcastTitle), String.valueOf(fib.getTitle())});
										if(cursor.getCount()>=1){
											cursor.moveToNext();
											fib.setTimer(cursor.getInt(0));
											if(cursor.getString(1) == null){
												fib.setPlayflag("N");
											}else{
												fib.setPlayflag(cursor.getString(1));
											}
										}else{
											// An episode seen for the first time gets a TIMER row
											// with position 0 and flag "N", so the next load finds
											// it.
											row = new ContentValues();
											row.put("podtitle", podcastTitle);
											row.put("filetitle", fib.getTitle());
											row.put("TIMER", 0);
											row.put("playflag", "N");
											DbManager.withDB(context).insert("TIMER", null, row);
											fib.setTimer(0);
										}
										// The cursor is closed at once because a new one is opened
										// for each item title.
										if(cursor != null){
											cursor.close();
										}
										booTitle = false;
									}else if(booSubtitle){
										fib.setSubtitle(myParser.getText());
										fib.setOriginSubTitle(myParser.getText());
										if(fib.getSubtitle() != null && !"".equals(fib.getSubtitle())){
											index = fib.getSubtitle().lastIndexOf(HTTP);
											if(index != -1){
												fib.setArticle(fib.getSubtitle().substring(index));
											}
											index = fib.getSubtitle().lastIndexOf(HTTPS);
											if(index != -1){
												fib.setArticle(fib.getSubtitle().substring(index));
											}
										}
										booSubtitle = false;
									}else if(booEnclosure){
										booEnclosure = false;
									}else if(booGuid){
										// enclosure 주소가 없을 때만 guid를 미디어 주소로 쓴다
										if(fib.getEnclosure_url() == null || fib.getEnclosure_url().equals("")){
											tempURL = myParser.getText();
											if(tempURL.indexOf("?") != -1 ){
												tempURL = tempURL.substring(0,tempURL.lastIndexOf("?"));
											}
											tempURL = tempURL.replaceAll(".mp3 ", ".mp3" ).replaceAll(".mp3\n",".mp3" ).replaceAll(".mp3\t", ".mp3");
											tempURL = tempURL.replaceAll(".mp4 ", ".mp4" ).replaceAll(".mp4\n",".mp4" ).replaceAll(".mp4\t", ".mp4");
											if(tempURL.indexOf("https://soundcloud") != -1 ){
												tempURL.replaceAll("https://","http://" );
											}
											fib.setEnclosure_url(tempURL);
											fib.setOriginGuid(tempURL);
										}
										booGuid = false;
									}else if(booDuration){
										fib.setDuration(myParser.getText());
										booDuration = false;
									}else if(booPubDate){
										// pubDate text is converted with the constructor's locale,
										// while dc:date text is stored unchanged.
										fib.setPubDate(CommonUtil.getInstance().timeConverter(myParser.getText(), thisLocale));
										booPubDate = false;
									}else if(booMediaURL){
										booMediaURL = false;
									}else if(boolDcDate){
										fib.setPubDate(myParser.getText());
										boolDcDate = false;
									}
								}
								break;

							case XmlPullParser.END_TAG:
								endTag = myParser.getName();// 엘리먼트 이름 얻어오기
								// At the item end the bean is matched to any local file, then
								// stamped with the type, podcast title, image and play percentage
								// before it joins the list.
								if (endTag.compareTo("item") == 0) {
									fib =  inSdcardFileFinder(fib);
									
									fib.setVideoYM(bean.getVideoYM());
									fib.setPdocastTitle(bean.getTitle());
									fib.setMainImgAddr(bean.getImgAddr());
									// The play percentage is worked out from the TIMER data for
									// this title together with the episode's duration and play
									// flag.
									fib.setPlayPercentage(CommonUtil.getInstance().getCurrentTimeForEachPodcastEpisode(DbManager.withDB(context),fib.getPdocastTitle(),fib.getTitle(), fib.getDuration(), fib.getPlayflag()));
									fileList.add(fib);
								}break;

							default:
								break;
						}
						parserEvent = myParser.next();
					}
				}else{
					return;
				}
			}else{
				return;
			}
		}catch (Exception e) {
			// 오류가 나도 그때까지 읽은 목록은 그대로 쓴다
		}finally{
			// Runs on every exit, including the early returns; the cursor closed here is the last
			// one opened by the item loop.
			try {
				if(cursor != null){
					cursor.close();
				}
				if(output != null){
					output.close();
				}
				if(output !=null){
					input.close();
				}
			} catch (IOException e) {
			}
		}
		// Reached after a full parse, after a stop caused by Mp3List.lack, or after a caught
		// exception, but never after one of the early returns in the try block.
		checkNonListedFiles();
	}

	/**
	 * guid 태그의 텍스트를 미디어 주소로 사용한다.
	 * @param url
	 */
	public void executeWithGUID(String url) {

		// Follows the same steps as execute, but ignores enclosure tags and takes the media
		// address from guid text. Since guid text is set unconditionally and media:content fills
		// only an empty address, the guid address wins whichever tag comes first.
		String endTag = null;
		String tagName = "";

		boolean booChannel = false;
		boolean booitem = false;
		boolean booTitle = false;
		boolean booSubtitle = false;
		boolean booGuid = false;
		boolean booDuration= false;
		boolean booPubDate = false;
		boolean booMediaURL = false;
		boolean boolDcDate = false;

		try {
			if(podcastTitle.indexOf("YouTube:") != -1){
				context.stopService(new Intent(context,MusicService.class));
				return;
			}

			if(showall){
				filename = podcastTitle+"_all.xml";
			}else{
				filename = podcastTitle+".xml";
			}

			if (internetYN) { // 인터넷이 되면 XML을 새로 받는다
				feedUrl = new URL(url);
				downloadXML();
			}
			if(Mp3List.lack){

				file = new File(setupDir+filename);
				if (file.exists()) {
					FileInputStream in = new FileInputStream(file);

					// Initialize the parser
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser myParser = factory.newPullParser();
					myParser.setInput(in, null);
					int parserEvent = myParser.getEventType();

					fileList = new ArrayList<FileInfoBean>();
					while (parserEvent != XmlPullParser.END_DOCUMENT) {
						if(!Mp3List.lack){
							Log.i("PODCAST","BKKREAK");
							break;
						}

						switch (parserEvent) {
							case XmlPullParser.START_TAG:
								tagName = myParser.getName();
								if(tagName.compareTo("channel") == 0){
									booChannel =true;
								}else  if (tagName.compareTo("item") == 0) {
									fib = new FileInfoBean();
									booitem = true;
								} else  if (tagName.compareTo("title") == 0) {
									booTitle = true;
								} else  if (tagName.compareTo("itunes:summary") == 0) {
									booSubtitle = true;
								} else  if (tagName.compareTo("guid") == 0) {
									booGuid = true;
								} else  if (tagName.compareTo("itunes:duration") == 0) {
									booDuration = true;
								} else  if (tagName.compareTo("pubDate") == 0) {
									booPubDate = true;
								} else  if (tagName.compareTo("media:content") == 0) {
									if(fib.getEnclosure_url().equals("")){
										fib.setEnclosure_url(myParser.getAttributeValue(null, "url"));
									}
									booMediaURL = true;
								} else  if (tagName.compareTo("dc:date") == 0) {
									boolDcDate = true;
								}
								break;

							case XmlPullParser.TEXT:
								myParser.getName();
								if(booChannel && booTitle){
									bean.setTitle(CommonUtil.getInstance().stringRemover(myParser.getText()));
									booChannel = false;
								}
								if(booitem){
									if(booTitle){
										fib.setTitle(CommonUtil.getInstance().stringRemover(myParser.getText()));
										cursor = DbManager.withDB(context).rawQuery("select timer ,playflag from TIMER where podtitle = ? and filetitle = ?", new String[]{String.valueOf(podcastTitle), String.valueOf(fib.getTitle())});
										if(cursor.getCount()>=1){
											cursor.moveToNext();
											fib.setTimer(cursor.getInt(0));
											if(cursor.getString(1) == null){
												fib.setPlayflag("N");
											}else{
												fib.setPlayflag(cursor.getString(1));
											}
										}else{
											row = new ContentValues();
											row.put("podtitle", podcastTitle);
											row.put("filetitle", fib.getTitle());
											row.put("TIMER", 0);
											row.put("playflag", "N");
											DbManager.withDB(context).insert("TIMER", null, row);
											fib.setTimer(0);
										}
										if(cursor != null){
											cursor.close();
										}
										booTitle = false;
									}else if(booSubtitle){
										fib.setSubtitle(myParser.getText());
										fib.setOriginSubTitle(myParser.getText());
										if(fib.getSubtitle() != null && !"".equals(fib.getSubtitle())){
											index = fib.getSubtitle().lastIndexOf(HTTP);
											if(index != -1){
												fib.setArticle(fib.getSubtitle().substring(index));
											}
											index = fib.getSubtitle().lastIndexOf(HTTPS);
											if(index != -1){
												fib.setArticle(fib.getSubtitle().substring(index));
											}
										}
										booSubtitle = false;
									}else if(booGuid){
										// Same cleanup as the enclosure branch of execute: the
										// query string is cut at the last "?" and whitespace after
										// an mp3 or mp4 extension is removed.
										tempURL = myParser.getText();
										if(tempURL.indexOf("?") != -1 ){
											tempURL = tempURL.substring(0,tempURL.lastIndexOf("?"));
										}
										tempURL = tempURL.replaceAll(".mp3 ", ".mp3" ).replaceAll(".mp3\n",".mp3" ).replaceAll(".mp3\t", ".mp3");
										tempURL = tempURL.replaceAll(".mp4 ", ".mp4" ).replaceAll(".mp4\n",".mp4" ).replaceAll(".mp4\t", ".mp4");
										if(tempURL.indexOf("https://soundcloud") != -1 ){
											tempURL.replaceAll("https://","http://" );
										}
										fib.setEnclosure_url(tempURL);
										fib.setOriginGuid(tempURL);
										// Cleared here so that later text in the item is not taken
										// as another address.
										booGuid = false;
									}else if(booDuration){
										fib.setDuration(myParser.getText());
										booDuration = false;
									}else if(booPubDate){
										fib.setPubDate(CommonUtil.getInstance().timeConverter(myParser.getText(), thisLocale));
										booPubDate = false;
									}else if(booMediaURL){
										booMediaURL = false;
									}else if(boolDcDate){
										fib.setPubDate(myParser.getText());
										boolDcDate = false;
									}
								}
								break;

							case XmlPullParser.END_TAG:
								endTag = myParser.getName();// 엘리먼트 이름 얻어오기
								if (endTag.compareTo("item") == 0) {
									fib =  inSdcardFileFinder(fib);
									
									// Each item is stamped after inSdcardFileFinder so a local
									// path found there is not overwritten.
									fib.setVideoYM(bean.getVideoYM());
									fib.setPdocastTitle(bean.getTitle());
									fib.setMainImgAddr(bean.getImgAddr());
									fib.setPlayPercentage(CommonUtil.getInstance().getCurrentTimeForEachPodcastEpisode(DbManager.withDB(context),fib.getPdocastTitle(),fib.getTitle(), fib.getDuration(), fib.getPlayflag()));
									fileList.add(fib);
								}break;

							default:
								break;
						}
						parserEvent = myParser.next();
					}
				}else{
					return;
				}
			}else{
				return;
			}
		}catch (Exception e) {
			// 오류가 나도 그때까지 읽은 목록은 그대로 쓴다
		}finally{
			try {
				if(cursor != null){
					cursor.close();
				}
				if(output != null){
					output.close();
				}
				if(output !=null){
					input.close();
				}
			} catch (IOException e) {
			}
		}
		// As in execute, it runs only when the try block finished or threw, not after an early
		// return.
		checkNonListedFiles();
	}
	
	
	/**
	 * enclosure의 url을 '?' 기준으로 자르지 않고 그대로 미디어 주소로 사용한다.
	 * @param url
	 */
	public void executeNondevidingURL(String url) {

		// Like execute, but the enclosure url is kept whole with its query string, so
		// …/ep1.mp3?token=1 is stored as is. The guid tag is not read at all, and description text
		// only clears its flag.
		String endTag = null;
		String tagName = "";

		boolean booChannel = false;
		boolean booitem = false;
		boolean booTitle = false;
		boolean booSubtitle = false;
		boolean booEnclosure = false;
		boolean booDuration= false;
		boolean booPubDate = false;
		boolean booMediaURL = false;
		boolean boolDcDate = false;
		boolean booldesc = false;

		try {
			if(podcastTitle.indexOf("YouTube:") != -1){
				context.stopService(new Intent(context,MusicService.class));
				return;
			}

			if(showall){
				filename = podcastTitle+"_all.xml";
			}else{
				filename = podcastTitle+".xml";
			}

			if (internetYN) { // 인터넷이 되면 XML을 새로 받는다
				feedUrl = new URL(url);
				downloadXML();
			}
			if(Mp3List.lack){

				file = new File(setupDir+filename);
				if (file.exists()) {
					FileInputStream in = new FileInputStream(file);

					// Initialize the parser
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser myParser = factory.newPullParser();
					myParser.setInput(in, null);
					int parserEvent = myParser.getEventType();

					fileList = new ArrayList<FileInfoBean>();
					while (parserEvent != XmlPullParser.END_DOCUMENT) {
						if(!Mp3List.lack){
							Log.i("PODCAST","BKKREAK");
							break;
						}

						switch (parserEvent) {
							case XmlPullParser.START_TAG:
								tagName = myParser.getName();
								if(tagName.compareTo("channel") == 0){
									booChannel =true;
								}else  if (tagName.compareTo("item") == 0) {
									fib = new FileInfoBean();
									booitem = true;
								} else  if (tagName.compareTo("title") == 0) {
									booTitle = true;
								} else  if (tagName.compareTo("itunes:summary") == 0) {
									booSubtitle = true;
								} else  if (tagName.compareTo("enclosure") == 0) {
									// No cut at "?" here, unlike execute; the url attribute is
									// trimmed only after the mp3 or mp4 extension.
									tempURL = myParser.getAttributeValue(null, "url");
									tempURL = tempURL.replaceAll(".mp3 ", ".mp3" ).replaceAll(".mp3\n",".mp3" ).replaceAll(".mp3\t", ".mp3");
									tempURL = tempURL.replaceAll(".mp4 ", ".mp4" ).replaceAll(".mp4\n",".mp4" ).replaceAll(".mp4\t", ".mp4");
									if(tempURL.indexOf("https://soundcloud") != -1 ){
										tempURL.replaceAll("https://","http://" );
									}
									fib.setEnclosure_url(tempURL);
									fib.setOriginGuid(tempURL);
									booEnclosure = true;
								}else  if (tagName.compareTo("itunes:duration") == 0) {
									booDuration = true;
								} else  if (tagName.compareTo("pubDate") == 0) {
									booPubDate = true;
								} else  if (tagName.compareTo("media:content") == 0) {
									if(fib.getEnclosure_url().equals("")){
										fib.setEnclosure_url(myParser.getAttributeValue(null, "url"));
									}
									booMediaURL = true;
								} else  if (tagName.compareTo("dc:date") == 0) {
									boolDcDate = true;
								} else if (tagName.compareTo("description") == 0) {
									// The description flag only absorbs the description's text so
									// that it is not read as any later field.
									booldesc = true;
								}
								break;

							case XmlPullParser.TEXT:
								myParser.getName();
								if(booChannel && booTitle){
									bean.setTitle(CommonUtil.getInstance().stringRemover(myParser.getText()));
									booChannel = false;
								}
								if(booitem){
									if(booTitle){
										fib.setTitle(CommonUtil.getInstance().stringRemover(myParser.getText()));
										cursor = DbManager.withDB(context).rawQuery("select timer ,playflag from TIMER where podtitle = ? and filetitle = ?", new String[]{String.valueOf(podcastTitle), String.valueOf(fib.getTitle())});
										if(cursor.getCount()>=1){
											cursor.moveToNext();
											fib.setTimer(cursor.getInt(0));
											if(cursor.getString(1) == null){
												fib.setPlayflag("N");
											}else{
												fib.setPlayflag(cursor.getString(1));
											}
										}else{
											row = new ContentValues();
											row.put("podtitle", podcastTitle);
											row.put("filetitle", fib.getTitle());
											row.put("TIMER", 0);
											row.put("playflag", "N");
											DbManager.withDB(context).insert("TIMER", null, row);
											fib.setTimer(0);
										}
										if(cursor != null){
											cursor.close();
										}
										booTitle = false;
									}else if(booSubtitle){
										fib.setSubtitle(myParser.getText());
										fib.setOriginSubTitle(myParser.getText());
										if(fib.getSubtitle() != null && !"".equals(fib.getSubtitle())){
											index = fib.getSubtitle().lastIndexOf(HTTP);
											if(index != -1){
												fib.setArticle(fib.getSubtitle().substring(index));
											}
											index = fib.getSubtitle().lastIndexOf(HTTPS);
											if(index != -1){
												fib.setArticle(fib.getSubtitle().substring(index));
											}
										}
										booSubtitle = false;
									}else if(booEnclosure){
										booEnclosure = false;
									}else if(booDuration){
										fib.setDuration(myParser.getText());
										booDuration = false;
									}else if(booPubDate){
										fib.setPubDate(CommonUtil.getInstance().timeConverter(myParser.getText(), thisLocale));
										booPubDate = false;
									}else if(booMediaURL){
										booMediaURL = false;
									}else if(boolDcDate){
										fib.setPubDate(myParser.getText());
										boolDcDate = false;
									}else if(booldesc){
										booldesc = false;
									}
								}
								break;

							case XmlPullParser.END_TAG:
								endTag = myParser.getName();// 엘리먼트 이름 얻어오기
								if (endTag.compareTo("item") == 0) {
									// Types 8 and 9 reach this routine, and inSdcardFileFinder
									// names their local files from pubDate, so pubDate must be
									// parsed before the item ends to find a match.
									fib =  inSdcardFileFinder(fib);
									
									fib.setVideoYM(bean.getVideoYM());
									fib.setPdocastTitle(bean.getTitle());
									fib.setMainImgAddr(bean.getImgAddr());
									fib.setPlayPercentage(CommonUtil.getInstance().getCurrentTimeForEachPodcastEpisode(DbManager.withDB(context),fib.getPdocastTitle(),fib.getTitle(), fib.getDuration(), fib.getPlayflag()));
									fileList.add(fib);
								}break;

							default:
								break;
						}
						parserEvent = myParser.next();
					}
				}else{
					return;
				}
			}else{
				return;
			}
		}catch (Exception e) {
			// 오류가 나도 그때까지 읽은 목록은 그대로 쓴다
		}finally{
			try {
				if(cursor != null){
					cursor.close();
				}
				if(output != null){
					output.close();
				}
				if(output !=null){
					input.close();
				}
			} catch (IOException e) {
			}
		}
		// Adds device files that matched no parsed item.
		checkNonListedFiles();
	}


	
	/**
	 * link 태그의 텍스트를 미디어 주소로 사용한다.
	 * @param url
	 */
	public void executeReadLINKasURL(String url) {
		// Like execute, but the media address comes from each item's link text. enclosure, guid
		// and media:content tags are not read, and description text only clears its flag.
		String endTag = null;
		String tagName = "";

		boolean booChannel = false;
		boolean booitem = false;
		boolean booTitle = false;
		boolean booSubtitle = false;
		boolean booDuration= false;
		boolean booPubDate = false;
		boolean boolDcDate = false;
		boolean booldesc = false;
		boolean booLink = false;

		try {
			if(podcastTitle.indexOf("YouTube:") != -1){
				context.stopService(new Intent(context,MusicService.class));
				return;
			}

			if(showall){
				filename = podcastTitle+"_all.xml";
			}else{
				filename = podcastTitle+".xml";
			}

			if (internetYN) { // 인터넷이 되면 XML을 새로 받는다
				feedUrl = new URL(url);
				downloadXML();
			}
			if(Mp3List.lack){

				file = new File(setupDir+filename);
				if (file.exists()) {
					FileInputStream in = new FileInputStream(file);

					// Initialize the parser
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser myParser = factory.newPullParser();
					myParser.setInput(in, null);
					int parserEvent = myParser.getEventType();

					fileList = new ArrayList<FileInfoBean>();
					while (parserEvent != XmlPullParser.END_DOCUMENT) {
						if(!Mp3List.lack){
							Log.i("PODCAST","BKKREAK");
							break;
						}

						switch (parserEvent) {
							case XmlPullParser.START_TAG:
								tagName = myParser.getName();
								if(tagName.compareTo("channel") == 0){
									booChannel =true;
								}else  if (tagName.compareTo("item") == 0) {
									fib = new FileInfoBean();
									booitem = true;
								} else  if (tagName.compareTo("title") == 0) {
									booTitle = true;
								} else  if (tagName.compareTo("itunes:summary") == 0) {
									booSubtitle = true;
								} else  if (tagName.compareTo("link") == 0) {
									booLink = true;
								} else  if (tagName.compareTo("itunes:duration") == 0) {
									booDuration = true;
								} else  if (tagName.compareTo("pubDate") == 0) {
									booPubDate = true;
								} else  if (tagName.compareTo("dc:date") == 0) {
									boolDcDate = true;
								} else if (tagName.compareTo("description") == 0) {
									booldesc = true;
								}
								break;

							case XmlPullParser.TEXT:
								myParser.getName();
								if(booChannel && booTitle){
									bean.setTitle(CommonUtil.getInstance().stringRemover(myParser.getText()));
									booChannel = false;
								}
								if(booitem){
									if(booTitle){
										fib.setTitle(CommonUtil.getInstance().stringRemover(myParser.getText()));
										cursor = DbManager.withDB(context).rawQuery("select timer ,playflag from TIMER where podtitle = ? and filetitle = ?", new String[]{String.valueOf(podcastTitle), String.valueOf(fib.getTitle())});
										if(cursor.getCount()>=1){
											cursor.moveToNext();
											fib.setTimer(cursor.getInt(0));
											if(cursor.getString(1) == null){
												fib.setPlayflag("N");
											}else{
												fib.setPlayflag(cursor.getString(1));
											}
										}else{
											row = new ContentValues();
											row.put("podtitle", podcastTitle);
											row.put("filetitle", fib.getTitle());
											row.put("TIMER", 0);
											row.put("playflag", "N");
											DbManager.withDB(context).insert("TIMER", null, row);
											fib.setTimer(0);
										}
										if(cursor != null){
											cursor.close();
										}
										booTitle = false;
									}else if(booSubtitle){
										fib.setSubtitle(myParser.getText());
										fib.setOriginSubTitle(myParser.getText());
										if(fib.getSubtitle() != null && !"".equals(fib.getSubtitle())){
											index = fib.getSubtitle().lastIndexOf(HTTP);
											if(index != -1){
												fib.setArticle(fib.getSubtitle().substring(index));
											}
											index = fib.getSubtitle().lastIndexOf(HTTPS);
											if(index != -1){
												fib.setArticle(fib.getSubtitle().substring(index));
											}
										}
										booSubtitle = false;
									}else if(booLink){
										// The link text is used with no cut at "?", and only the
										// whitespace after an mp3 or mp4 extension is removed.
										tempURL = myParser.getText();
										tempURL = tempURL.replaceAll(".mp3 ", ".mp3" ).replaceAll(".mp3\n",".mp3" ).replaceAll(".mp3\t", ".mp3");
										tempURL = tempURL.replaceAll(".mp4 ", ".mp4" ).replaceAll(".mp4\n",".mp4" ).replaceAll(".mp4\t", ".mp4");
										if(tempURL.indexOf("https://soundcloud") != -1 ){
											tempURL.replaceAll("https://","http://" );
										}
										fib.setEnclosure_url(tempURL);
										fib.setOriginGuid(tempURL);
										booLink = false;
									}else if(booDuration){
										fib.setDuration(myParser.getText());
										booDuration = false;
									}else if(booPubDate){
										fib.setPubDate(CommonUtil.getInstance().timeConverter(myParser.getText(), thisLocale));
										booPubDate = false;
									}else if(boolDcDate){
										fib.setPubDate(myParser.getText());
										boolDcDate = false;
									}else if(booldesc){
										booldesc = false;
									}
								}
								break;

							case XmlPullParser.END_TAG:
								endTag = myParser.getName();// 엘리먼트 이름 얻어오기
								if (endTag.compareTo("item") == 0) {
									fib =  inSdcardFileFinder(fib);
									
									fib.setVideoYM(bean.getVideoYM());
									fib.setPdocastTitle(bean.getTitle());
									// The play percentage is computed before the image address is
									// set, which has no effect on either value.
									fib.setPlayPercentage(CommonUtil.getInstance().getCurrentTimeForEachPodcastEpisode(DbManager.withDB(context),fib.getPdocastTitle(),fib.getTitle(), fib.getDuration(), fib.getPlayflag()));
									fib.setMainImgAddr(bean.getImgAddr());
									fileList.add(fib);
								}break;

							default:
								break;
						}
						parserEvent = myParser.next();
					}
				}else{
					return;
				}
			}else{
				return;
			}
		}catch (Exception e) {
			// 오류가 나도 그때까지 읽은 목록은 그대로 쓴다
		}finally{
			try {
				if(cursor != null){
					cursor.close();
				}
				if(output != null){
					output.close();
				}
				if(output !=null){
					input.close();
				}
			} catch (IOException e) {
			}
		}
		checkNonListedFiles();
	}


	/**
	 * 기기에 이미 받은 파일이 있으면 주소를 로컬 경로로 바꾸고 inFile을 1로 표시한다.
	 */
	protected FileInfoBean inSdcardFileFinder(FileInfoBean fib) {

		// extension is taken from the last "." of the whole address, so an address with no dot
		// gives start 0 and the whole address after a leading ".".
		extensionStart = fib.getEnclosure_url().lastIndexOf(".")+1;
		extension ="."+fib.getEnclosure_url().substring(extensionStart);
		localFileName = fib.getTitle();
		enclosureUrl = fib.getEnclosure_url();
		// urlFileName is the part after the last "/", for example ep12.m4a.
		charIndex  = fib.getEnclosure_url().lastIndexOf("/")+1;
		urlFileName  = enclosureUrl.substring(charIndex);

		charIndex  = urlFileName.lastIndexOf(".");
		// The local name is the title plus ".mp3" when the url file name has no dot, plus ".epub"
		// for epub, otherwise plus four characters starting at the dot. ep12.m4a has its dot at 4,
		// so substring(4,8) gives ".m4a" and the name becomes Title.m4a. Fewer than three
		// characters after the dot makes substring throw, which the calling routine's catch turns
		// into the end of parsing.
		if(charIndex  == -1){
			localFileName = fib.getTitle()+ ".mp3";
		}else if(extension.equalsIgnoreCase(".epub")){
			localFileName = fib.getTitle()+ ".epub";
		} else{
			localFileName = fib.getTitle()+ urlFileName.substring(charIndex, charIndex+4);
		}

		// The expected path is media_dir + podcast title + "/" + a name built by a type-specific
		// CommonUtil reducer. Types 4 and 7 use stringReducerFor4 with the url name minus its
		// extension.
		if(bean.getVideoYM() == 4 || bean.getVideoYM() == 7){
			if(CommonUtil.getInstance().checkMediaFile(ReadPropertyFile.getInstance(context).getProperty("media_dir")+bean.getTitle()+slash+CommonUtil.getInstance().stringReducerFor4(bean.getTitle(), urlFileName.replace(extension, ""), localFileName, extension))){
				fib.setEnclosure_url(ReadPropertyFile.getInstance(context).getProperty("media_dir")+bean.getTitle()+slash+CommonUtil.getInstance().stringReducerFor4(bean.getTitle(), urlFileName.replace(extension, ""), localFileName, extension));
				// A match replaces the enclosure with the local path, marks inFile as 1 and counts
				// the file in filecounter.
				fib.setInFile(1);
				filecounter++;
			}
		}else if(bean.getVideoYM() == 8 || bean.getVideoYM() == 9){
			// Types 8 and 9 build the name from the episode's pubDate with a fixed ".mp3" ending,
			// not from the url.
			if(CommonUtil.getInstance().checkMediaFile(ReadPropertyFile.getInstance(context).getProperty("media_dir")+bean.getTitle()+slash+CommonUtil.getInstance().stringReducerFor8and9(bean.getTitle(), fib.getPubDate(), ".mp3"))){
				fib.setEnclosure_url(ReadPropertyFile.getInstance(context).getProperty("media_dir")+bean.getTitle()+slash+CommonUtil.getInstance().stringReducerFor8and9(bean.getTitle(), fib.getPubDate(), ".mp3"));
				fib.setInFile(1);
				filecounter++;
			}
		}else if(CommonUtil.getInstance().checkMediaFile(ReadPropertyFile.getInstance(context).getProperty("media_dir")+bean.getTitle()+slash+CommonUtil.getInstance().stringReducerForElse(bean.getTitle(), urlFileName.replace(extension, ""), localFileName, extension))){
			fib.setEnclosure_url(ReadPropertyFile.getInstance(context).getProperty("media_dir")+bean.getTitle()+slash+CommonUtil.getInstance().stringReducerForElse(bean.getTitle(), urlFileName.replace(extension, ""), localFileName, extension));
			fib.setInFile(1);
			filecounter++;
		}
		return fib;
	}

	/**
	 * Appends an entry for each file in the podcast's media folder that matched no parsed item.
	 * The entry is titled by the file name, marked inFile 1, and given messageForUnknownFiles as
	 * its subtitle. Any exception, including a null fileList or listFiles result, is caught and
	 * leaves the list as it stood.
	 */
	private void checkNonListedFiles(){
		try{
			File path = new File(ReadPropertyFile.getInstance(context).getProperty("media_dir")+bean.getTitle()+slash);  // 절대 경로
			if (path.exists()) {
				File[] files = path.listFiles();
				int fileCount = files.length;
				// Equal counts are taken to mean every file matched an item, so the scan is
				// skipped. For example, 3 files with filecounter 2 leads to the scan, and the one
				// unmatched file is appended.
				if(filecounter == fileCount ){
				}else{
					for (int i = 0; files.length > i; i++) {
						int j = 0;
						// Files whose path ends in ".tmp" are never listed.
						if(!".tmp".equals(files[i].getPath().substring(("" + files[i]).length()-4, ("" + files[i]).length()))){
							// 목록에 없는 파일은 별도 항목으로 추가한다
							while(fileList.size() > j &&  (fileList.get(j).getInFile() !=1  || !files[i].getPath().equals(fileList.get(j).getEnclosure_url()))){
								j++;
							}
							if(fileList.size() == j){
								FileInfoBean newbean = new FileInfoBean();
								String temp = ""+files[i];
								newbean.setEnclosure_url(temp);
								newbean.setOriginGuid(temp);
								// The title is the text after the last "/", that is, the bare file
								// name.
								temp =  temp.substring(temp.lastIndexOf("/")+1, temp.length());
								newbean.setInFile(1);
								newbean.setTitle(temp);
								newbean.setVideoYM(bean.getVideoYM());
								newbean.setPdocastTitle(bean.getTitle());
								newbean.setSubtitle( messageForUnknownFiles);
								// The entries are appended after the feed items, so getList
								// ordering decides where they end up.
								fileList.add(newbean);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}


	}
	/**
	 * Locale used by timeConverter for pubDate text; it is assigned in the constructor before any
	 * parse routine runs.
	 */
	private Locale thisLocale;
}

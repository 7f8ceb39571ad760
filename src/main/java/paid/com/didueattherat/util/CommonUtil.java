/*
 * Gathers app-wide helpers for a podcast player behind one lazily created object from getInstance.
 * Settings live as name/value rows in the SQLite PROPERTY table: propertyStarter seeds default
 * rows, creating the table on an SQLiteException, and the checkers, propertyGetter, setProperty
 * and getProperty read or write single rows. A RADIOLIST table holds podcast titles by category,
 * and checkAndUpdateYearWeekInDB clears it whenever the stored year_week value differs from the
 * current week. Other helpers fetch, scale, round and save remote images, clean strings for file
 * names, format times, dates and sizes, and build small UI pieces. Download queues, the current
 * episode and similar state sit in static fields read and written through instance accessors.
 */
package paid.com.didueattherat.util;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.lib.base.util.UCalendar;
import paid.com.didueattherat.properties.ReadPropertyFile;

/**
 * The constructor is private and only getInstance creates an object, so the instance fields below
 * (image loader, options, duckIcon, countyCD) exist once, while the static fields are shared
 * anyway.
 */
public class CommonUtil {

	/**
	 * CONTINUE_TITLE is the PROPERTY key that propertyStarter seeds with CONTINUE_NONE; these are
	 * public non-final statics, so propertyStarter uses whatever they hold at call time.
	 */
	public static String CONTINUE_TITLE = "continuePlay";
	public static String CONTINUE_NONE = "none";
	public static String CONTINUE_UP = "up";
	public static String CONTINUE_DOWN = "down";
	public static String CONTINUE_UP_FILE = "upfile";
	public static String CONTINUE_DOWN_FILE = "downfile";
	
	
	/**
	 * Static state reached through the instance getters and setters below; each setter overwrites
	 * a value shared by every caller. screenNO starts at 5.
	 */
	private static int screenNO = 5;
	private static List<FileInfoBean> fileInfoList = new ArrayList<FileInfoBean>();
	private static Map<String, FileInfoBean> downloadQueueMap = new HashMap<String, FileInfoBean>();
	private static Map<String, FileInfoBean> downloadedMap = new HashMap<String, FileInfoBean>();
	private static String downProcess = "";
	private static String podcast_episode = "";
	private static String podcastAddr = "";
	private static UnRegesteredPodcastBean beanstatic = null;
	private static boolean submintYN = false;
	/**
	 * Scratch values written by timeCaculator on each call, so after a call they hold that call's
	 * parts; timeSeparator is only read there.
	 */
	static String hour = "00";
	static String min = "00";
	static String sec = "00";
	static String timeSeparator = ":";
	static int hours = 0, minutes = 0, seconds = 0, postion = 0;

	/**
	 * Base address for iTunes requests; the ITUNES_* paths below differ only in their genre
	 * segment (ITUNES_ALL has none), each with limit=200, explicit=true and XML output.
	 */
	public String ITUNES_HTTP = "https://itunes.apple.com/";

	public String ITUNES_ALL = "/rss/toppodcasts/limit=200/explicit=true/xml";
	public String ITUNES_ART = "/rss/toppodcasts/limit=200/genre=1301/explicit=true/xml";
	public String ITUNES_BUSSNESS = "/rss/toppodcasts/limit=200/genre=1321/explicit=true/xml";
	public String ITUNES_COMEDY = "/rss/toppodcasts/limit=200/genre=1303/explicit=true/xml";
	public String ITUNES_EDUCATION = "/rss/toppodcasts/limit=200/genre=1304/explicit=true/xml";
	public String ITUNES_GAME = "/rss/toppodcasts/limit=200/genre=1323/explicit=true/xml";
	public String ITUNES_GORVERNMENT = "/rss/toppodcasts/limit=200/genre=1325/explicit=true/xml";
	public String ITUNES_HEALTH = "/rss/toppodcasts/limit=200/genre=1307/explicit=true/xml";
	public String ITUNES_KIDS = "/rss/toppodcasts/limit=200/genre=1305/explicit=true/xml";
	public String ITUNES_MUSIC = "/rss/toppodcasts/limit=200/genre=1310/explicit=true/xml";
	public String ITUNES_NEWS = "/rss/toppodcasts/limit=200/genre=1311/explicit=true/xml";
	public String ITUNES_RELIGION = "/rss/toppodcasts/limit=200/genre=1314/explicit=true/xml";
	public String ITUNES_SCIENCE = "/rss/toppodcasts/limit=200/genre=1315/explicit=true/xml";
	public String ITUNES_SOCIETY = "/rss/toppodcasts/limit=200/genre=1324/explicit=true/xml";
	public String ITUNES_SPORTS = "/rss/toppodcasts/limit=200/genre=1316/explicit=true/xml";
	public String ITUNES_TV = "/rss/toppodcasts/limit=200/genre=1309/explicit=true/xml";
	public String ITUNES_TECH = "/rss/toppodcasts/limit=200/genre=1318/explicit=true/xml";
	
	/**
	 * Shared Universal Image Loader and its display options: the same placeholder drawable is
	 * shown while loading, for empty URIs and on failure, images are scaled exactly to the target
	 * size, and results are cached in memory and on disk.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.rss_podcasta)
			.showImageForEmptyUri(R.drawable.rss_podcasta)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageOnFail(R.drawable.rss_podcasta).cacheInMemory()
			.cacheOnDisc().build();
	public boolean breaker = false;
	public Map<String, Integer> podcastTileImgChecker = null;

	public String getPodcastAddr() {
		return podcastAddr;
	}

	public void setPodcastAddr(String podcastAddr) {
		// Assigns the static field through this, so the value is shared with every other reader of
		// podcastAddr.
		this.podcastAddr = podcastAddr;
	}

	public UnRegesteredPodcastBean getBeanstatic() {
		return beanstatic;
	}

	public void setBeanstatic(UnRegesteredPodcastBean beanstatic) {
		this.beanstatic = beanstatic;
	}

	public boolean isSubmintYN() {
		return submintYN;
	}

	public void setSubmintYN(boolean submintYN) {
		this.submintYN = submintYN;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes are seen by every other caller.
	 */
	public List<FileInfoBean> getDownloadQueue() {
		return fileInfoList;
	}

	public void setDownloadQueue(List<FileInfoBean> downloadQueue) {
		// Replaces the shared list object itself; callers still holding the list from an earlier
		// getDownloadQueue keep the old one.
		this.fileInfoList = downloadQueue;
	}

	public Map<String, FileInfoBean> getDownloadQueueMap() {
		return downloadQueueMap;
	}

	public void setDownloadQueueMap(Map<String, FileInfoBean> downloadQueueMap) {
		this.downloadQueueMap = downloadQueueMap;
	}

	public Map<String, FileInfoBean> getDownloadedMap() {
		return downloadedMap;
	}

	public void setDownloadedMap(Map<String, FileInfoBean> dMap) {
		this.downloadedMap = dMap;
	}

	public String getDownProcess() {
		return downProcess;
	}

	public void setDownProcess(String down) {
		this.downProcess = down;
	}

	public String getPodcast_episode() {
		return podcast_episode;
	}

	public void setPodcast_episode(String podcast_episode) {
		this.podcast_episode = podcast_episode;
	}

	public int getScreenNO() {
		return screenNO;
	}

	public void setScreenNO(int screen) {
		this.screenNO = screen;
	}

	/**
	 * Each key is inserted only when its row is absent, so existing user values are never
	 * overwritten and the method can run at every start. Every cursor is closed before the next
	 * query. Date defaults come from getDate: versionday is today and last_date is 30 days ahead,
	 * both as yyyyMMdd.
	 */
	public void propertyStarter(SQLiteDatabase db) {
		try {
			Cursor cursor = db
					.rawQuery(
							"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='outter_player'",
							null);

			// getCount below 1 means no row exists for this key, and that is the only case that
			// inserts, so this method adds no duplicate rows.
			if (cursor.getCount() < 1) {
				ContentValues row = new ContentValues();
				row.put("NAME_PROPERTY", "outter_player");
				row.put("VALUE_PROPERTY", "no");
				db.insert("PROPERTY", null, row);
			}
			cursor.close();

			// The key is built from CONTINUE_TITLE, so changing that constant changes which row is
			// checked and seeded.
			cursor = db
					.rawQuery(
							"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='"
									+ CONTINUE_TITLE + "'",
							null);
			if (cursor.getCount() < 1) {
				ContentValues row = new ContentValues();
				row.put("NAME_PROPERTY", CONTINUE_TITLE);
				row.put("VALUE_PROPERTY", CONTINUE_NONE);
				db.insert("PROPERTY", null, row);
			}
			cursor.close();

			// prechecker
			cursor = db
					.rawQuery(
							"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='prechecker'",
							null);
			if (cursor.getCount() < 1) {
				ContentValues row = new ContentValues();
				row.put("NAME_PROPERTY", "prechecker");
				row.put("VALUE_PROPERTY", "yes");
				db.insert("PROPERTY", null, row);
			}
			cursor.close();
			
			// autoDownload
			cursor = db
					.rawQuery(
							"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='autoDownload'",
							null);
			if (cursor.getCount() < 1) {
				ContentValues row = new ContentValues();
				row.put("NAME_PROPERTY", "autoDownload");
				row.put("VALUE_PROPERTY", "no");
				db.insert("PROPERTY", null, row);
			}
			cursor.close();
			// autoDownload ed 
			
			// autoDownload_cnt
			cursor = db
					.rawQuery(
							"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='autoDownload_cnt'",
							null);
			if (cursor.getCount() < 1) {
				ContentValues row = new ContentValues();
				row.put("NAME_PROPERTY", "autoDownload_cnt");
				row.put("VALUE_PROPERTY", "1");
				db.insert("PROPERTY", null, row);
			}
			cursor.close();
			// autoDownload_cnt ed
			
			// fixedversionchecker
			cursor = db
					.rawQuery(
							"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='fixedversion'",
							null);
			if (cursor.getCount() < 1) {
				ContentValues row = new ContentValues();
				row.put("NAME_PROPERTY", "fixedversion");
				row.put("VALUE_PROPERTY", "0");
				db.insert("PROPERTY", null, row);
			}
			cursor.close();
			// fixedversionchecker ed
			
			// versionday
			cursor = db
					.rawQuery(
							"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='versionday'",
							null);
			if (cursor.getCount() < 1) {
				ContentValues row = new ContentValues();
				row.put("NAME_PROPERTY", "versionday");
				row.put("VALUE_PROPERTY", getInstance().getDate(0));
				db.insert("PROPERTY", null, row);
			}
			cursor.close();
			// versionday ed
			
			// downloadonlyinwifi
			cursor = db
					.rawQuery(
							"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='downloadonlyinwifi'",
							null);
			if (cursor.getCount() < 1) {
				ContentValues row = new ContentValues();
				row.put("NAME_PROPERTY", "downloadonlyinwifi");
				row.put("VALUE_PROPERTY", "no");
				db.insert("PROPERTY", null, row);
            }
			cursor.close();
			// downloadonlyinwifi ed

			// prechecker_sound
			cursor = db.rawQuery(
					"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='prechecker_sound'",
					null);
			if (cursor.getCount() < 1) {
				ContentValues row = new ContentValues();
				row.put("NAME_PROPERTY", "prechecker_sound");
				row.put("VALUE_PROPERTY", "no");
				db.insert("PROPERTY", null, row);
			}
			cursor.close();
			// prechecker_vibr
			cursor = db
					.rawQuery(
							"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='prechecker_vibr'",
							null);
			if (cursor.getCount() < 1) {
				ContentValues row = new ContentValues();
				row.put("NAME_PROPERTY", "prechecker_vibr");
				row.put("VALUE_PROPERTY", "no");
				db.insert("PROPERTY", null, row);
			}
			cursor.close();
			// last_date
			cursor = db
					.rawQuery(
							"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='last_date'",
							null);
			if (cursor.getCount() < 1) {
				ContentValues row = new ContentValues();
				row.put("NAME_PROPERTY", "last_date");
				row.put("VALUE_PROPERTY", getInstance().getDate(30));
				db.insert("PROPERTY", null, row);
			}
			cursor.close();
			// year_week
			cursor = db
					.rawQuery(
							"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='year_week'",
							null);
			if (cursor.getCount() < 1) {
				ContentValues row = new ContentValues();
				row.put("NAME_PROPERTY", "year_week");
				row.put("VALUE_PROPERTY", "-1");
				db.insert("PROPERTY", null, row);
			}
			cursor.close();

		} catch (SQLiteException e) {
			// An SQLiteException, such as a missing PROPERTY table, leads to creating the
			// two-column table and then running the whole seeding again from the start.
			db.execSQL("CREATE TABLE PROPERTY "
					+ "(NAME_PROPERTY TEXT, VALUE_PROPERTY TEXT);");
			propertyStarter(db);
		}
	}

	/**
	 * Stores the same code under both contry_code and list_contry_code, each only if that key is
	 * absent, so a later call with a different code leaves stored values unchanged. There is no
	 * exception handler, so PROPERTY must already exist, for example after propertyStarter.
	 */
	public void contryCodeSetter(SQLiteDatabase db, String code) {
		Cursor cursor = db
				.rawQuery(
						"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='contry_code'",
						null);
		if (cursor.getCount() < 1) {
			ContentValues row = new ContentValues();
			row.put("NAME_PROPERTY", "contry_code");
			row.put("VALUE_PROPERTY", code);
			db.insert("PROPERTY", null, row);
		}
		cursor.close();

		cursor = db
				.rawQuery(
						"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='list_contry_code'",
						null);
		if (cursor.getCount() < 1) {
			ContentValues row = new ContentValues();
			row.put("NAME_PROPERTY", "list_contry_code");
			row.put("VALUE_PROPERTY", code);
			db.insert("PROPERTY", null, row);
		}
		cursor.close();
	}

	/****** outter Player Checker ******/
	public String outterPlayerChecker(SQLiteDatabase db) {
		String returnValue = null;
		Cursor cursor = db
				.rawQuery(
						"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'outter_player'",
						null);
		// Falls back to "no" without inserting a row, unlike offlineModeChecker, which writes its
		// default.
		if (cursor.getCount() >= 1) {
			cursor.moveToNext();
			returnValue = cursor.getString(0);
		} else
			returnValue = "no";
		cursor.close();
		return returnValue;
	}

	/****** preChecker Checker ******/
	public String preChecker(SQLiteDatabase db) {
		String returnValue = null;
		Cursor cursor = db
				.rawQuery(
						"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'prechecker'",
						null);
		// Same pattern with the default "yes", again without writing it.
		if (cursor.getCount() >= 1) {
			cursor.moveToNext();
			returnValue = cursor.getString(0);
		} else
			returnValue = "yes";
		cursor.close();
		return returnValue;
	}
	
	/****** offlineModeChecker Checker ******/
	public String offlineModeChecker(SQLiteDatabase db) {
		String returnValue = null;
		Cursor cursor = db
				.rawQuery(
						"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'offlineModeChecker'",
						null);
		if (cursor.getCount() >= 1) {
			cursor.moveToNext();
			returnValue = cursor.getString(0);
		} else{
			// A missing key is written with "no" here, so later reads find the row.
			ContentValues row = new ContentValues();
			row.put("NAME_PROPERTY", "offlineModeChecker");
			row.put("VALUE_PROPERTY", "no");
			db.insert("PROPERTY", null, row);
			returnValue = "no";
		}
			
		cursor.close();
		return returnValue;
	}

	/****** Property Checker ******/
	public String propertyGetter(SQLiteDatabase db, String property) {
		// Uses a bound parameter; a missing key returns the marker "??", which getCountryListCode
		// treats as unset.
		String returnValue = null;
		Cursor cursor = db.rawQuery(
				"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = ?",
				new String[] { String.valueOf(property) });
		if (cursor.getCount() >= 1) {
			cursor.moveToNext();
			returnValue = cursor.getString(0);
		} else
			returnValue = "??";
		cursor.close();
		return returnValue;
	}
	
	/**
	 * Gets the database from DbManager.withDB and delegates to the SQLiteDatabase overload.
	 */
	public String propertyGetter(Context pCon, String property) {
		return propertyGetter(DbManager.withDB(pCon), property);
	}

	/****** Time Caculator   duration ******/
	public String timeCaculator(int full) {		
		// Turns milliseconds into zero-padded HH:MM:SS. Example: 3,725,000 ms gives postion 3725,
		// minutes 62 and seconds 5; since minutes reach 60, hours becomes 1 and minutes 2, giving
		// "01:02:05". Hours have no cap, so 100 hours prints "100:00:00".
		postion = full / 1000;
		hours = 0;
		minutes = postion / 60;
		seconds = postion % 60;

		if (minutes >= 60) {
			hours = minutes / 60;
			minutes = minutes % 60;
		}

		// hour and min carry their trailing separator while sec does not, so simple concatenation
		// yields the full text.
		if (hours == 0)
			hour = "00:";
		else if (hours < 10)
			hour = "0" + hours + timeSeparator;
		else
			hour = hours + timeSeparator;

		if (minutes == 0)
			min = "00:";
		else if (minutes < 10)
			min = "0" + minutes + timeSeparator;
		else
			min = minutes + timeSeparator;

		if (seconds == 0)
			sec = "00";
		else if (seconds < 10)
			sec = "0" + seconds;
		else
			sec = seconds + "";
		return hour + min + sec;
	}

	/**********************************************/
	/*** Get remote bitmap ***/
	public Bitmap getRemoteImage(String surl) {
		// Downloads and decodes the full image, then caps the width at 200 px, keeping the aspect
		// ratio: an 800x600 image gets scale 0.25 and becomes 200x150. Undecodable data makes
		// decodeStream return null; any exception is printed and also yields null.
		Bitmap bm = null;
		try {
			URL url = new URL(surl);
			URLConnection conn = url.openConnection();
			conn.connect();
			BufferedInputStream bis = new BufferedInputStream(
					conn.getInputStream());
			
			bm = BitmapFactory.decodeStream(bis);
			// width 가 크면 비율을 유지하며 줄이자
			if(bm != null && bm.getWidth() > 200){
				double scale = 200 / (new Double( bm.getWidth() ).doubleValue());
				bm = Bitmap.createScaledBitmap(bm, 200 , (int) (scale*bm.getHeight()), true);
			}
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
			bm = null;
		}

		return bm;
	}

	/**********************************************/
	/*** Get remote bitmap (sampled) ***/
	public Bitmap getRemoteImage2(String surl) {
		// inSampleSize 4 decodes at a quarter of each dimension before the 150 px width cap:
		// 1200x900 decodes to 300x225, then scale 0.5 gives 150x112, because the int cast
		// truncates 112.5.
		Bitmap bm = null;
		try {
			URL url = new URL(surl);
			URLConnection conn = url.openConnection();
			conn.connect();
			BufferedInputStream bis = new BufferedInputStream(
					conn.getInputStream());

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			bm = BitmapFactory.decodeStream(bis, null, options);
			
			// width 가 크면 비율을 유지하며 줄이자
			if(bm != null && bm.getWidth() > 150){
				double scale = 150 / (new Double( bm.getWidth() ).doubleValue());
				bm = Bitmap.createScaledBitmap(bm, 150 , (int) (scale*bm.getHeight()), true);
			}
			
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
			bm = null;
		}
		return bm;
	}

	/**********************************************/
	/*** Get remote bitmap (sampled, small) ***/
	public Bitmap getRemoteImage3(String surl) {
		// Same as getRemoteImage2 with a 50 px width cap, and exceptions return null without being
		// printed. A 400x300 source samples to 100x75 and is scaled to 50x37.
		Bitmap bm = null;
		try {
			URL url = new URL(surl);
			URLConnection conn = url.openConnection();
			conn.connect();
			BufferedInputStream bis = new BufferedInputStream(
					conn.getInputStream());

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			bm = BitmapFactory.decodeStream(bis, null, options);
			
			// width 가 크면 비율을 유지하며 줄이자
			if(bm != null && bm.getWidth() > 50){
				double scale = 50 / (new Double( bm.getWidth() ).doubleValue());
				bm = Bitmap.createScaledBitmap(bm, 50 , (int) (scale*bm.getHeight()), true);
			}
			
			bis.close();
		} catch (Exception e) {
			bm = null;
		}
		return bm;
	}

	/**********************************************/
	/*** Get rounded corner bitmap ***/
	public Bitmap getRoundedCornerBitmap(Bitmap orgBMP) {
		// A null input returns null before anything is allocated.
		if (orgBMP == null)
			return null;
		Bitmap bitmap = null;
		try {
			// ARGB_8888 gives the output an alpha channel, so the cut corners can stay
			// transparent.
			bitmap = Bitmap.createBitmap(orgBMP.getWidth(), orgBMP.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, orgBMP.getWidth(), orgBMP.getHeight());
			RectF rectf = new RectF(rect);
			paint.setAntiAlias(true);
			// Clears the canvas to fully transparent, then draws an opaque rounded rectangle with
			// a 12 px corner radius as a mask; its grey colour matters only for its full alpha.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectf, 12, 12, paint);
			// SRC_IN keeps source pixels only where the mask is opaque, so the image shows inside
			// the rounded rectangle and the corners stay clear.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(orgBMP, rect, rect, paint);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**********************************************/
	/*** 비트맵을 PNG 파일로 저장 ***/
	public void saveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
		// Nothing is created or written when bitmap is null. createNewFile does not create missing
		// parent directories, so an absent directory ends in a printed exception.
		File fileCacheItem = new File(strFilePath);

		if (bitmap != null) {

			OutputStream out = null;
			try {
				fileCacheItem.createNewFile();
				out = new FileOutputStream(fileCacheItem);
				// PNG is lossless, so the quality value 100 is ignored by the encoder.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the file even when compress throws.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** 파일이름에 쓸수없는 단어들을 정리해 주는 Method  **/
	public String stringRemover(String word) {
		// Null and empty both return an empty string. The brackets in "[|]", "[*]" and "[?]" make
		// replaceAll treat those regex metacharacters literally. Example: What's "New"? A/B: 1 & 2
		// becomes What^s New AB_ 1 and 2.
		if(word == null || word.equals("")) return "";
		return word.replaceAll("'", "^")
				.replaceAll("[|]", "-")
				.replaceAll("&", "and")
				.replaceAll("[*]", "@")
				.replaceAll("\"", "")
				.replaceAll("[?]", "")
				.replaceAll("[<]", "[")
				.replaceAll("[>]", "]")
				.replaceAll(":", "_")
				.replaceAll("/", "")
				.replaceAll("\n", "").trim();
	}
	
	/** 마지막 " - " 뒤를 잘라내고 파일이름에 쓸수없는 단어들을 정리해 주는 Method  **/
	public String stringRemoverForiTunes(String word) {
		if(word == null || word.equals("")) return "";
		// lastIndexOf cuts only at the final separator, so "A - B - C" keeps "A - B" before
		// cleaning.
		int index = word.lastIndexOf(" - ");
		if(index == -1){
			return stringRemover(word);
		}
		
		return stringRemover(word.substring(0, index));
	}

	/*** 리스트 XML 주소 ***/
	public String getAddressForList(String countryCD) {
		return "http://podcast-lists.example//podcast/podcast_"
				+ countryCD + ".xml";
	}
	
	
	/*** 고정 메뉴 XML 주소 ***/
	public String getAddressFixedList(String countryCD) {
		return "http://podcast-lists.example/podcast/_fixed_menu_"
				+ countryCD + ".xml";
	}

	/** duck icon **/
	private int duckIcon = 0;

	public int duckIconGetter() {
		if (duckIcon == 0) {
			return R.drawable.downloading;
		} else
			return duckIcon;
	}

	public void duckIconSetter(int duckIcon) {
		this.duckIcon = duckIcon;
	}
	
	
	/** podcast_title, c_title, file_name, end_file 을 조합한다. 120 글자가 넘으면 다른 조합으로 바꾼다. **/
	public String stringReducerFor4(String podcast_title, String c_title, String file_name, String end_file){		
		// Tries the combinations in order while the result is over 120 characters. If c_title plus
		// end_file is still over 120, that value is returned as is. Otherwise podcast_title plus
		// file_name is taken and replaced by file_name only when it is 120 or less.
		String name = podcast_title+"_"+c_title+"_"+file_name;		
		if(name.length() > 120)	{
			name = c_title+"_"+file_name;
			if(name.length() > 120)	{
				name = podcast_title+"_"+c_title + end_file;
				if(name.length() > 120)	{
					name = c_title + end_file;
					if(name.length() <= 120)	{
						name = podcast_title+file_name;
						if(name.length() <= 120)	{
							name = file_name;
						}
					}
				}				
			}
		}

		return name;
	}
	
	/** date, end_file 합쳐서 때리기.  (tag=8, 9인 경우)**/
	public String stringReducerFor8and9(String podcast_title, String pubDate, String end_file){
		// Only pubDate is cleaned; a cleaned date longer than 150 characters keeps its first 148.
		// The title and end_file go in unchanged, joined with underscores.
		String cleanDate = stringRemover(pubDate);
		if(cleanDate.length() > 150) cleanDate = cleanDate.substring(0, 148);
		return podcast_title+"_"+cleanDate + "_" + end_file;
	}
	
	/** podcast_title, file_name 을 조합한다. 120 글자가 넘으면 더 짧은 조합으로 바꾼다. **/
	public String stringReducerForElse(String podcast_title, String c_title, String file_name, String end_file){		
		// Falls back to file_name alone, then to c_title plus end_file with no separator, which is
		// returned whatever its length.
		String name = podcast_title+"_"+file_name;		
		if(name.length() > 120)	{
			name = file_name;
			if(name.length() > 120)	{
				name = c_title + end_file;
			}
		}

		return name;
	}
	
	public String stringAfterQuestionRevomer(String tempURL){
		if(tempURL != null ){
			// The test uses indexOf but the cut uses lastIndexOf, so "a?b?c" becomes "a?b"; null
			// is returned as is.
			int index = tempURL.indexOf("?");
			if(index != -1){
				tempURL = tempURL.substring(0, tempURL.lastIndexOf("?"));
			}
		}
		return tempURL;
	}

	
	/********** Life Cycle Service List *****************/
	public boolean serviceList(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(100);
		boolean result = false;

		for (int i = 0; i < rs.size(); i++) {
			ActivityManager.RunningServiceInfo rsi = rs
					.get(i);
			// This is true if any running service, among at most 100 listed, belongs to the
			// package named packageName.
			if (rsi.service.getPackageName().equals(packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/***************** ListView Animation ***********/
	public LayoutAnimationController getListAnimationRightToLeft(int animationDelay) {  
		
        // Each list child slides in from one own-width to the right over animationDelay ms while
        // fading in over animationDelay + 50 ms; both run together in one AnimationSet sharing its
        // interpolator. The 0.5f delay staggers each child's start by half the animation length.
        AnimationSet set = new AnimationSet(true);  
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,  
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
        animation.setDuration(animationDelay);
        set.addAnimation(animation);

        animation = new AlphaAnimation(0.0f, 1.0f);  
        animation.setDuration(animationDelay+50);  
        set.addAnimation(animation);  
        LayoutAnimationController controller = new LayoutAnimationController(  
                set, 0.5f);  
        return controller;  
    } 
	
	/** 오늘날짜에 iDay 일을 더한 날짜를 yyyyMMdd 로 뽑아준다. **/
	public String getDate(int iDay) {
		// calendar.add rolls over month and year, so getDate(30) near a month end lands in the
		// next month. MONTH is zero-based, hence the +1, and month and day are padded to two
		// digits: month 3 and day 7 give "0307" after the year.
		Calendar calendar = Calendar.getInstance();
		StringBuffer sbDate = new StringBuffer();

		calendar.add(Calendar.DATE, iDay);
		int nYear = calendar.get(Calendar.YEAR);
		int nMonth = calendar.get(Calendar.MONTH) + 1;
		int nDay = calendar.get(Calendar.DATE);

		sbDate.append(nYear);
		if (nMonth < 10)
			sbDate.append("0");
		sbDate.append(nMonth);
		if (nDay < 10)
			sbDate.append("0");
		sbDate.append(nDay);

		return sbDate.toString();
	}
	
	public boolean fixMenuImgChk(String path, String tail, Context pCon) {
		File f= new File(ReadPropertyFile.getInstance(pCon).getPropertyDIR()+path+"_"+tail+".png");
		return f.exists();
	}
	public boolean fixMenuImgChk_(String path, String tail, Context pCon) {
		File f= new File(ReadPropertyFile.getInstance(pCon).getPropertyDIR()+path+tail);
		return f.exists();
	}
	public boolean checkMediaFile(String path) {		
		File f = new File(path);		
		return f.exists();
	}
	/**********************************************************/
	// Download Image
	public void downloadImage(final String imageUrl, final String iconTailName, final String podcast_title, final Context pCon) {
        // Skips the download when the target file exists. The fetch and save run on a new thread,
        // so the method returns at once and the file appears later, or not at all if the fetch
        // yields null, since saveBitmapToFileCache then writes nothing.
        if (!fixMenuImgChk_(podcast_title, iconTailName, pCon)) {
            final String filePath = ReadPropertyFile.getInstance(pCon).getPropertyDIR() + podcast_title+iconTailName;
            Thread saveThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Bitmap bm = CommonUtil.getInstance().getRemoteImage(imageUrl);
                        CommonUtil.getInstance().saveBitmapToFileCache(bm, filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            saveThread.start();
        }
	}
	
	/******************** Video file mine Checker ********************/
	public boolean videofilenameChecker(String extension){	
		// Expects a bare extension without the dot; the comparison is case-insensitive, so "MP4"
		// matches.
		if(extension.toLowerCase().equals("mp4") || extension.toLowerCase().equals("m4v") || extension.toLowerCase().equals("avi") || extension.toLowerCase().equals("mpge") 
				|| extension.toLowerCase().equals("mkv") || extension.toLowerCase().equals("mov") || extension.toLowerCase().equals("mpg"))
			return true;
		else 
			return false;
	}
	
	private static CommonUtil instance;
	private CommonUtil(){}
	
	/**
	 * synchronized keeps two threads from each creating an object on first use; afterwards every
	 * call returns the same one.
	 */
	public static synchronized CommonUtil getInstance(){
		if(instance==null){
			instance=new CommonUtil();
		}
		return instance;
	}
	
	public String getMemoryStatus(Context pCon){	
		// Measures the file system holding the media_dir property path.
		final String filePath=  ReadPropertyFile.getInstance(pCon).getProperty("media_dir")+"/";
		long availableBytes = 0,totalBytes = 0;
		StatFs stat = new StatFs(filePath);
			long blockSize=0;

		
		// Byte counts are block counts times block size, then formatSize renders each as "free /
		// total".
		blockSize = stat.getBlockSize();
		long availableBlocks = stat.getFreeBlocks();
		availableBytes = availableBlocks * blockSize;
		String availMeg = CommonUtil.getInstance().formatSize(availableBytes);

		long totalBlocks = stat.getBlockCount();
		totalBytes = totalBlocks * blockSize;
		String totMeg = CommonUtil.getInstance().formatSize(totalBytes);
		return availMeg+" / "+totMeg;
	}
	
	private static String formatSize(long size) { 
		
		// Divides by 1024 at most twice, so large sizes stay in MB, then inserts commas every
		// three digits from the right. Example: 5,368,709,120 bytes become 5,242,880 KB, then 5120
		// MB, and commaOffset 1 gives "5,120MB". 500 bytes stay "500" with no suffix. Integer
		// division truncates.
		String suffix = null; 
		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;
			if (size >= 1024) {
				suffix = "MB";
				size /= 1024;
			} 
		} 
		
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size)); 
		int commaOffset = resultBuffer.length() - 3; 
		while (commaOffset > 0) { 
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3; 
		}
		
		if (suffix != null) resultBuffer.append(suffix); 
		return resultBuffer.toString();
	}
	
	
	public boolean androidVerisonKitKatChecker(){		
		// SDK level 19 and above return true.
		if(Build.VERSION.SDK_INT >= 19) return true;		
		else return false;		
	}
	
	/** searching radio name list from RADIOLIST table depends on category_No **/
	public ArrayList<String> radioListFromDB(SQLiteDatabase db, String category) {
		// Titles come back in the order the query yields them; no match gives an empty list, never
		// null.
		ArrayList<String> resultAl = new ArrayList<String>();
		
		String query = "select podtitle from RADIOLIST where category = ?";
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(category) });
		if (cursor.getCount() >= 1)		
			while (cursor.moveToNext()) 
				resultAl.add(cursor.getString(0));
		cursor.close();	
		return resultAl;
	}
	
	
	/** RADIOLIST table 에 데이터가 있는지 리턴해 준다. **/
	public boolean isRadioListInDB(SQLiteDatabase db) {
		boolean returnYN = false;
		
		// count(*) returns a single row, so countStr ends as the row count; any value other than
		// "0" counts as having rows.
		String query = "select count(*) from RADIOLIST;";
		Cursor cursor = db.rawQuery(query,null);
		String countStr = "";
		if (cursor.getCount() >= 1)		
			while (cursor.moveToNext()) 
				countStr = cursor.getString(0);
		cursor.close();
		
		if(!countStr.equals("0")) returnYN = true;
		return returnYN;
	}
	
	/** 라디오 테이블 리스트를 싹 지운다. **/
	public void deleteradioListFromDB(SQLiteDatabase db) {
		// Removes all rows but keeps the table.
		db.execSQL("DELETE from RADIOLIST;");
	}
	
	/** 주가 바뀌었으면 year_week 를 갱신하고 RADIOLIST 를 지운다. **/
	public void checkAndUpdateYearWeekInDB(SQLiteDatabase db){
		// Compares the stored year_week with the current week number from UCalendar. A change
		// updates the row and empties RADIOLIST; a missing row is inserted without clearing
		// anything.
		String nowWeek = UCalendar.with().weekOfYear()+"";
		
		Cursor cursor = db
				.rawQuery(
						"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'year_week'",
						null);
		if (cursor.getCount() >= 1) {
			cursor.moveToNext();
			String returnValue = cursor.getString(0);
			if(!returnValue.equals(nowWeek)) {
				db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = '"+nowWeek+"' where NAME_PROPERTY ='year_week'");
				CommonUtil.getInstance().deleteradioListFromDB(db);
			}
		} else{
			ContentValues row = new ContentValues();
			row.put("NAME_PROPERTY", "year_week");
			row.put("VALUE_PROPERTY", nowWeek);
			db.insert("PROPERTY", null, row);
		}
			
		cursor.close();
	}
	
	/** podcast 이름 리스트를 category 와 함께 RADIOLIST 에 넣어 준다. **/
	public void insertEachPodastName(SQLiteDatabase db, ArrayList<String> al, String categoryType) {		
		// All rows go in one transaction: if an exception is thrown, setTransactionSuccessful is
		// skipped and endTransaction rolls back every insert of this call. db.insert reports a
		// failed row by returning -1 rather than throwing, so such a row does not undo the others.
		try {
			int cnt = al.size();
			db.beginTransaction();
			for (int i = 0; cnt > i; i++) {
				ContentValues row = new ContentValues();
				row.put("podtitle", al.get(i));
				row.put("category", categoryType);
				db.insert("RADIOLIST", null, row);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	public void setProperty(SQLiteDatabase db, String name, String value){
		Cursor cursor = db
				.rawQuery(
						"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = ?",
						new String[] { String.valueOf(name) });
		// Updates the row only when the stored value differs and inserts it when the key is
		// absent, both with bound parameters.
		if (cursor.getCount() >= 1) {
			cursor.moveToNext();
			String returnValue = cursor.getString(0);
			if(!returnValue.equals(value)) 
				db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = ? where NAME_PROPERTY = ?",
						new Object[] { String.valueOf(value), String.valueOf(name) });
		} else{
			ContentValues row = new ContentValues();
			row.put("NAME_PROPERTY", name);
			row.put("VALUE_PROPERTY", value);
			db.insert("PROPERTY", null, row);
		}
			
		cursor.close();
	}
	
	public String getProperty(SQLiteDatabase db, String name){
		String result = "";
		Cursor cursor = db
				.rawQuery(
						"select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = ?",
						new String[] { String.valueOf(name) });
		// Unlike propertyGetter, a missing key is inserted with "FIRST" and that value is
		// returned, so a new key reads "FIRST" on this and later calls until setProperty changes
		// it.
		if (cursor.getCount() >= 1) {
			cursor.moveToNext();
			result = cursor.getString(0);
		} else{
			ContentValues row = new ContentValues();
			row.put("NAME_PROPERTY", name);
			row.put("VALUE_PROPERTY", "FIRST");
			db.insert("PROPERTY", null, row);
			result = "FIRST";
		}
		cursor.close();
		return result;
	}
	
	 /** 오늘 시간을 정리해 준다. **/
	public int getRadioSequenceForNow() {
		// Hour slot within the week from UCalendar: dayOfWeek 3 at hour 14 gives 3*24+14 = 86.
		return UCalendar.with().dayOfWeek()*24 + UCalendar.with().hourOfDay();
	}
	
	
	public void deleteSingleradioPodcastFromDB(SQLiteDatabase db, String title) {
		// Removes every RADIOLIST row whose podtitle matches, in all categories.
		db.execSQL("DELETE from RADIOLIST where podtitle = ?;", new Object[] { String.valueOf(title) });
	}
	
	public float convertDpToPixel(float dp, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the scale against the 160 dpi baseline: at 480 dpi, 10 dp becomes 30
		// px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}
	
	public int dpTopx(Context pCon, int dp){
		Resources r = pCon.getResources();
		// applyDimension scales by the display density and the cast truncates, so 1 dp at density
		// 1.5 gives 1 px.
		int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 
                dp, 
                r.getDisplayMetrics()
        );
		return px;
	}
	
	public float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	/** 월 영어 약자를 숫자로 바꿔준다 **/
	public String monthEngToKor(String month) {
		if (month == null)
			return "";
		// Only the first abbreviation found, tested from Jan to Dec, is replaced, though every
		// occurrence of that one changes: "05 Mar" becomes "05 03". Matching is case-sensitive and
		// also hits inside longer words.
		if (month.indexOf("Jan") != -1)
			month = month.replaceAll("Jan", "01");
		else if (month.indexOf("Feb") != -1)
			month = month.replaceAll("Feb", "02");
		else if (month.indexOf("Mar") != -1)
			month = month.replaceAll("Mar", "03");
		else if (month.indexOf("Apr") != -1)
			month = month.replaceAll("Apr", "04");
		else if (month.indexOf("May") != -1)
			month = month.replaceAll("May", "05");
		else if (month.indexOf("Jun") != -1)
			month = month.replaceAll("Jun", "06");
		else if (month.indexOf("Jul") != -1)
			month = month.replaceAll("Jul", "07");
		else if (month.indexOf("Aug") != -1)
			month = month.replaceAll("Aug", "08");
		else if (month.indexOf("Sep") != -1)
			month = month.replaceAll("Sep", "09");
		else if (month.indexOf("Oct") != -1)
			month = month.replaceAll("Oct", "10");
		else if (month.indexOf("Nov") != -1)
			month = month.replaceAll("Nov", "11");
		else if (month.indexOf("Dec") != -1)
			month = month.replaceAll("Dec", "12");
		return month;
	}
	
	public void showToast(Context pCon, int pMessageID){
		showToast(pCon, pMessageID, Toast.LENGTH_SHORT);
	}
	
	public void showToast(Context pCon, int pMessageID, int pDuration){
    	// The text comes from a string resource; the toast uses the application context and sits
    	// top-centre, 200 px down.
    	Toast t= Toast.makeText(pCon.getApplicationContext(), pCon.getResources().getString(pMessageID), pDuration);
        t.setGravity(Gravity.TOP | Gravity.CENTER, 0, 200);
        t.show();
	}
	
	/** Image 파일명인지 하나씩 체크해 준다. **/
	public boolean isImgAddress(String imgAddr){
		// Only all-lowercase or all-uppercase extensions match, so ".Jpg" returns false.
		if(imgAddr.endsWith(".png") || imgAddr.endsWith(".PNG") || imgAddr.endsWith(".jpg")
				|| imgAddr.endsWith(".JPG") || imgAddr.endsWith(".jpeg") || imgAddr.endsWith(".JPEG"))
			return true;
		return false;
	}
	
	/**
	 * Cached country code kept on the single object; null or empty means it has not been read yet.
	 */
	private String countyCD = null;
	public void reSetCountryListCode() {
		countyCD = null; 
	}
	public String getCountryListCode(Context pCon) {
		// The value is cached after the first read and falls back to "US" when null, empty or not
		// stored ("??"). Call reSetCountryListCode to force a fresh read from PROPERTY.
		if (countyCD == null || countyCD.equals("")){
			countyCD = getInstance().propertyGetter(pCon, "list_contry_code");			
			if (countyCD == null || countyCD.equals("") || countyCD.equals("??"))
				countyCD = "US";
			return countyCD;
		} else {
			return countyCD;
		}

	}
	
	public Intent getVideoIntent(String fileUrl){
		// fileUrl is treated as a local path and wrapped in a file Uri, with the MIME type taken
		// from its extension.
		Intent videoIntent = new Intent(Intent.ACTION_VIEW);
		videoIntent.setDataAndType(Uri.fromFile(new File(fileUrl)), getMimeType(fileUrl));
		return videoIntent;
	}
	
	private String getMimeType(String url) {
	    String type = null;
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    if (extension != null) {
	        MimeTypeMap mime = MimeTypeMap.getSingleton();
	        type = mime.getMimeTypeFromExtension(extension);
	        if (TextUtils.isEmpty(type)){
	            // no MIME type was found for this file. Use a wildcard...
	            type = "video/*";
	        }
	    }
	    return type;
	}
	
	public void animationDrawable(View... aniViews) {
		for(View tempView : aniViews){
			// Each view's background must be an AnimationDrawable, or the cast throws. The start
			// is posted to the view's message queue, so it runs after the current work rather than
			// inside it.
			final AnimationDrawable animation = (AnimationDrawable) tempView.getBackground();
			tempView.post(new Runnable() {
				public void run() {
					animation.start();
				}
			});
		}
	}

	public String replaceForItunesResult(String genres) {
		// Strips brackets, quotes, the listed sub-genre words and commas, leaving the words not
		// listed. Order matters: "Other Games" is removed before "Other", which would otherwise
		// leave " Games". Example: ["Comedy","Podcasts"] becomes Comedy,Podcasts, then Comedy, and
		// finally Comedy. Spaces around removed parts are kept.
		return genres
			.replaceAll("\\[", "")
			.replaceAll("\\]", "")
			.replaceAll("\"", "")
			.replaceAll("Podcasts", "")
			.replaceAll("Christianity", "")
			.replaceAll("History", "")
			.replaceAll("Business News", "")
			.replaceAll("Gadgets", "")
			.replaceAll("Investing", "")
			.replaceAll("Local", "")
			.replaceAll("Other Games", "")
			.replaceAll("Philosophy", "")
			.replaceAll("Tech News", "")
			.replaceAll("Training", "")
			.replaceAll("Non-Profit", "")
			.replaceAll("Self-Help", "")
			.replaceAll("Islam", "")
			.replaceAll("Careers", "")
			.replaceAll("Food", "")
			.replaceAll("Buddhism", "")
			.replaceAll("Fashion & Beauty", "")
			.replaceAll("Literature", "")
			.replaceAll("Other", "")
			.replaceAll("Personal Journals", "")
			.replaceAll("Places & Travel", "")
			.replaceAll("Islam", "")
			.replaceAll("Language Courses", "")
			.replaceAll("Higher Education", "")
			.replaceAll("Professional", "")
			.replaceAll("Management & Marketing", "")
			.replaceAll("Video Games", "")
			.replaceAll("Language Courses", "")
			.replaceAll("Visual Arts", "")
			.replaceAll("Spirituality", "")
			.replaceAll("Natural Sciences", "")
			.replaceAll("Podcasting", "")
			.replaceAll("Software How-To", "")
			.replaceAll("K-12", "")
			.replaceAll("Performing Arts", "")
			.replaceAll("Amateur", "")
			.replaceAll("Educational Technology", "")
			.replaceAll("Sexuality", "")
			.replaceAll("Design", "")
			.replaceAll("Fitness & Nutrition", "")
			.replaceAll("College & High School", "")
			.replaceAll("Alternative Health", "")
			.replaceAll("Outdoor", "")
			.replaceAll("Regional", "")
			.replaceAll("Medicine", "")
			.replaceAll("Judaism", "")
			.replaceAll("Aviation", "")
			.replaceAll("Automotive", "")
			.replaceAll("Hobbies", "")
			.replaceAll("National", "")
			.replaceAll("Shopping", "")
			.replaceAll("Social Sciences", "")
			.replaceAll("Hinduism", "")
			.replaceAll(",", "");
	}
	
	public String getCurrentTimeForEachPodcastEpisode(SQLiteDatabase db, String podtitle, String filetitle, String durationHHmmss, String playflag) {

		// onePer is one percent of the duration in ms. Example: "00:50:00" gives 3,000,000 ms and
		// onePer 30,000, so a stored timer of 1,500,000 yields "50%". A stored 0 reports 100% when
		// playflag is "Y", otherwise 0%. A duration under 100 ms or one that cannot be parsed
		// makes onePer 0; the division then throws and the catch gives 0%.
		int onePer = (int) (converHHMMSSTotMileSec(durationHHmmss) / 100);
		int currentPer=0;
		Cursor cursor = db.rawQuery("select timer from TIMER where filetitle = ? and  podtitle = ?",
				new String[] { String.valueOf(filetitle), String.valueOf(podtitle) });
		if (cursor.getCount() >= 1) {			
			cursor.moveToNext();
			String timer = cursor.getString(0);
			try {
				int current = Integer.valueOf(timer);
				if(current == 0) 
					if(playflag.equals("Y"))
						currentPer=100;
					else
						currentPer = current / onePer;
				else
					currentPer = current / onePer;
			} catch (Exception e) {
				e.printStackTrace();
				currentPer = 0;
			}
		} else {			
			currentPer=0;
		}
		cursor.close();
		return currentPer+"%";
	}
	
	private long converHHMMSSTotMileSec(String hhmmss){
		long returnLong = 0; 
		try{
			
			// Needs three colon-separated numbers: "01:02:03" gives 3,723,000 ms. Fewer tokens or
			// a non-number throws, is printed and returns 0; extra tokens are ignored.
			StringTokenizer st = new StringTokenizer(hhmmss, ":");
			long hh = Long.valueOf(st.nextToken()) * 60 * 60 * 1000;
			long mm = Long.valueOf(st.nextToken()) * 60 * 1000;
			long ss = Long.valueOf(st.nextToken()) * 1000;
			returnLong = hh + mm + ss;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return returnLong;
	}
	
	public String timeConverter(String inString, Locale locale){
		try{
			
			String countryFormate = "EEE, dd MMM yyyy HH:mm:ss Z";
			
			// Reformats an English feed date for locale: Korean, Japanese, Chinese and Taiwanese
			// locales get their own year-month-day patterns, others keep the feed pattern in their
			// own language. Locales are compared by toString, so ko_KR matches KOREA but plain ko
			// does not.
			if(locale.toString().equals(Locale.KOREA.toString())){
				countryFormate = "yyyy년MM월dd일 EEE a hh시mm분";
			}else if(locale.toString().equals(Locale.JAPAN.toString())){
				countryFormate = "yyyy年MM月dd日 EEE a hh時mm分";
			}else if(locale.toString().equals(Locale.CHINA.toString())){
				countryFormate = "yyyy年MM月dd日 EEE a hh時mm分";
			}else if(locale.toString().equals(Locale.TAIWAN.toString())){
				countryFormate = "yyyy年MM月dd日 EEE a hh時mm分";
			}
			
			SimpleDateFormat feedDateFormat = new SimpleDateFormat(
					"EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
			SimpleDateFormat shownDateFormat = new SimpleDateFormat(countryFormate, locale);
			// parse with a ParsePosition returns null instead of throwing on bad input;
			// format(null) then throws, and the catch leaves the input string unchanged.
			ParsePosition pos = new ParsePosition(0);
			Date frmTime = feedDateFormat.parse(inString, pos);
			String outString = shownDateFormat.format(frmTime);
			inString = outString;
		}catch(Exception e){}
		
		return inString;
	}
}

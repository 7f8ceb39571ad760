/*
 * Checks a favorite podcast's RSS feed for a new episode and posts a status-bar notification when
 * the feed's episode title differs from the one stored in the NEWEPISODECHEKER table. Both execute
 * methods parse the feed at the bean's guid URL with a pull parser, fill a FileInfoBean with an
 * item title, and pass it to inSdcardFileFinder. That method compares the title with the stored
 * row, then updates or inserts it. On a change, setStatusBar and the optional sound and vibration
 * run if their stored properties say so. inSdcardFileFinder and setStatusBar read the bean field
 * that an execute method sets, so an execute call must come first.
 */
package paid.com.didueattherat.xml;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import paid.com.didueattherat.R;
import paid.com.didueattherat.StartActivity;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.util.CommonUtil;

/**
 * 접속된 즐겨찾기 팟캐스트의 최신 에피소드 제목 정보를 확인하고
 * 저장된 에피소드 제목과 다를 경우 최신 에피소드로 판단 하여
 * 알림을 생성하는 클래스.
 */
public class NotifiyObserverXMLpaser {
	private Context context;
	private NotificationManager mNotificationManager;
	private CharSequence contentText, contentTitle;
	/**
	 * Static, so ids keep rising across all instances (300, 301, ...) and each new notification
	 * gets its own id instead of replacing an earlier one.
	 */
	private static int nextNotificationId = 300;
	private Notification notification;
	private URL feedUrl;
	private InputStream input = null;
	private OutputStream output = null;
	/**
	 * Zero means no connection, and both execute methods then do nothing; any other value,
	 * including the default -1, lets them run.
	 */
	private int internetYN = -1;
	private PodCastInfoBean bean = null;
	private Cursor cursor = null;
	private FileInfoBean fib = null;
	private ContentValues row = null;
	private SoundPool sound_pool = null;
	private int sound_correct = 0;
	private String storedEpisodeTitle = null;
	private String setting = "";

	public NotifiyObserverXMLpaser(Context context, int internetYN) {
		this.context = context;
		this.internetYN = internetYN;
		sound_pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// The pool plays one stream at a time; sound_correct is the sample id that soundnotify
		// later plays.
		sound_correct = sound_pool.load(context, R.raw.peep, 1);
	}

	/**
	 * For feeds listing the newest episode first: the loop stops after the first closing item tag,
	 * so only that item reaches inSdcardFileFinder.
	 */
	public void executeforNomal(PodCastInfoBean bean) {
		this.bean = bean;

		if (internetYN != 0) { // 인터넷 on 일경우

			// booitem is never reset, so only title text after the first item start is taken and
			// the channel's own title is skipped; booTitle is cleared after one text event so only
			// a title's first text counts.
			boolean booitem = false;
			boolean booTitle = false;
			boolean breakwhile = false; // 첫 번째 item 정보만 가져오고 빠져나오자

			try { // rss xml parse
				feedUrl = new URL(this.bean.getGuid());
				XmlPullParserFactory parserCreator = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(feedUrl.openStream(), null);
				int parserEvent = parser.getEventType();
				while (parserEvent != XmlPullParser.END_DOCUMENT) {
					if (breakwhile)
						break;
					switch (parserEvent) {
					case XmlPullParser.START_TAG:

						String tag = parser.getName();
						if (tag.compareTo("item") == 0) {
							// A fresh bean per item start, so no title carries over from a
							// previous item.
							fib = new FileInfoBean();
							booitem = true;
						} else if (tag.compareTo("title") == 0) {
							booTitle = true;
						}
						break;

					case XmlPullParser.TEXT:

						if (booitem && booTitle) {

							fib.setTitle(CommonUtil.getInstance().stringRemover(
									parser.getText()));

							booTitle = false;
						}
						break;

					case XmlPullParser.END_TAG:

						if (parser.getName().compareTo("item") == 0) {


							// The podcast title is stamped on the item before the stored title is
							// compared.
							fib.setPdocastTitle(this.bean.getTitle());
							inSdcardFileFinder(fib);

							// 첫 번째 item만 처리하고 빠져나오자.
							breakwhile = true;
						}
						break;
					}
					parserEvent = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}
			try {
				if (output != null)
					output.close();
				if (output != null)
					input.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} // 인터넷 on 이상작업 끝
	}

	/**
	 * For feeds listing the oldest episode first: every item overwrites latestItem's title, so
	 * after the whole document it holds the last item's title, e.g. items A, B, C leave C.
	 */
	public void executeforReversed(PodCastInfoBean bean) {
		this.bean = bean;

		if (internetYN != 0) { // 인터넷 on 일경우

			boolean booitem = false;
			boolean booTitle = false;
			FileInfoBean latestItem = new FileInfoBean();


			try { // rss xml parse
				feedUrl = new URL(this.bean.getGuid());
				XmlPullParserFactory parserCreator = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(feedUrl.openStream(), null);
				int parserEvent = parser.getEventType();
				while (parserEvent != XmlPullParser.END_DOCUMENT) {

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

							latestItem.setTitle(CommonUtil.getInstance().stringRemover(
									parser.getText()));

							booTitle = false;
						}
						break;

					case XmlPullParser.END_TAG:

						if (parser.getName().compareTo("item") == 0) {


							latestItem.setPdocastTitle(this.bean.getTitle());

						}
						break;
					}
					parserEvent = parser.next();
				}

				// 역순업데이트 이므로 이 작업은 최신 에피소드를 구해서 이 함수안에서 해결되어야 함
				inSdcardFileFinder(latestItem);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
			}

			try {
				if (output != null)
					output.close();
				if (output != null)
					input.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} // 인터넷 on 이상작업 끝
	}

	protected void inSdcardFileFinder(FileInfoBean fib) {
		
		// Rows are matched by the cleaned podcast title, the same key later used for the update
		// and the insert.
		cursor = DbManager.withDB(context).rawQuery(
				"select podtitle, episodetitle from NEWEPISODECHEKER"
						+ " where podtitle = ?",
				new String[] { String.valueOf(CommonUtil.getInstance().stringRemover(bean.getTitle())) });

		// When a row exists, the method always returns from this branch, so it never inserts; a
		// first check only stores a baseline and never notifies.
		if (cursor.getCount() >= 1) {
			while (cursor.moveToNext()) {
				storedEpisodeTitle = cursor.getString(1);
				if (storedEpisodeTitle != null
						&& !storedEpisodeTitle
								.equals(fib.getTitle())) {
					// The WHERE clause is the podcast title, so every row for this podcast takes
					// the new episode title at once.
					DbManager.withDB(context)
							.execSQL(
									"UPDATE NEWEPISODECHEKER SET episodetitle = ?"
											+ " where podtitle = ?",
									new Object[] {
											String.valueOf(CommonUtil.getInstance().stringRemover(fib.getTitle())),
											String.valueOf(CommonUtil.getInstance().stringRemover(bean.getTitle())) });

					// preference에서 설정 상태 확인.
					setting = CommonUtil.getInstance().propertyGetter(DbManager.withDB(context), "prechecker");
					// If notifications are off, sound and vibration are skipped too; the new title
					// is already stored, so this episode will not be reported later.
					if (setting != null && setting.equals("yes")) {
						setStatusBar(fib);
																
						// preference에서 알림 소리가 발생이 on이면
						setting = CommonUtil.getInstance().propertyGetter(DbManager.withDB(context), "prechecker_sound");
						if (setting != null
								&& (setting.equals("yes")))
							soundnotify();
						// 진동이 on이면
						setting = CommonUtil.getInstance()
								.propertyGetter(
										DbManager.withDB(context),
										"prechecker_vibr");
						if (setting != null
								&& (setting.equals("yes")))
							vibrnotify();
					} else {
						return;
					} // 업데이트 알림 on, off 끝
				}
			}
			return;
		}

		// 등록된 정보가 없으면 최신 에피소드 제목을 새로 저장.
		if(fib.getTitle() != null) {
		row = new ContentValues();
		row.put("podtitle", CommonUtil.getInstance().stringRemover(bean.getTitle()));
		row.put("episodetitle", CommonUtil.getInstance().stringRemover(fib.getTitle()));
		DbManager.withDB(context).insert("NEWEPISODECHEKER",null,row);
		}
	}
	
	
	public void setStatusBar(FileInfoBean fib) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		contentText = fib.getTitle();
		// Tapping opens StartActivity, and FLAG_AUTO_CANCEL removes the notification once tapped.
		contentTitle = "New From " + bean.getTitle();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, StartActivity.class), 0);
		notification = new Notification(R.drawable.ic_launcher, contentTitle,
				System.currentTimeMillis());
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(nextNotificationId++, notification);
	}

	// 소리 나게배기
	private void soundnotify() {
		// Full volume on both channels, priority 0, no loop, normal rate.
		sound_pool.play(sound_correct, 1, 1, 0, 0, 1.0f);
	}

	// 진동 울리게 하기
	private void vibrnotify() {
		Vibrator myVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 500 ms.
		myVibrator.vibrate(500);
	}

}

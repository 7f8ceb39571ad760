/*
 * Plays a radio-like stream of podcast episodes in the background. It reads a country code, a
 * category and a saved list of podcast names from the local database, and when no names are stored
 * it first fetches them from an iTunes listing and saves them. A name from the list is resolved to
 * a feed on a worker thread, the feed yields an episode URL, and a shared MediaPlayer plays it;
 * the first episode joins at the current minute and second. Each finished episode and each failure
 * loops back to bringURL, and a failing name is deleted from the database first. Call state,
 * headset unplugging and a notification close button pause, stop or end playback, and the
 * registered Callback receives status strings joined by DIVIDER.
 */
package paid.com.didueattherat.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;

import paid.com.didueattherat.PodCastList;
import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.broadcastreceiver.RemoteControlReceiver;
import paid.com.didueattherat.json.SinglePodcastAddrPaserPaser;
import paid.com.didueattherat.json.SinglePodcastAddrPaserToiTunes;
import paid.com.didueattherat.lib.base.service.PServiceOnce;
import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.lib.base.util.U;
import paid.com.didueattherat.lib.base.util.UCalendar;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.radio.centerfrag.RadioCenterControl;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.ItunesXmlpaserOnlyforName;
import paid.com.didueattherat.xml.RadioXmlpaser;

/**
 * abStartService registers receivers and listeners that abCloseService unregisters. The worker
 * threads check isClosed between network steps, so work begun before a close stops at the next
 * check.
 */
public class RadioService extends PServiceOnce {

	/**
	 * Static so the static close() can cancel the notification; it is set in abStartService.
	 */
	private static NotificationManager mNotificationManager;
	private PendingIntent pi;
	private RemoteViews remoteViews;
	/**
	 * One player shared across the class. setMusicPlayer replaces it for each episode, the call
	 * listener pauses it, the headset receiver stops it, and close() and abCloseService null it,
	 * so every user checks it for null first.
	 */
	public static MediaPlayer mPlayer = null;
	public Notification mNotification = null;
	private final int NOTIFICATION_ID = 2;

	/**
	 * Created lazily by getInstanceofDB. bringURL and gotProblemAndMovetoNext reopen db whenever
	 * it is found closed, before each query.
	 */
	private static PropertyDB proDB = null;
	private static SQLiteDatabase db = null;

	/**
	 * Creates the helper on first use only, so later calls with another context reuse the first
	 * helper.
	 */
	public static SQLiteDatabase getInstanceofDB(Context pCon) {
		if (proDB == null) {
			proDB = new PropertyDB(pCon);
		}
		if (db == null || !db.isOpen()) {
			db = proDB.getWritableDatabase();
		}
		return db;
	}

	@Override
	public void abStartService(Intent intent) {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		iscompleteandRestart = false;
		isClosed = false;
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Media button events go to RemoteControlReceiver for as long as this registration holds.
		audioManager.registerMediaButtonEventReceiver(new ComponentName(
				getPackageName(), RemoteControlReceiver.class.getName()));
		headsetPlugReceiver = new RadioBroadcastReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// the notification's close button (setUpAsForeground)
		filter.addAction("closing");
		registerReceiver(headsetPlugReceiver, filter);

		// Pauses playback while the phone rings or is off the hook, and resumes it at idle; see
		// MyPhoneStateListener.
		phoneListener = new MyPhoneStateListener();
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// Opens the shared database before bringURL, which calls db.isOpen() directly and would
		// fail on a null field.
		getInstanceofDB(this);
		bringURL();
	}

	@Override
	public void abCloseService() {
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer = null;
		}
		// Stops the worker threads at their next isClosed check; setMusicPlayer also skips its
		// failure handling once this is set.
		isClosed = true;
		if (headsetPlugReceiver != null) {
			unregisterReceiver(headsetPlugReceiver);
		}
		// The call-state listener goes with the work it controls; a new start registers a new one.
		if (phoneListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
					PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	public Context abReturnThis() {
		return this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private String category = "", title = "";
	private FileInfoBean fib = null;
	private UnRegesteredPodcastBean bean = null;
	private boolean isClosed = false;
	private RadioBroadcastReceiver headsetPlugReceiver;
	private PhoneStateListener phoneListener;

	private void bringURL() {
		// Uses the same four-field DIVIDER format as the now-playing status in setMusicPlayer. It
		// is called without a null check, so a Callback must be registered before the service
		// starts.
		CALLBACK.valueChanged("LOADING" + DIVIDER + "Loading Next Podcast..." + DIVIDER + " " + DIVIDER + " ");

		if (!db.isOpen()) {
			db = proDB.getWritableDatabase();
		}
		try {
			countryCode = CommonUtil.getInstance().propertyGetter(db,
					"list_contry_code");
		} catch (Exception e) {
			e.printStackTrace();
			// Without a country code no feed or listing URL can be built, so the cycle ends here
			// until the next start.
			return;
		}
		if (!db.isOpen()) {
			db = proDB.getWritableDatabase();
		}
		category = CommonUtil.getInstance().getProperty(db,
				RadioCenterControl.CATEGORY_TYPE);

		if (!db.isOpen()) {
			db = proDB.getWritableDatabase();
		}
		podcastNames = CommonUtil.getInstance().radioListFromDB(db, category);

		// A missing or empty stored list for the category is fetched from the network on a worker
		// thread, which comes back through handler.
		if (podcastNames == null || podcastNames.size() <= 0) {
			getXmlPaserList();
		} else {
			listIsNotNullandStartMusic();
		}
	}

	private void listIsNotNullandStartMusic() {
		if (podcastNames == null || podcastNames.size() == 0) {
			return;
		}

		// repeat the list until it holds at least 200 entries
		while (podcastNames.size() < 200) {

			// Each pass appends a copy of the list, so 30 names become 60, 120, then 240; any
			// index from 0 to 199 is then in range.
			ArrayList<String> orilist = (ArrayList<String>) podcastNames.clone();
			podcastNames.addAll(orilist);
		}

		try {
			// An index that fails is only logged, and title keeps its previous value.
			title = podcastNames.get(CommonUtil.getInstance()
					.getRadioSequenceForNow());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Network parsing and the blocking prepare in setMusicPlayer run off the main thread.
		Thread setMusicthread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (isClosed) {
					return;
				}
				SinglePodcastAddrPaserPaser addrParser = new SinglePodcastAddrPaserPaser();
				bean = addrParser.execute(title);
				if (isClosed) {
					return;
				}
				// When the first resolver gives null or an empty link, an iTunes lookup with the
				// fixed "US" country replaces its result.
				if (bean == null || bean.getLink().equals("")) {
					SinglePodcastAddrPaserToiTunes itunesAddrParser = new SinglePodcastAddrPaserToiTunes(
							"US");
					bean = itunesAddrParser.execute(title);
				}

				if (isClosed) {
					return;
				}
				if (bean != null) {
					RadioXmlpaser feedParser = new RadioXmlpaser(title, countryCode,
							RadioService.this);
					// A reverse value of 0 reads the feed with execute; any other value uses
					// executeReverse.
					if (bean.getReverse() == 0)
						fib = feedParser.execute(bean.getLink());
					else
						fib = feedParser.executeReverse(bean.getLink());
				}

				if (isClosed) {
					return;
				}
				// An episode with no enclosure URL counts as a failure for this title.
				if (fib != null && fib.getEnclosure_url() != null
						&& !fib.getEnclosure_url().equals("")) {
					setMusicPlayer();

				} else {
					gotProblemAndMovetoNext();
				}

			}
		});

		setMusicthread.start();
	}

	private String preUrl = "", countryCode = "";
	private boolean iscompleteandRestart = false;
	private ArrayList<String> podcastNames = null;@SuppressLint("UseSparseArrays")

	private HashMap<String, String> listHm = new HashMap<String, String>();

	private void setMusicPlayer() {
		try {
			// A link containing a document or video extension, or the same URL as the episode just
			// played, is thrown to the catch below, which drops the title and moves on.
			if (fib.getEnclosure_url().indexOf(".pdf") != -1
					|| fib.getEnclosure_url().indexOf(".PDF") != -1
					|| fib.getEnclosure_url().indexOf(".mov") != -1
					|| fib.getEnclosure_url().indexOf(".mp4") != -1
					|| fib.getEnclosure_url().indexOf(".m4v") != -1) {
				throw new Exception();
			}
			if (preUrl.equals(fib.getEnclosure_url())) {
				throw new Exception();
			}
			preUrl = fib.getEnclosure_url();
			// An existing player is reset and replaced rather than reused, so the completion
			// listener below is attached to the new instance.
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			} else {
				mPlayer.reset();
				mPlayer = new MediaPlayer();
			}

			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(fib.getEnclosure_url());
			// prepare blocks until the source is ready, which is why this runs on the worker
			// thread.
			mPlayer.prepare();
			// A service closed during the prepare plays nothing more.
			if (isClosed) {
				return;
			}

			if (!iscompleteandRestart) {

				// start at the position matching the current minute and second
				int point = UCalendar.with().nowMinutue() * 60 * 1000
						+ UCalendar.with().nowSecond() * 1000;

				// At 34 minutes 56 seconds past the hour the point is 34*60000 + 56*1000 =
				// 2,096,000 ms. An episode shorter than that plays from its start, and so do all
				// episodes after a completion.
				if (mPlayer.getDuration() > point)
					mPlayer.seekTo(point);
			}

			// While MusicService is running, playback and the notification are skipped, but the
			// player stays prepared and still gets its completion listener.
			if (!U.isServiceAlive(pCon, "paid.com.didueattherat.service.MusicService")) {
				mPlayer.start();
				setUpAsForeground(fib);
			}

			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

					// Once set, this stays true until the next abStartService, so each later
					// episode plays from its start.
					iscompleteandRestart = true;

					RadioService.mPlayer.stop();
					RadioService.mPlayer.reset();
					// Looks up a title again through the database; if it yields the same URL as
					// before, the preUrl check rejects it.
					bringURL();

				}
			});

			// The fields are image address, podcast title, episode title and feed link, joined by
			// DIVIDER for the callback to split.
			CALLBACK.valueChanged(fib.getMainImgAddr() + DIVIDER
					+ fib.getPdocastTitle() + DIVIDER + fib.getTitle()
					+ DIVIDER + bean.getLink());

		} catch (Exception e) {
			e.printStackTrace();
			// A close while preparing (the player reset and gone) is no fault of the title.
			if (!isClosed) {
				gotProblemAndMovetoNext();
			}
		}

	}

	private void gotProblemAndMovetoNext() {
		if (!db.isOpen()) {
			db = proDB.getWritableDatabase();
		}
		try {
			// With the title deleted, bringURL reads a shorter list; once every name for the
			// category is gone, the list is fetched from the network again.
			CommonUtil.getInstance().deleteSingleradioPodcastFromDB(db, title);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bringURL();

	}

	/**
	 * The two flags record that a call, not the user, paused playback, so only those pauses are
	 * resumed.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (mPlayer != null && !PAUSEYNINMUSICSERVICE) {
					// Resumes only a started, unfinished episode that a call paused, and not while
					// PAUSEYNINMUSICSERVICE is set.
					if (mPlayer.getCurrentPosition() > 0
							&& mPlayer.getCurrentPosition() != mPlayer
									.getDuration()
							&& (igotcalled_flag || igotrining_flag))
						mPlayer.start();
				}

				// Cleared at every idle state, whether or not playback resumed.
				igotcalled_flag = false;
				igotrining_flag = false;
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (mPlayer != null) {

					if (mPlayer.isPlaying()) {
						igotcalled_flag = true;
						mPlayer.pause();

					}
				}

			} else if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (mPlayer != null) {

					if (mPlayer.isPlaying()) {
						igotrining_flag = true;
						mPlayer.pause();

					}
				}

			}
		}
	}

	private boolean igotcalled_flag = false;
	private boolean igotrining_flag = false;

	/**
	 * Separates the fields of every status string passed to Callback.valueChanged.
	 */
	public static String DIVIDER = "_ratdivider_";

	/**
	 * Public and static so other code can set it; while it is true, the idle call state does not
	 * resume playback.
	 */
	public static boolean PAUSEYNINMUSICSERVICE = false;

	private class RadioBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
				if (intent.hasExtra("state")) {
					// State 0 means the headset was unplugged and state 1 is ignored. Unlike the
					// pause used for calls, stop needs a new prepare before the player can play
					// again.
					if (intent.getIntExtra("state", 0) == 0) {

						if (mPlayer != null) {

							if (mPlayer.isPlaying()) {
								mPlayer.stop();
							}
						}
					} else if (intent.getIntExtra("state", 0) == 1) {
					}
				}
			} else if ("closing".equals(intent.getStringExtra("RadioBdString"))) {
				// Matches the extra set by the notification's close button in setUpAsForeground.
				close();
			}
		}
	}

	/**
	 * Runs on the worker thread started by getXmlPaserList.
	 */
	private class BringPodNameRunnable implements Runnable {

		@Override
		public void run() {
			CALLBACK.onLoding(true);

			String url = "";

			// Category codes "1" to "17" map to listing URLs. Any other value leaves url empty, so
			// the request uses the base address and country code alone.
			if (category.equals("1")) {
				url = CommonUtil.getInstance().ITUNES_ALL;
			} else if (category.equals("2")) {
				url = CommonUtil.getInstance().ITUNES_ART;
			} else if (category.equals("3")) {
				url = CommonUtil.getInstance().ITUNES_BUSSNESS;
			} else if (category.equals("4")) {
				url = CommonUtil.getInstance().ITUNES_COMEDY;
			} else if (category.equals("5")) {
				url = CommonUtil.getInstance().ITUNES_EDUCATION;
			} else if (category.equals("6")) {
				url = CommonUtil.getInstance().ITUNES_GAME;
			} else if (category.equals("7")) {
				url = CommonUtil.getInstance().ITUNES_GORVERNMENT;
			} else if (category.equals("8")) {
				url = CommonUtil.getInstance().ITUNES_HEALTH;
			} else if (category.equals("9")) {
				url = CommonUtil.getInstance().ITUNES_KIDS;
			} else if (category.equals("10")) {
				url = CommonUtil.getInstance().ITUNES_MUSIC;
			} else if (category.equals("11")) {
				url = CommonUtil.getInstance().ITUNES_NEWS;
			} else if (category.equals("12")) {
				url = CommonUtil.getInstance().ITUNES_RELIGION;
			} else if (category.equals("13")) {
				url = CommonUtil.getInstance().ITUNES_SCIENCE;
			} else if (category.equals("14")) {
				url = CommonUtil.getInstance().ITUNES_SOCIETY;
			} else if (category.equals("15")) {
				url = CommonUtil.getInstance().ITUNES_SPORTS;
			} else if (category.equals("16")) {
				url = CommonUtil.getInstance().ITUNES_TV;
			} else if (category.equals("17")) {
				url = CommonUtil.getInstance().ITUNES_TECH;
			}

			ItunesXmlpaserOnlyforName nameParser = new ItunesXmlpaserOnlyforName(
					CommonUtil.getInstance().ITUNES_HTTP + countryCode + url);

			// Assigns the shared field from the worker thread; the handler reads it on the main
			// thread afterward.
			podcastNames = nameParser.execute();

			// On an empty result no message is posted, so playback waits for the next start.
			if (podcastNames == null || podcastNames.size() == 0) {
				return;
			}

			// The names are saved before the message is posted, since playback repeats podcastNames to 200
			// entries. The handler was created with the service on the main thread and starts
			// playback there.
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, category);
			handler.sendEmptyMessage(0);

		}

	}

	/**
	 * Any message ends the loading indication and starts playback from podcastNames.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			CALLBACK.onLoding(false);
			listIsNotNullandStartMusic();
		}
	};

	private void getXmlPaserList() {
		Thread thread = new Thread(new BringPodNameRunnable());
		thread.start();
	}

	/**
	 * Static, so one listener is shared by every instance and stays set after the service ends
	 * until it is replaced.
	 */
	private static Callback CALLBACK;

	public static interface Callback {
		public void valueChanged(String pdcastinfo);

		public void onLoding(boolean isLoading);
	}

	/**
	 * Replaces the listener. It must be set before the service starts, since bringURL calls it at
	 * once.
	 */
	public static void CALLBACK(Callback callback) {
		RadioService.CALLBACK = callback;
	}

	@SuppressWarnings("deprecation")
	private void setUpAsForeground(FileInfoBean fib) {

		// Tapping the notification body opens PodCastList.
		pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(
				getApplicationContext(), PodCastList.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification = new Notification();
		// FLAG_INSISTENT repeats the notification's sound until it is cancelled or the
		// notification window is opened.
		mNotification.flags |= Notification.FLAG_INSISTENT;
		mNotification.icon = R.drawable.ic_launcher;

		// The close button broadcasts the "closing" action with the matching extra; the receiver
		// registered in abStartService passes it to close().
		Intent closing = new Intent("closing");
		closing.putExtra("RadioBdString", "closing");
		closing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent closePendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, closing, 0);

		remoteViews = new RemoteViews(getPackageName(),
				R.layout.service_notiview_radio);
		remoteViews.setOnClickPendingIntent(R.id.btnclose, closePendingIntent);
		remoteViews.setTextViewText(R.id.title_txt, fib.getTitle());
		remoteViews.setTextViewText(R.id.top_title, "Radio-"
				+ fib.getPdocastTitle());

		mNotification.contentView = remoteViews;
		mNotification.contentIntent = pi;

		// Posted with notify under NOTIFICATION_ID, so close() and abCloseService remove it with
		// cancelAll.
		mNotificationManager.notify(NOTIFICATION_ID,
				mNotification);
	}

	/**
	 * Static, so it reaches only the shared player and notification manager; it leaves isClosed
	 * and the registered receivers to abCloseService.
	 */
	public static void close() {
		Log.i("DUER", "CLOSEEEEEEEEEEEEEEEEE");
		try {
			if (mPlayer != null) {
				mPlayer.stop();
			}

			// With no player, the call listener and headset receiver do nothing until
			// setMusicPlayer creates a new one.
			mPlayer = null;

			if (mNotificationManager != null)
				mNotificationManager.cancelAll();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

/*
 * Shows one podcast's episode list and drives playback, streaming, download and deletion for it. A
 * worker thread parses the feed with Xmlpaser into searchResults, and a UI-thread Handler then
 * attaches one of two adapters, chosen by the candle_checker row in the PROPERTY table. Tapping an
 * episode on the device opens it in an outside viewer for video, PDF or EPUB; for audio it either
 * restarts MusicService and binds to it through IMp3Controller or, if the outside-player setting
 * allows, hands it to another app. Tapping an episode not on the device opens
 * SelectDownloadingDialog, whose result in onDismiss queues a download for DownloadService or
 * streams the episode. Self-rescheduling Handlers refresh the playback time and the list, the
 * TIMER table keeps per-episode play state keyed by podcast and episode title, and public static
 * fields publish the handed-over episode, its position and the list size.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.didueattherat.aidl.IMp3Controller;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

import paid.com.didueattherat.adapter.Mp3ListBaseAdapter;
import paid.com.didueattherat.adapter.Mp3ListBaseAdapterOLD;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.dialog.CommentDialog;
import paid.com.didueattherat.dialog.ContinuetDialog;
import paid.com.didueattherat.dialog.EachInfoDialog;
import paid.com.didueattherat.dialog.PodcastInfoDialog;
import paid.com.didueattherat.dialog.SelectDownloadingDialog;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.service.DownloadService;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.service.RadioService;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.util.ConnectionCheckerForWifiOnly;
import paid.com.didueattherat.xml.Xmlpaser;

/**
 * Activity for a single podcast's episodes. It is its own dialog dismiss listener, so
 * SelectDownloadingDialog, opened from downloadClick, reports the user's download-or-stream choice
 * back through onDismiss.
 */
@SuppressLint({ "NewApi", "HandlerLeak", "ClickableViewAccessibility" })
public class Mp3List extends Activity implements
		DialogInterface.OnDismissListener {

	// Last scroll state given by the list's scroll listener; 0 is AbsListView's idle state.
	// downloadcheckHandler redraws the list only while it is 0, so the periodic refresh does not
	// run during a fling or drag.
	public static int SCROLL_STATE = 0;
	// Set by the scroll listeners: false when the first visible position grew since the previous
	// scroll-state change, true when it shrank, left as is when it did not move.
	public static boolean mIsScrollingUp = false;
	// Starts at -1 so the first comparison counts as moving down: a first visible position of 0 is
	// greater than -1 and sets mIsScrollingUp to false.
	private int mLastFirstVisibleItem = -1;
	private BaseAdapter adapter;
	// Episode list shared by both adapter types; an index here equals a list position. Stays null
	// until the first parse starts, which is why the candle button checks it before rebuilding the
	// adapter. Later parses only append to it.
	private List<FileInfoBean> searchResults = null;
	// Enclosure URL of the last chosen episode, or empty before any choice. onItemClick compares
	// it with the new choice to tell a new episode from a repeat tap, and the time label's click
	// handler acts only once it is set.
	private String where = "";
	// Episode most recently tapped or long-pressed; streaming, download and delete all act on it
	// rather than on a position. fib_playing is the one last handed to playback, so the two differ
	// while another item is only selected.
	private FileInfoBean fib = null;
	private FileInfoBean fib_playing = null;
	// List index of fib, used to write the edited bean back into searchResults after a download
	// starts or a file is deleted. Stays -1 until an item is clicked or long-pressed.
	private int selectedPosition = -1;
	// Podcast whose episodes are shown, taken from the launching intent or from PodCastList;
	// podItemInfoClon holds a clone that is used only if the second lookup returns null.
	private PodCastInfoBean podItemInfo = null;
	private PodCastInfoBean podItemInfoClon = null;
	public static ListView episodeListView;
	private Button startButton, continueButton;
	private ImageButton eachinfo;
	private ImageView thumnail;
	private TextView textView, timeView, pod_title;
	private Button five_mButton;
	private Button fiveButton;
	private Button candleButton, comment_btn;
	private String podcastTitle = "";
	// Local player used to prepare the chosen file or stream and read its duration for the seek
	// bar. It is released before each replacement and in onDestroy.
	private MediaPlayer audio_play;
	private Xmlpaser episodeParser;
	private UProgressDialog loagindDialog;
	private Notification notification;
	private NotificationManager mNotificationManager;
	private CharSequence peep;
	private CharSequence titleCS;
	private PendingIntent contentIntent;
	// Proxy to MusicService, set when a bind connects. Stays null until then, so every call
	// through it is guarded by a null check.
	private IMp3Controller binded;
	private Locale thisLocale;
	public View view = null;
	public static String podcastTitle_service = "";
	// True when podItemInfo.getInternetYN() is nonzero. Passed to the parser and the adapters, and
	// decides whether tapping an episode that is not on the device first shows the offline notice.
	private boolean internetYN = false;
	private String shownTitle = "";

	private PropertyDB proDB = null;
	private SQLiteDatabase db = null;
	private MyPhoneStateListener phoneListener = null;
	// service_fib, searchResultsSize and playingFlag are filled just before MusicService is
	// started, so at that point they describe the episode being handed over: the bean, the list
	// size and its list position.
	public static FileInfoBean service_fib;
	public static int searchResultsSize = 0;
	public static int playingFlag = -1;

	// Touch tracking for the swipe-to-close gesture: times in milliseconds and coordinates in
	// pixels, written by the list's touch listener and read again by onItemClick.
	private long downTime = 0;
	private long upTime = 0;
	private float PreMove = 0;
	private float moveY;
	private float downX = 0;
	private float upX = 0;
	private float downY = 0;
	private float upY = 0;
	// Passed to Xmlpaser to ask for the full episode list; becomes true once the user reaches the
	// list end on certain podcast types.
	boolean showall = false;
	// True between onStart and onDestroy; public static so it can be read from outside this class.
	public static boolean isNotOnDestoryCalled = false;
	// Keeps downloadcheckHandler rescheduling itself while true.
	boolean retrydownloading = true;
	private LinearLayout.LayoutParams layoutParams;
	private LinearLayout mp3playermain, topLl;

	private BroadcastReceiver buttonReceiver = null;
	private BroadcastReceiver headsetPlugReceiver = null;
	public static SeekBar mProgress;
	// sizeoftop is minus 30 dp in pixels, and topsum is kept between it and 0 while the finger
	// drags the list. With a density of 2, sizeoftop is -60; upward moves of 25 px give -25, then
	// -50, and a third gives -75, clamped to -60.
	private int sizeoftop = 0;
	private int topsum = 0;
	// Completion listener set on the audio_play created in onCreate; it takes no action.
	MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {

		}

	};

	// Forwards seek bar changes to seekChaing; only changes made by the user move playback, since
	// seekChaing ignores calls with fromUser false, such as the poll's own setProgress.
	SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			seekChaing(seekBar, progress, fromUser);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	};

	// Last playback position in milliseconds, refreshed by the progress poll and moved by seeks;
	// the 10-second buttons step from it.
	private int timer = 0;

	// Polls the service's static player. While it does not exist the poll retries every second;
	// while it plays, the seek bar and the duration-and-position label are updated. For a
	// 3,600,000 ms episode at 65,000 ms, the bar moves to 65,000 and timer becomes 65,000. Both
	// branches re-send the message.
	@SuppressLint("HandlerLeak")
	private Handler mProgressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (MusicService.mPlayer == null) {
				mProgressHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				if (MusicService.mPlayer.isPlaying()) {
					mProgress.setProgress(MusicService.mPlayer
							.getCurrentPosition());
					timer = MusicService.mPlayer.getCurrentPosition();
					timeView.setTextColor(Color.BLACK);
					timeView.setText(CommonUtil.getInstance().timeCaculator(
							MusicService.mPlayer.getDuration())
							+ " "
							+ CommonUtil.getInstance().timeCaculator(timer));
				}
				mProgressHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	public final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ServiceConnection tserviceConnection;
	// After a seek on audio_play finishes, calls start() on the service player, but only if that
	// player already reports that it is playing.
	private MediaPlayer.OnSeekCompleteListener mOnSeekComplete = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (MusicService.mPlayer.isPlaying()) {
				MusicService.mPlayer.start();
			}
		}
	};

	// Notification id used by setStatusBar; posting again under the same id replaces the earlier
	// notification.
	private final int HELLO_ID = 1;
	// Position given by the download dialog when streaming is chosen; handlerStream's worker
	// copies it into playingFlag.
	public int positionStreaming = 0;

	// Runs on the UI thread when streaming is chosen for an episode that is not video, PDF or
	// EPUB. It marks fib as playing, enables the controls and shows the title, then hands the
	// network work to a new thread. Messages carry no data; everything comes from fib, where and
	// positionStreaming.
	private Handler handlerStream = new Handler() {
		public void handleMessage(Message msg) {
			if (fib != null) {
				fib_playing = fib;
				fib.setIsplaying(1);
				adapter.notifyDataSetChanged();
				startButton.setEnabled(true);
				mProgress.setEnabled(true);
				fiveButton.setEnabled(true);
				five_mButton.setEnabled(true);
				startButton.setBackgroundResource(R.drawable.pause_change);
				// Titles over 22 characters are cut to their first 21 plus "..": a 30-character
				// title shows as 23 characters, while one of exactly 22 is shown whole.
				if (fib.getTitle().length() > 22) {
					shownTitle = fib.getTitle().substring(0, 21) + "..";
				} else {
					shownTitle = fib.getTitle();
				}
				textView.setText(shownTitle);
				timeView.setText(fib.getDuration());

				// The previous local player is released before a new one is made, so this field
				// holds only one native player at a time.
				if (audio_play != null) {
					audio_play.release();
				}
				audio_play = new MediaPlayer();
				audio_play.reset();
				where = fib.getEnclosure_url();
				// setDataSource and prepare on the remote origin URL block until the stream
				// answers, so they run here, off the UI thread.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							stopService(new Intent(Mp3List.this,
									MusicService.class));
							// The stream is read from getOriginGuid, the remote address, while
							// where keeps the enclosure URL.
							audio_play.setDataSource(fib.getOriginGuid());
							audio_play.prepare();
							mProgress.setMax(audio_play.getDuration());
							// playingFlag, service_fib and searchResultsSize are all set before
							// startService below, so they already describe the new episode when
							// the service starts.
							playingFlag = positionStreaming;
							play(where, null, fib);
							service_fib = fib_playing;
							searchResultsSize = searchResults.size();
							// The service is stopped and started again so that a new instance
							// starts for this episode. USERTOUCH is cleared in between, and
							// RadioService is stopped after the start.
							stopService(new Intent(Mp3List.this,
									MusicService.class));
							Intent myIntent = new Intent(Mp3List.this,
									MusicService.class);
							myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							MusicService.USERTOUCH = false;
							startService(new Intent(Mp3List.this,
									MusicService.class));
							stopService(new Intent(Mp3List.this,
									RadioService.class));
							tserviceConnection = new ServiceConnection() {
								@Override
								public void onServiceConnected(
										ComponentName className, IBinder service) {
									binded = IMp3Controller.Stub
											.asInterface(service);
									if (MusicService.mPlayer != null
											&& MusicService.mPlayer.isPlaying()) {
										timeView.setText(CommonUtil
												.getInstance()
												.timeCaculator(
														MusicService.mPlayer
																.getDuration())
												+ " "
												+ CommonUtil
														.getInstance()
														.timeCaculator(
																MusicService.mPlayer
																		.getCurrentPosition()));
									}
								}

								@Override
								public void onServiceDisconnected(
										ComponentName className) {
								}
							};

							// KILLTIMER is reset to 0 in the PROPERTY table and KILL_TILE is
							// cleared before binding. Bind flags of 0 do not create the service,
							// so this bind attaches to the instance just started.
							CommonUtil.getInstance().setProperty(db, "KILLTIMER",
									"0");
							MusicService.KILL_TILE = false;
							bindService(new Intent(Mp3List.this,
									MusicService.class), tserviceConnection, 0);

							// 재생 여부(playflag)를 확인하고 처음 재생이면 기록한다.
							Cursor cursor = db
									.rawQuery(
											"select playflag from TIMER where podtitle = ? and filetitle = ?",
											new String[] {
													String.valueOf(podcastTitle),
													String.valueOf(fib.getTitle()) });
							// With no TIMER row for this podcast and title, result stays Y and the
							// episode counts as already played, so no row is updated and no score
							// is sent. A row whose playflag is null also keeps Y here.
							String result = "Y";
							if (cursor.getCount() >= 1) {
								cursor.moveToNext();
								if (cursor.getString(0) != null) {
									result = cursor.getString(0);
								}
							}
							if (cursor != null) {
								cursor.close();
							}
							// First play of this episode: the row and the bean are marked Y, and a
							// score of 10 with the podcast title, episode title and country code
							// is posted to the statistics endpoint on its own thread.
							if (!result.equals("Y")) {
								db.execSQL("UPDATE TIMER SET playflag = 'Y' where podtitle = ? and filetitle = ?",
										new Object[] {
												String.valueOf(podcastTitle),
												String.valueOf(fib.getTitle()) });
								fib.setPlayflag("Y");

								List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
								params.add(new BasicNameValuePair(
										"podcastTitle", podItemInfo.getTitle()));
								params.add(new BasicNameValuePair(
										"episodeTitle", fib.getTitle()));
								Locale thisLocale = getResources()
										.getConfiguration().locale;
								params.add(new BasicNameValuePair("locale",
										thisLocale.getCountry()));
								params.add(new BasicNameValuePair("score",
										"10"));
								new Thread(
										new HttpSenderRunnable(
												"http://stats.podcast-app.example/statistic/scorePlus.do",
												params)).start();
							}
						} catch (Exception e) {
							// Any failure in prepare, the service calls or the query is printed
							// and ends this worker; the UI changes made before the thread started
							// remain.
							e.printStackTrace();
						}
					}
				});
				t.start();

				mProgress.setEnabled(true);
				// Seeks to the position stored on the episode. seekChaing moves playback only if
				// MusicService.mPlayer exists at this moment, and the worker started above runs
				// concurrently.
				seekChaing(mProgress, fib.getTimer(), true);

			}
		}
	};

	List<BasicNameValuePair> params = null;
	int sizeOfdown = 0;
	// 3초마다 리스트를 갱신해서 현재 다운로드 받고 있는 상태를 표시.
	private Handler downloadcheckHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Skips the redraw while the list is scrolling but still reschedules.
			if (retrydownloading) {
				if (adapter != null && SCROLL_STATE == 0) {
					// The attached adapter class depends on candle_checker. The cast to
					// Mp3ListBaseAdapter is tried first, and a ClassCastException switches to
					// Mp3ListBaseAdapterOLD; both offer notifyDataSetChangedWithoutAnimation.
					try {
						((Mp3ListBaseAdapter) adapter)
								.notifyDataSetChangedWithoutAnimation();
					} catch(ClassCastException c) {
						((Mp3ListBaseAdapterOLD) adapter)
								.notifyDataSetChangedWithoutAnimation();	
					}
				}
				downloadcheckHandler.sendEmptyMessageDelayed(0, 3000);
			}
		}
	};

	// True while the delete dialog is open; onItemClick does nothing while it is set. The dialog's
	// dismiss listener and each new long press clear it.
	private boolean boolcallWantToDeleteFielDialog = false;

	// Re-enables the transport buttons, stops the service if its player exists but is idle, and
	// rebinds if it is playing, so binded is valid again after onStop unbound it.
	@Override
	protected void onStart() {
		super.onStart();
		isNotOnDestoryCalled = true;

		startButton.setEnabled(true);
		five_mButton.setEnabled(true);
		fiveButton.setEnabled(true);

		// An idle service player is stopped here; a playing one is kept and bound below with flags
		// 0, which does not create the service.
		if (MusicService.mPlayer != null && !MusicService.mPlayer.isPlaying()) {
			stopService(new Intent(this, MusicService.class));
		}
		if (MusicService.mPlayer != null && MusicService.mPlayer.isPlaying()) {
			tserviceConnection = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName className,
						IBinder service) {
					binded = IMp3Controller.Stub.asInterface(service);
					if (MusicService.mPlayer != null
							&& MusicService.mPlayer.isPlaying()) {
						timeView.setText(CommonUtil.getInstance()
								.timeCaculator(
										MusicService.mPlayer.getDuration())
								+ " "
								+ CommonUtil.getInstance().timeCaculator(
										MusicService.mPlayer
												.getCurrentPosition()));
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName className) {

				}
			};
			bindService(new Intent(Mp3List.this, MusicService.class),
					tserviceConnection, 0);
		}

		// Each onStart restarts the progress polling in place of any chain already running.
		mProgressHandler.removeMessages(0);
		mProgressHandler.sendEmptyMessageDelayed(0, 200);

	}

	// Steps run in order. The database opens first because the candle and continue settings read
	// it. The podcast must be resolved before any view uses its title or image. mProgress is found
	// only at the end, after the listeners that use it are set but before any of them can fire.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisLocale = getResources().getConfiguration().locale;
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		proDB = new PropertyDB(this);
		try {
			// If the database cannot be opened, the stack trace is printed and the activity is
			// asked to finish.
			db = proDB.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		// DownloadService is stopped only when no downloads are queued in the download queue map.
		CommonUtil.getInstance().getDownloadedMap().clear();
		if (CommonUtil.getInstance().getDownloadQueueMap().size() == 0) {

			stopService(new Intent(this, DownloadService.class));
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.mp3list);
		Bundle extras = getIntent().getExtras();
		try {
			// The podcast arrives as a Parcelable extra named MyClass. With no extras the call
			// throws NullPointerException, and the podcast is taken from PodCastList instead, with
			// a clone kept.
			podItemInfo = (PodCastInfoBean) extras.getParcelable("MyClass");// podlist에서값전달받은
		} catch (NullPointerException e) {
			podItemInfo = PodCastList.getPodCastInfo();
			try {
				if(podItemInfo!=null) podItemInfoClon = (PodCastInfoBean) podItemInfo.clone();
			} catch (CloneNotSupportedException e1) {
				e1.printStackTrace();
			}

		}
		// A second fallback covers extras that exist but lack the podcast. If the static lookup
		// still yields null the clone is used, and if that is null too the process exits with
		// status 1.
		if (podItemInfo == null) {
			podItemInfo = PodCastList.getPodCastInfo();
			try {
				if(podItemInfo!=null) podItemInfoClon = (PodCastInfoBean) podItemInfo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			if (podItemInfo == null)
				podItemInfo = podItemInfoClon;
		}
		if (podItemInfo == null) {
			System.exit(1);
		}
		if (podItemInfo.getInternetYN() == 0) {
			internetYN = false;
		} else {
			internetYN = true;
		}
		Log.i("PODLIST", " 그알실?" + podItemInfo.getGuid());
		Log.i("PODLIST", " 그알실?" + podItemInfo.isBoolReverse());
		// When isBoolReverse() returns 1, the app cache directory is emptied before loading.
		if (podItemInfo.isBoolReverse() == 1) {
			clearApplicationCache(null);
		}

		podcastTitle = podItemInfo.getTitle();
		podcastTitle_service = podcastTitle;

		mp3playermain = (LinearLayout) findViewById(R.id.mp3playermain);
		startButton = (Button) this.findViewById(R.id.playButton);
		continueButton = (Button) this.findViewById(R.id.continueButton);
		five_mButton = (Button) this.findViewById(R.id.five_mBtn);
		fiveButton = (Button) this.findViewById(R.id.fiveBtn);
		textView = (TextView) this.findViewById(R.id.playtitle);
		timeView = (TextView) this.findViewById(R.id.time_where);
		episodeListView = (ListView) findViewById(R.id.Mp3ListView);
		comment_btn = (Button) this.findViewById(R.id.comment_btn);
		topLl = (LinearLayout) findViewById(R.id.topLl);
		eachinfo = (ImageButton) findViewById(R.id.eachinfo);
		thumnail = (ImageView) findViewById(R.id.thumnail);
		pod_title = (TextView) findViewById(R.id.pod_title);

		// Picasso loads the cover asynchronously with the info drawable as placeholder; an empty
		// or null address leaves the ImageView as laid out.
		if (podItemInfo.getImgAddr() != null
				&& !podItemInfo.getImgAddr().equals("")) {
			Picasso.with(getApplicationContext()).load(podItemInfo.getImgAddr()).placeholder(R.drawable.info)
					.into(thumnail);
		}
		pod_title.setText(podcastTitle);
		// 30 dp in pixels, negated: the lower bound for topsum in the touch listener.
		sizeoftop = (int) (CommonUtil.getInstance().convertDpToPixel(30, this)) * -1;// 30에 동적포지션
																						// 변환값을
																						// 적용
																						// 합니다.

		continueButton.setVisibility(View.VISIBLE);
		// The play button shows pause when the service player is already playing. The second block
		// repeats the icon choice and also shows the episode info button only during playback.
		if (MusicService.mPlayer != null && MusicService.mPlayer.isPlaying()) {
			startButton.setBackgroundResource(R.drawable.pause_change);
		} else {
			startButton.setBackgroundResource(R.drawable.btn_streamstream);
		}
		if (MusicService.mPlayer != null && MusicService.mPlayer.isPlaying()) {
			startButton.setBackgroundResource(R.drawable.pause_change);
			eachinfo.setVisibility(View.VISIBLE);
		} else {
			startButton.setBackgroundResource(R.drawable.btn_streamstream);
			eachinfo.setVisibility(View.GONE);
		}
		// Returns false so touches on the player area pass on to normal handling.
		mp3playermain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		candleButton = (Button) findViewById(R.id.candle);
		// Each tap flips candle_checker between yes and no, sets the matching icon and gray
		// background, then rebuilds the adapter through handlerCandleClick, since the adapter
		// class follows this setting. It does nothing before searchResults exists.
		candleButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (searchResults != null) {
					// 불상태일때는 false, 불켜질때는 true actionlistener.실행된다.
					if (!candlechecker()) {
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'yes' where NAME_PROPERTY ='candle_checker'");
						candleButton.setBackgroundResource(R.drawable.candle_icon);
						mp3playermain.setBackgroundColor(Color.rgb(238, 238, 238));
					} else {
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'no' where NAME_PROPERTY ='candle_checker'");
						candleButton
								.setBackgroundResource(R.drawable.candle_non_icon);
						mp3playermain.setBackgroundColor(Color.rgb(170, 170, 170));
					}
					handlerCandleClick.sendEmptyMessage(0);
				}
			}
		});

		eachinfo.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The country code from the list_contry_code property falls back to US when unset.
				String countyCD = CommonUtil.getInstance().propertyGetter(db, "list_contry_code");
				if (countyCD == null) {
					countyCD = "US";
				}
				EachInfoDialog eachInfoDialog = new EachInfoDialog(
						Mp3List.this, podItemInfo, countyCD, db);
				eachInfoDialog.show();
			}
		});
		// The initial icon and background follow the stored setting; candlechecker inserts yes
		// when the row is missing.
		if (candlechecker()) {
			candleButton.setBackgroundResource(R.drawable.candle_icon);
			mp3playermain.setBackgroundColor(Color.rgb(238, 238, 238));
		} else {
			candleButton.setBackgroundResource(R.drawable.candle_non_icon);
			mp3playermain.setBackgroundColor(Color.rgb(170, 170, 170));
		}

		// Picks the continue icon from the stored continue mode; a value matching none of the five
		// constants gets the same icon as CONTINUE_NONE.
		String ContinueType = CommonUtil.getInstance().getProperty(DbManager.withDB(this) , CommonUtil.CONTINUE_TITLE);
		if (ContinueType.equals(CommonUtil.CONTINUE_DOWN)) {
			continueButton.setBackgroundResource(R.drawable.continue_dn);
		} else if (ContinueType.equals(CommonUtil.CONTINUE_UP)) {
			continueButton.setBackgroundResource(R.drawable.continue_up);
		} else if (ContinueType.equals(CommonUtil.CONTINUE_DOWN_FILE)) {
			continueButton.setBackgroundResource(R.drawable.continue_dn_file);
		} else if (ContinueType.equals(CommonUtil.CONTINUE_UP_FILE)) {
			continueButton.setBackgroundResource(R.drawable.continue_up_file);
		} else if (ContinueType.equals(CommonUtil.CONTINUE_NONE)) {
			continueButton.setBackgroundResource(R.drawable.continue_no);
		} else {
			continueButton.setBackgroundResource(R.drawable.continue_no);
		}

		comment_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Builds a new static rankingBean addressed to this podcast and opens
				// CommentDialog at full size. The layout params are applied after show(), once the
				// dialog window exists.
				PodCastList.rankingBean = new PodCastInfoBean();
				PodCastList.rankingBean.setTitle("To " + podItemInfo.getTitle());
				PodCastList.rankingBean.setGuid(podItemInfo.getGuid());
				final CommentDialog mBottomSheet = new CommentDialog(Mp3List.this, PodCastList.rankingBean);
				mBottomSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);// 상단
																			// 다이얼그
																			// 모양을
																			// 없에는것.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				mBottomSheet.show();
				Window window = mBottomSheet.getWindow();
				window.setAttributes(params);

			}
		});

		// The cover image and the title label open the same podcast info dialog, each first
		// storing the podcast guid through setPodcastAddr.
		thumnail.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				CommonUtil.getInstance().setPodcastAddr(podItemInfo.getGuid());
				PodcastInfoDialog podinfo = new PodcastInfoDialog(
						Mp3List.this, podItemInfo);
				podinfo.requestWindowFeature(Window.FEATURE_NO_TITLE);

				podinfo.show();
			}
		});

		pod_title.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				CommonUtil.getInstance().setPodcastAddr(podItemInfo.getGuid());
				PodcastInfoDialog podinfoDialog = new PodcastInfoDialog(
						Mp3List.this, podItemInfo);
				podinfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				podinfoDialog.show();
			}
		});

		continueButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The dialog is given the database and the button itself.
				ContinuetDialog continueDialog = new ContinuetDialog(Mp3List.this, db, continueButton);
				continueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 상단
																	// 다이얼그
																	// 모양을 없에는것.

				continueDialog.show();
			}
		});

		// Shows only the local player's duration, in green; the next poll tick rewrites the label
		// in black with both times. Nothing happens before an episode is chosen or while
		// audio_play is not playing.
		timeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!where.equals("") && audio_play.isPlaying()) {
					timeView.setTextColor(Color.GREEN);
					timeView.setText(CommonUtil.getInstance().timeCaculator(
							audio_play.getDuration()));
				}
			}
		});

		// RadioService is stopped first. When bound, the icon is chosen from the state before the
		// call: the pause icon if the service player was stopped, the play icon if it was playing.
		// binded.pause() is called in both cases. When unbound, only the radio stop takes effect.
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				stopService(new Intent(Mp3List.this, RadioService.class));
				try {
					if (binded != null) {
						if (MusicService.mPlayer != null
								&& MusicService.mPlayer.isPlaying()) {
							startButton
									.setBackgroundResource(R.drawable.btn_streamstream);

						} else {

							startButton
									.setBackgroundResource(R.drawable.pause_change);

						}
						binded.pause();

					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		});

		// Two paths run in sequence. When the local player is playing, timer steps back 10
		// seconds: 25,000 ms becomes 15,000, and seekChaing moves the service player there; at
		// timer 0 or below it seeks to 0. Then, if a service connection exists and its player
		// plays, rewind() is called through the binder and the label is refreshed.
		five_mButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (audio_play != null && audio_play.isPlaying())
				{
					if (timer <= 0) {
						seekChaing(mProgress, 0, true);
					} else {

						timer = timer - 10000;
						seekChaing(mProgress, timer, true);
					}
				}
				if (tserviceConnection != null) {
					try {
						if (MusicService.mPlayer != null
								&& MusicService.mPlayer.isPlaying()
								&& binded != null) {
							binded.rewind();
							timeView.setText(CommonUtil.getInstance()
									.timeCaculator(
											MusicService.mPlayer
													.getDuration())
									+ " "
									+ CommonUtil.getInstance()
											.timeCaculator(
													MusicService.mPlayer
															.getCurrentPosition()));// 뷰타임
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

			}
		});

		five_mButton.setOnLongClickListener(new View.OnLongClickListener() {

			// A long press while the service plays at a position above 0 jumps to the start: timer
			// becomes 0 and is stored on fib and in the TIMER row for fib_playing's title.
			// Otherwise the long press does one binder rewind, like a click.
			public boolean onLongClick(View v) {
				// audio_play is only prepared, never started: the service's player is the one playing.
				if (fib_playing != null && MusicService.mPlayer != null && MusicService.mPlayer.isPlaying() && timer > 0) // 시크바위치
																				// 절대값
																				// 주기
				{
					timer = 0;
					fib.setTimer(timer);
					// timer is concatenated into the SQL text, while the titles go in as bound
					// arguments.
					db.execSQL("UPDATE TIMER SET timer = " + timer
							+ " where podtitle = ? and filetitle = ?",
							new Object[] { String.valueOf(podcastTitle),
									String.valueOf(fib_playing.getTitle()) });
					seekChaing(mProgress, 0, true);
					// The jump is the whole long press; a 10 s step after it would undo it.
					return true;
				}
				if (tserviceConnection != null) {
					try {
						if (MusicService.mPlayer != null
								&& MusicService.mPlayer.isPlaying()
								&& binded != null) {
							binded.rewind();
							timeView.setText(CommonUtil.getInstance()
									.timeCaculator(
											MusicService.mPlayer
													.getDuration())
									+ " "
									+ CommonUtil.getInstance()
											.timeCaculator(
													MusicService.mPlayer
															.getCurrentPosition()));// 뷰타임
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});

		// Forward counterpart of the back button. With the local player playing, timer grows by 10
		// seconds, from 25,000 ms to 35,000 ms, and seekChaing moves there. Then forward() is
		// called through the binder if connected, and the label is refreshed.
		fiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (audio_play != null && audio_play.isPlaying())
				{
					timer = timer + 10000;
					seekChaing(mProgress, timer, true);
				}
				if (tserviceConnection != null) {
					try {
						if (MusicService.mPlayer != null
								&& MusicService.mPlayer.isPlaying()) {
							if (binded != null) {
								binded.forward();
							}
							timeView.setText(CommonUtil.getInstance()
									.timeCaculator(
											MusicService.mPlayer
													.getDuration())
									+ " "
									+ CommonUtil.getInstance()
											.timeCaculator(
													MusicService.mPlayer
															.getCurrentPosition()));// 뷰타임
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});

		fiveButton.setOnLongClickListener(new View.OnLongClickListener() {

			// A long press jumps to 1.5 seconds before the end of audio_play's duration: for
			// 600,000 ms, timer becomes 598,500, is saved on fib and in the TIMER row, and the
			// service player seeks there. Without a playing service, or with timer at 0, it does
			// one forward step instead.
			public boolean onLongClick(View v) {
				if (fib_playing != null && MusicService.mPlayer != null && MusicService.mPlayer.isPlaying() && timer > 0)
				{
					timer = audio_play.getDuration() - 1500;
					fib.setTimer(timer);

					if (fib_playing != null) {
						db.execSQL("UPDATE TIMER SET timer = " + timer
								+ " where podtitle = ? and filetitle = ?",
								new Object[] { String.valueOf(podcastTitle),
										String.valueOf(fib_playing.getTitle()) });
					}

					seekChaing(mProgress, timer, true);
					return true;
				}
				if (tserviceConnection != null) {
					try {
						if (MusicService.mPlayer != null
								&& MusicService.mPlayer.isPlaying()) {
							if (binded != null) {
								binded.forward();
							}
							timeView.setText(CommonUtil.getInstance()
									.timeCaculator(
											MusicService.mPlayer
													.getDuration())
									+ " "
									+ CommonUtil.getInstance()
											.timeCaculator(
													MusicService.mPlayer
															.getCurrentPosition()));// 뷰타임
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});

		episodeListView.setFastScrollEnabled(true);
		episodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Handles a tap on an episode. A quick right swipe that ends on an item closes the
			// screen instead. Otherwise an episode on the device is opened by file type, and one
			// not on the device goes to the download dialog.
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (!boolcallWantToDeleteFielDialog) {

					// Same swipe test as the touch listener: under 300 ms, over 190 px to the
					// right and under 100 px of vertical drift. A touch from x 20 to x 250 in 200
					// ms with 30 px of drift gives 230 > 190 and finishes.
					if (upTime - downTime < 300 && (upX - downX > 190)
							&& Math.abs(upY - downY) < 100) {
						finish();
					} else {
						// 선택한 각각의 아이템 이 클릭되면 , 원래 플레이 되고 있던것은 stop 해야 한다.
						if (fib != null) {
							// The previously selected bean loses its playing mark before fib is
							// replaced.
							fib.setIsplaying(0);
						}

						view = v;
						selectedPosition = position;

						fib = (FileInfoBean) episodeListView.getItemAtPosition(position);
						// getInFile() of 1 marks an episode on the device; below, its enclosure
						// URL is used as a local file path.
						if (fib.getInFile() == 1) {
							startButton.setEnabled(true);
							mProgress.setEnabled(true);
							fiveButton.setEnabled(true);
							five_mButton.setEnabled(true);
							continueButton.setEnabled(true);
							startButton
									.setBackgroundResource(R.drawable.pause_change);

							// A different URL gets a new local player; a repeat tap on the same
							// episode clears the local and service pause flags instead.
							if (!where.equals(fib.getEnclosure_url())) {
								// 다른 곳을 선택 했다면..
								if (audio_play != null) {
									audio_play.stop();
									audio_play.release();
								}
								audio_play = new MediaPlayer();
							} else {
								pauseYN = false;
								MusicService.PAUSEYNINMUSICSERVICE = false;
							}
							where = fib.getEnclosure_url();

							if (fib.getTitle().length() > 22) {
								shownTitle = fib.getTitle().substring(0, 21) + "..";
							} else {
								shownTitle = fib.getTitle();
							}

							textView.setText(shownTitle);
							timeView.setText(fib.getDuration());

							// 음악이 플레이 되는 중이면 중지 시키고 애니매이션 stop
							if (audio_play != null && audio_play.isPlaying()) {
								stop(v, fib);
								timer = 0;
							}
							else { // 음악 선택이 되지 않았다면 0초로 mp3player 시작
								try {
									if (audio_play != null) {
										audio_play.release();
									}
									audio_play = new MediaPlayer();
									audio_play.reset();
									audio_play.setDataSource(where);
									audio_play.prepare();
									mProgress.setMax(audio_play.getDuration());
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							// The bean is written back at its position and the list is redrawn to
							// show the playing mark.
							if (fib != null) {
								fib.setIsplaying(1);
								searchResults.set(position, fib);
								adapter.notifyDataSetChanged();
							}

							// 방금 선택된 fib가 오디오 파일인지 비디오파일인지 알아내자.
							int extensionStart = fib.getEnclosure_url().lastIndexOf(".") + 1;
							String endOffile = fib.getEnclosure_url().substring(extensionStart);

                            // Video: unlike handlerStream, a null playflag here counts as N and is
                            // updated to Y, and no score is posted. Music and radio services are
                            // stopped before the video intent from CommonUtil is started.
                            if (CommonUtil.getInstance().videofilenameChecker(endOffile)) {
								//비디오 파일이면..

                                Cursor cursor = db.rawQuery(
                                        "select playflag from TIMER where podtitle = ? and filetitle = ?",
                                        new String[] { String.valueOf(podcastTitle),
                                                String.valueOf(fib.getTitle()) });
                                String result = "Y";
                                if (cursor.getCount() >= 1) {
                                    cursor.moveToNext();
                                    if (cursor.getString(0) != null) {
                                        result = cursor.getString(0);
                                    } else {
                                        result = "N";
                                    }
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }
                                if (!result.equals("Y")) {
                                    db.execSQL("UPDATE TIMER SET playflag = 'Y' where podtitle = ? and filetitle = ?",
                                            new Object[] { String.valueOf(podcastTitle),
                                                    String.valueOf(fib.getTitle()) });
                                    fib.setPlayflag("Y");
                                }

                                try {
                                    stopService(new Intent(Mp3List.this, MusicService.class));
                                    stopService(new Intent(Mp3List.this, RadioService.class));

                                    overridePendingTransition(R.anim.leftin,
                                            R.anim.leftout);
                                    startActivity(CommonUtil.getInstance().getVideoIntent(fib.getEnclosure_url()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (endOffile.equals("pdf") || endOffile.equals("PDF")) {
								// pdf 파일이면.
								Intent target = new Intent();
								target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								target.setAction(android.content.Intent.ACTION_VIEW);
								target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								File file = new File(fib
										.getEnclosure_url());
								target.setDataAndType(Uri.fromFile(file),"application/pdf");
								try {
									// Without an app for the type, startActivity throws and a
									// short toast is shown.
									startActivity(target);
									overridePendingTransition(R.anim.leftin,
											R.anim.leftout);
								} catch (Exception e) {
									Toast.makeText(Mp3List.this,
											"No E-book player is found for PDF file",
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							} else if (endOffile.equals("epub") || endOffile.equals("EPUB")) {
								// epub 파일이면.
								Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
								myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								File file = new File(fib.getEnclosure_url());
								myIntent.setDataAndType(Uri.fromFile(file),
										"application/epub+zip");
								try {
									startActivity(myIntent);
									overridePendingTransition(R.anim.leftin,
											R.anim.leftout);
								} catch (Exception en) {
									Toast.makeText(Mp3List.this,
											"No E-book player is found for EPUB file",
											Toast.LENGTH_SHORT).show();
									en.printStackTrace();
								}
							} else {
								// 완전 mp3파일이라고 생각하자!
								stopService(new Intent(Mp3List.this, MusicService.class));
								playingFlag = position;
								if (CommonUtil.getInstance().outterPlayerChecker(db).equals("no")) {

									// outter player 허용안할때.
									play(where, v, fib);
									fib_playing = fib;
									service_fib = fib_playing;
									searchResultsSize = searchResults.size();

									if (MusicService.mPlayer != null
											&& !MusicService.mPlayer
													.isPlaying()) {
										stopService(new Intent(Mp3List.this,
												MusicService.class));
									}
									// Stopping, restarting and binding the service run on a
									// separate thread; the ServiceConnection callbacks are still
									// delivered on the main thread.
									Thread musicServicethread = new Thread(
											new Runnable() {
												@Override
												public void run() {
													stopService(new Intent(
															Mp3List.this,
															MusicService.class));
													Intent myIntent = new Intent(
															Mp3List.this,
															MusicService.class);
													myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													MusicService.USERTOUCH = false;
													startService(new Intent(
															Mp3List.this,
															MusicService.class));
													stopService(new Intent(
															Mp3List.this,
															RadioService.class));
													tserviceConnection = new ServiceConnection() {
														@Override
														public void onServiceConnected(
																ComponentName className,
																IBinder service) {
															binded = IMp3Controller.Stub
																	.asInterface(service);
															if (MusicService.mPlayer != null
																	&& MusicService.mPlayer
																			.isPlaying()) {
																timeView.setText(CommonUtil
																		.getInstance()
																		.timeCaculator(
																				MusicService.mPlayer
																						.getDuration())
																		+ " "
																		+ CommonUtil
																				.getInstance()
																				.timeCaculator(
																						MusicService.mPlayer
																								.getCurrentPosition()));
															}
														}

														@Override
														public void onServiceDisconnected(
																ComponentName className) {

														}
													};

													CommonUtil.getInstance().setProperty(db, "KILLTIMER",
															"0");
													MusicService.KILL_TILE = false;
													bindService(
															new Intent(
																	Mp3List.this,
																	MusicService.class),
															tserviceConnection,
															0);
												}
											});
									musicServicethread.start();
									mProgress.setEnabled(true);
									eachinfo.setVisibility(View.VISIBLE);
                                    startButton.setBackgroundResource(R.drawable.pause_change);
									// Playback resumes from the position saved on the episode.
									seekChaing(mProgress, fib.getTimer(), true);

								} else {
									// outterplayer 허용 일때
									File MP3file = new File(fib
											.getEnclosure_url());
									// Outside player: the file is offered with type audio/mp3; if
									// no app is found, the error is only printed.
									Intent target = new Intent();
									target.setAction(android.content.Intent.ACTION_VIEW);
									target.setDataAndType(Uri.fromFile(MP3file),"audio/mp3");
									try {
										startActivity(target);
										overridePendingTransition(R.anim.leftin,
												R.anim.leftout);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}

						} else {
							// Not on the device: online, the download dialog opens directly;
							// offline, the offline notice is shown and the download dialog opens
							// as well.
							if (internetYN) {
								downloadClick(fib, position, v);
							} else {
								// 오프라인게 클릭되서 클릭이 되면,
								callOfflineDownloadMessageDialog();
								downloadClick(fib, position, v);

							}
						}
					}
				}

			}
		});

		episodeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Long press: if the current fib is downloading, asks whether to stop; otherwise
			// selects the pressed item and, when it is on the device, asks to delete it. Returning
			// false leaves the event unconsumed.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Cleared at the start of each long press; only the delete dialog sets it back to
				// true.
				boolcallWantToDeleteFielDialog = false;
				if (fib != null && fib.isIsdownloading() == 1) {
					// 다운로딩 받고 있는 화일을 롱클릭 하면...
					callWantStopDownDialog();
				} else {
					selectedPosition = position;

					fib = (FileInfoBean) episodeListView.getItemAtPosition(position);
					if (fib.getInFile() == 1) {
						callWantToDeleteFielDialog();
					}
				}
				return false;

			}
		});

		// Records touch times and coordinates for swipe-to-close and tracks drag distance in
		// topsum. Returns false so the list still scrolls and dispatches item clicks.
		episodeListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					upTime = System.currentTimeMillis();
					upX = event.getX();
					upY = event.getY();

					break;
				case MotionEvent.ACTION_DOWN:
					// A new press zeroes the up values, so the swipe test below fails until the
					// finger lifts: upTime 0 minus the current downTime is negative, and upX 0
					// minus a non-negative downX is never over 190.
					downTime = 0;
					downX = 0;
					upTime = 0;
					upX = 0;
					downTime = System.currentTimeMillis();
					downX = event.getX();
					downY = event.getY();
					moveY = event.getY();
					break;
				}
				// 빠르게 오른쪽으로 밀면 화면을 닫는다.
				if (upTime - downTime < 300 && (upX - downX > 190)
						&& Math.abs(upY - downY) < 100) {
					finish();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (episodeListView != null) {
						// topsum moves only when this move goes the same way as the previous one,
						// so a single reversed step is not counted. It is then clamped to the
						// range sizeoftop to 0.
						if (isMachedDirection(PreMove, moveY - event.getY())) {
							topsum -= (moveY - event.getY());
							if (topsum <= sizeoftop) {
								topsum = sizeoftop;
							}

							if (topsum >= 0) {
								topsum = 0;
							}

						}

					}
					PreMove = moveY - event.getY();
					moveY = event.getY();

				}
				return false;
			}
		});

		// For podcast types 4 and 7, the first load asks for the partial list.
		if (podItemInfo.getVideoYM() == 4
				|| podItemInfo.getVideoYM() == 7) {
			showall = false;
		}
		createThreadAndDialog();

		// The list refresh loop starts one second after creation.
		downloadcheckHandler.sendEmptyMessageDelayed(0, 1000);
		audio_play = new MediaPlayer();
		audio_play.setOnCompletionListener(mOnComplete);
		audio_play.setOnSeekCompleteListener(mOnSeekComplete);
		// mProgress is static and is found only here; the listeners above read it only when they
		// fire, which is after onCreate returns.
		mProgress = (SeekBar) this.findViewById(R.id.progress);
		mProgress.setOnSeekBarChangeListener(mOnSeek);
		mProgressHandler.sendEmptyMessageDelayed(0, 200);
		if (MusicService.mPlayer != null && MusicService.mPlayer.isPlaying()) {
			mProgress.setMax(MusicService.mPlayer.getDuration());
		}

	}

	// True when both values have the same sign, counting 0 as positive: (3, 5) and (0, 2) match,
	// while (-2, 4) and (0, -1) do not.
	private boolean isMachedDirection(float moved, float now) {
		if ((moved >= 0 && now >= 0) || (moved < 0 && now < 0)) {
			return true;
		} else {
			return false;
		}

	}

	// Set by play(): false when the local player was idle at the call, true when it was already
	// playing. onDestroy shows its leave notice only while this is false.
	private boolean pauseYN = false;

	// Starts no playback itself. When the local player is idle, it shows the info button, sets the
	// pause icon, makes fib the playing episode and sets its TIMER playflag to Y if it was not
	// already.
	private void play(String position, View v, FileInfoBean bean) {
		try {

			if (!audio_play.isPlaying()) {
				// popinfoHandler delivers the visibility change on the main thread that created
				// it; play() is also called from handlerStream's worker.
				popinfoHandler.sendEmptyMessage(0);

				startButton.setBackgroundResource(R.drawable.pause_change);
				fib_playing = fib;

				Cursor cursor = db.rawQuery(
						"select playflag from TIMER where podtitle = ? and filetitle = ?",
						new String[] { String.valueOf(podcastTitle),
								String.valueOf(fib_playing.getTitle()) });
				String result = "Y";
				// Here a null playflag counts as N and is updated; with no row at all, result
				// stays Y and nothing is written.
				if (cursor.getCount() >= 1) {
					cursor.moveToNext();
					if (cursor.getString(0) != null) {
						result = cursor.getString(0);
					} else {
						result = "N";
					}
				}
				if (cursor != null)
					cursor.close();

				if (!result.equals("Y")) {
					db.execSQL("UPDATE TIMER SET playflag = 'Y' where podtitle = ? and filetitle = ?",
							new Object[] { String.valueOf(podcastTitle),
									String.valueOf(fib_playing.getTitle()) });
					fib.setPlayflag("Y");

				}

				pauseYN = false;
			} else {

				pauseYN = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Stops only the local player and zeroes the seek bar; the service player is not touched.
	public void stop(View v, FileInfoBean bean) {

		if (audio_play != null) {
			audio_play.stop();
			mProgress.setProgress(0);
		}
	}

	// Only user-made changes act: timer takes the new position, the label is refreshed and the
	// service player seeks. The label is filled before seekTo, so it shows the old position until
	// the next poll tick.
	public void seekChaing(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			timer = progress;
			timeView.setTextColor(Color.BLACK);
			if (MusicService.mPlayer != null) {
				timeView.setText(CommonUtil.getInstance().timeCaculator(
						MusicService.mPlayer.getDuration())
						+ " "
						+ CommonUtil.getInstance().timeCaculator(
								MusicService.mPlayer.getCurrentPosition()));
				MusicService.mPlayer.seekTo(progress);// 시크바 처리.
			}
		}
	}

	// When bound and the service is playing, binded.start() is called. Then the connection is
	// unbound, with errors such as an unregistered connection printed, and a service whose player
	// is idle is stopped.
	@Override
	public void onStop() {
		super.onStop();

		if (MusicService.mPlayer != null) {
			try {
				if (binded != null && MusicService.mPlayer.isPlaying()) {

					binded.start();

				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		if (tserviceConnection != null) {
			try {
				unbindService(tserviceConnection);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (MusicService.mPlayer != null && !MusicService.mPlayer.isPlaying()) {
			stopService(new Intent(Mp3List.this, MusicService.class));
		}
	}

	// Shows the leave notice when the local player is still playing, not paused and the episode is
	// not downloading. It then releases that player, closes the database and its helper, clears
	// lack, dismisses the loading dialog and unregisters any receivers that were set.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (audio_play != null && fib != null && audio_play.isPlaying()
				&& !pauseYN && fib.isIsdownloading() == 0) {
			Toast.makeText(this, getText(R.string.homeout), Toast.LENGTH_LONG)
					.show();
		}
		if (audio_play != null) {
			audio_play.release();
			audio_play = null;
		}
		if (phoneListener != null) {
			phoneListener = null;
		}

		if (db != null) {
			db.close();
		}
		if (proDB != null) {
			proDB.close();
		}
		lack = false;
		if (loagindDialog != null) {
			loagindDialog.dismiss();
		}

		try {
			if (buttonReceiver != null)
				unregisterReceiver(buttonReceiver);
			if (headsetPlugReceiver != null)
				unregisterReceiver(headsetPlugReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Ends the 3-second download refresh loop and the progress polling.
		retrydownloading = false;
		mProgressHandler.removeMessages(0);
		mOnSeek = null;
		isNotOnDestoryCalled = false;
	}

	/***************************** add/statusBar************************************************************/
	public void setStatusBar() {

		// Posts a notification the user cannot clear, whose tap reopens this activity through a
		// PendingIntent.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		peep = getText(R.string.squeak);
		titleCS = getText(R.string.app_name);
		notification = new Notification(R.drawable.ic_launcher, titleCS, System.currentTimeMillis());

		Intent notificationIntent = new Intent(Mp3List.this, Mp3List.class);
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		notification.setLatestEventInfo(this, titleCS, peep, contentIntent);
		notification.flags |= Notification.FLAG_NO_CLEAR;

		mNotificationManager.notify(HELLO_ID, notification);
	}

	/***************************** add/다운로드부분************************************************************/

	// 방금 선택한 다운로드 부분의 item과 해당뷰등등 넘겨주고 관련된func게 사용할수 있게 한다.
	private void downloadClick(FileInfoBean fib, int positon, View v) {

		// The dialog gets the episode, podcast, position and row view; this activity is its
		// dismiss listener, so the choice arrives in onDismiss.
		SelectDownloadingDialog selectDownloadingDialog = new SelectDownloadingDialog(
				Mp3List.this, fib, podItemInfo, positon, v);
		selectDownloadingDialog.setOnDismissListener(Mp3List.this);
		selectDownloadingDialog.show();
	}

	// Result 1 starts the download of fib, result 2 streams the position and view saved in the
	// dialog, and any other result does nothing. The cast holds because downloadClick is the only
	// place this activity registers itself as a dismiss listener.
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (((SelectDownloadingDialog) dialogInterface).getResult() == 1) {
			startDownload();

		} else if (((SelectDownloadingDialog) dialogInterface).getResult() == 2) {

			streaminig(((SelectDownloadingDialog) dialogInterface).getPosition(),
					((SelectDownloadingDialog) dialogInterface).getView());

		}
	}

	// Plays fib without downloading, stopping the local player first if it is playing. A video
	// opens its remote origin URL as video/mp4 in an outside app, then records the play and posts
	// the score as handlerStream does. PDF and EPUB open from the enclosure path, and anything
	// else goes to handlerStream.
	private void streaminig(int position, View v) {
		positionStreaming = position;

		if (audio_play != null && audio_play.isPlaying()) {
			fib.setIsplaying(0);
			if (fib != null)
				stop(null, fib);
			timer = 0;
		}

		int extensionStart = fib.getEnclosure_url().lastIndexOf(".") + 1;
		String endOffile = fib.getEnclosure_url().substring(extensionStart);
		if (CommonUtil.getInstance().videofilenameChecker(endOffile)) {
			Intent target = new Intent();
			target.setAction(android.content.Intent.ACTION_VIEW);

			Uri video = Uri.parse(fib.getOriginGuid());
			target.setDataAndType(video, "video/mp4");
			stopService(new Intent(Mp3List.this, MusicService.class));
			stopService(new Intent(Mp3List.this, RadioService.class));
			startActivity(target);
			overridePendingTransition(R.anim.leftin, R.anim.leftout);
			Cursor cursor = db.rawQuery(
					"select playflag from TIMER where podtitle = ? and filetitle = ?",
					new String[] { String.valueOf(podcastTitle),
							String.valueOf(fib.getTitle()) });
			String result = "Y";
			if (cursor.getCount() >= 1) {
				cursor.moveToNext();
				if (cursor.getString(0) != null) {
					result = cursor.getString(0);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			if (!result.equals("Y")) {
				db.execSQL("UPDATE TIMER SET playflag = 'Y' where podtitle = ? and filetitle = ?",
						new Object[] { String.valueOf(podcastTitle),
								String.valueOf(fib.getTitle()) });
				fib.setPlayflag("Y");

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("podcastTitle", podItemInfo
						.getTitle()));
				params.add(new BasicNameValuePair("episodeTitle", fib
						.getTitle()));
				Locale thisLocale = getResources().getConfiguration().locale;
				params.add(new BasicNameValuePair("locale", thisLocale
						.getCountry()));
				params.add(new BasicNameValuePair("score", "10"));
				new Thread(new HttpSenderRunnable(
						"http://stats.podcast-app.example/statistic/scorePlus.do",
						params)).start();
			}
		} else if (/* PDF파일 인경우 */endOffile.equals("pdf")
				|| endOffile.equals("PDF")) {
			// pdf 파일이면.
			Intent target = new Intent();
			target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			target.setAction(android.content.Intent.ACTION_VIEW);
			target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			File file = new File(fib.getEnclosure_url());
			target.setDataAndType(Uri.fromFile(file), "application/pdf");
			try {
				startActivity(target);
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (/* EPUB 파일인 경우 */endOffile.equals("epub")
				|| endOffile.equals("EPUB")) {
			// epub 파일이면.
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			File file = new File(fib.getEnclosure_url());
			myIntent.setDataAndType(Uri.fromFile(file), "application/epub+zip");
			try {
				startActivity(myIntent);
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
			} catch (Exception en) {
				en.printStackTrace();
			}
		} else {
			handlerStream.sendEmptyMessage(0);
		}
	}

	// Stamps fib with the podcast feed address and image, redraws the list, checks the Wi-Fi-only
	// setting, queues fib once under the key podcast title plus enclosure URL, then restarts
	// DownloadService. Title T and URL U give key TU; a second request for the same pair is not
	// queued again, but the service still restarts.
	private void startDownload() {
		if (fib != null) {
			fib.setPodcasetXml(podItemInfo.getGuid());
			fib.setMainImgAddr(podItemInfo.getImgAddr());
			searchResults.set(selectedPosition, fib);
			adapter.notifyDataSetChanged();
			if (CommonUtil.getInstance().propertyGetter(db, "downloadonlyinwifi")
					.equals("yes")) {// setting을 보고
				ConnectionCheckerForWifiOnly wifiChecker = new ConnectionCheckerForWifiOnly(
						getApplicationContext());
				// Any result other than 1 from checkAllConnection shows the Wi-Fi-only notice and
				// returns before queuing; a result of 1 marks the episode as Wi-Fi-only.
				if (wifiChecker.checkAllConnection() != 1) {
					Toast.makeText(
							this,
							"SETUP:"
									+ getResources().getString(
											R.string.downinwifionly_txt),
							Toast.LENGTH_LONG).show();
					return;
				} else {
					fib.setOnlyWifi(1);
				}
			}

			if (CommonUtil.getInstance().getDownloadQueueMap()
					.get(fib.getPdocastTitle() + fib.getEnclosure_url()) == null) {
				CommonUtil.getInstance()
						.getDownloadQueueMap()
						.put(fib.getPdocastTitle() + fib.getEnclosure_url(),
								fib);

				CommonUtil.getInstance().getDownloadQueue().add(fib);
			}
			stopService(new Intent(Mp3List.this, DownloadService.class));
			startService(new Intent(Mp3List.this, DownloadService.class));
		}
	}

	/***************************** add/다이얼로그************************************************************/

	// 다운로딩 중에는 lv-list선택을 삭제 할수 없는 기능 넣어야 함(다운로딩아이콘을 보고).
	private void callWantToDeleteFielDialog() {
		// The flag is raised before the dialog appears, so taps are ignored while it is open. Yes
		// deletes the file. On success the bean returns to its remote URL, loses its playing mark
		// and on-device state, and is removed from the downloaded map under podcast title plus
		// origin URL. On failure a toast names the path.
		boolcallWantToDeleteFielDialog = true;
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		final String message = getResources().getString(R.string.delete_file);
		final String yes = getResources().getString(R.string.yes);
		final String no = getResources().getString(R.string.no);

		alt_bld.setMessage(message).setCancelable(false)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						if (fileDeleter()) {
							// Before KitKat, a media-mounted broadcast for external storage is
							// sent after a delete.
							if (!CommonUtil.getInstance().androidVerisonKitKatChecker()) {
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_MOUNTED, Uri
												.parse("file://"
														+ Environment
																.getExternalStorageDirectory())));
							}

							fib.setEnclosure_url(fib.getOriginGuid());
							fib.setIsplaying(0);
							fib.setInFile(0);
							CommonUtil.getInstance()
									.getDownloadedMap()
									.remove(fib.getPdocastTitle()
											+ fib.getOriginGuid());
							searchResults.set(selectedPosition, fib);
							adapter.notifyDataSetChanged();

						} else {
							dialog.cancel();

							Toast.makeText(Mp3List.this,
									"Fail deleting " + fib.getEnclosure_url(),
									Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.show();
		// The listener is attached after show(); it clears the flag however the dialog closes.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				boolcallWantToDeleteFielDialog = false;
			}
		});
	}

	// 다운로딩중인 화일을 삭제하겠는지 묻는 화일.
	private void callWantStopDownDialog() {
		// The dialog cannot be closed by back or an outside touch; the choice is made only through
		// its two buttons.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		final String message = getResources().getString(R.string.stopdown);
		final String yes = getResources().getString(R.string.yes);
		final String no = getResources().getString(R.string.no);

		alt_bld.setMessage(message).setCancelable(false)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}

				})

				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	// Yes reloads through createThreadAndDialog with showall true; the loader appends only entries
	// beyond the current size, so existing rows keep their positions. No closes it. showall stays
	// true either way, so the question is not asked again.
	private void showallDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		final String message = getResources().getString(R.string.showall);
		final String yes = getResources().getString(R.string.yes);
		final String no = getResources().getString(R.string.no);

		alt_bld.setMessage(message).setCancelable(false)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						showall = true;
						createThreadAndDialog();
					}

				})

				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	// Informational notice with one button labelled by the squeak string; closing it changes
	// nothing.
	private void callOfflineDownloadMessageDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		final String message = getResources().getString(
				R.string.offline_download);
		final String yes = getResources().getString(R.string.squeak);

		alt_bld.setMessage(message).setCancelable(false)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}

				});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	// Deletes the file at fib's enclosure URL read as a path; returns false if nothing was
	// deleted.
	private boolean fileDeleter() {
		File delFile = new File(fib.getEnclosure_url());
		return delFile.delete();
	}

	/***************************** add/메뉴부분************************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single untitled item with the settings icon; onOptionsItemSelected opens SetupActivity
		// for any item.
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "").setIcon(R.drawable.settings_icon);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(Mp3List.this, SetupActivity.class);
		startActivity(intent);
		return true;
	}

	/***************************** add/data insert and list************************************************************/
	void createThreadAndDialog() {
		// Shows the loading dialog, then parses on a new thread; listLoadedHandler dismisses the
		// dialog, and so does onDestroy.
		loagindDialog = new UProgressDialog(this);
		loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loagindDialog.show();

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// onDestroy clears lack. If the screen is destroyed while the parse is
					// running, lack is false when the parse finishes, and listLoadedHandler is not posted.
					lack = true;
					if (searchResults == null) {

						searchResults = new ArrayList<FileInfoBean>();
					}
					// Each call builds a new parser with the current showall, so a call after
					// showallDialog asks for the full list.
					episodeParser = new Xmlpaser(podItemInfo.getGuid(), Mp3List.this,
							internetYN, podItemInfo, showall, thisLocale);
					List<FileInfoBean> tempList = episodeParser.getList(podItemInfo
							.isBoolReverse());
					FileInfoBean fibForDateDiffit = null;
					if (searchResults.size() > 0) {
						fibForDateDiffit = searchResults
								.get(searchResults.size() - 1);
					}
					// 이미 있는 항목 뒤로 새 항목만 추가한다.
					for (int i = searchResults.size(); tempList != null && i < tempList.size(); i++) {
						// Copies only the entries past the current size: with 20 rows held and 50
						// parsed, entries 20 to 49 are added. A null parse adds nothing.
						searchResults.add(tempList.get(i));
					}
					
					// Offline, the offline toast is shown whether or not parsing gave a list;
					// online, a null list shows the load-failure toast unless the screen has been
					// destroyed.
					if (!internetYN) {
						if (tempList == null) {
							Log.i("PODLIST","\uc885\ub8cc\ud558\ub294 \ubd80\ubd84 \uc885\ub8e7\uc9c0\ub294 \uc54a\uc74c"+ internetYN);
						}
						offlineToastHandler.sendEmptyMessage(0);
					} else if (tempList == null && lack) {
						failedDownloadToastHandler.sendEmptyMessage(0);
						Log.i("PODLIST","\uc885\ub8cc\ud558\ub294 \ubd80\ubd842 \uc885\ub8e7\uc9c0\ub294 \uc54a\uc74c"+ internetYN);
					}

					// listLoadedHandler builds or refreshes the adapter on the UI thread. The worker thread
					// only fills searchResults.
					if (lack) {
						listLoadedHandler.sendEmptyMessage(0);
					}

				} catch (java.lang.IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
		t.start();

	}

	// The first load creates the adapter class matching candle_checker; later loads only notify
	// it. The loading dialog is dismissed and the scroll listener is set anew on each load.
	private Handler listLoadedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (adapter == null) {
				if(candlechecker()){
					adapter = new Mp3ListBaseAdapter(
							Mp3List.this, searchResults, internetYN, podItemInfo);
				} else {
					adapter = new Mp3ListBaseAdapterOLD(
							Mp3List.this, searchResults, internetYN, podItemInfo);
				}
				episodeListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			loagindDialog.dismiss();
			
			episodeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// SCROLL_STATE is stored before the id check, so downloadcheckHandler sees
					// every state change.
					SCROLL_STATE = scrollState;
					if (view.getId() == episodeListView.getId()) {
						final int currentFirstVisibleItem = episodeListView
								.getFirstVisiblePosition();
						if (currentFirstVisibleItem > mLastFirstVisibleItem) {
							mIsScrollingUp = false;
						}  else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
								mIsScrollingUp = true;
						}
						mLastFirstVisibleItem = currentFirstVisibleItem;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// End of list: 10 rows visible from index 40 of 50 give 50 >= 50. Only types
					// 4, 7, 9 and 11 ask, and showall is set before the dialog, so a fling that
					// keeps hitting the end asks only once.
					if (firstVisibleItem + visibleItemCount >= totalItemCount) {
						if (podItemInfo.getVideoYM() == 4
								|| podItemInfo.getVideoYM() == 7
								|| podItemInfo.getVideoYM() == 9
								|| podItemInfo.getVideoYM() == 11) {
							if (!showall) {
								showall = true;
								showallDialog();
							}

						}

					}

				}
			});

		}
	};

	private Handler handlerCandleClick = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            // The candle setting changes which adapter class is used, so a new adapter replaces
            // the old one instead of a notify.
            if(candlechecker()){
                adapter = new Mp3ListBaseAdapter(
                        Mp3List.this, searchResults, internetYN, podItemInfo);
            } else {
                adapter = new Mp3ListBaseAdapterOLD(
                        Mp3List.this, searchResults, internetYN, podItemInfo);
            }
			episodeListView.setAdapter(adapter);
			
			loagindDialog.dismiss();
			
			episodeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					SCROLL_STATE = scrollState;
					if (view.getId() == episodeListView.getId()) {
						final int currentFirstVisibleItem = episodeListView
								.getFirstVisiblePosition();
						if (currentFirstVisibleItem > mLastFirstVisibleItem) {
							mIsScrollingUp = false;
						}  else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
								mIsScrollingUp = true;
						}
						mLastFirstVisibleItem = currentFirstVisibleItem;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Same end-of-list rule as in listLoadedHandler. This listener replaces the old one
					// because the adapter was rebuilt.
					if (firstVisibleItem + visibleItemCount >= totalItemCount) {
						if (podItemInfo.getVideoYM() == 4
								|| podItemInfo.getVideoYM() == 7
								|| podItemInfo.getVideoYM() == 9
								|| podItemInfo.getVideoYM() == 11) {
							if (!showall) {
								showall = true;
								showallDialog();
							}

						}

					}

				}
			});

		}
	};

	public static boolean lack = false;
	// Both toast handlers are posted from the parse worker, so the toast is shown on the main
	// thread.
	private Handler offlineToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(
					Mp3List.this,
					getResources().getString(R.string.offline_call),
					Toast.LENGTH_LONG).show();

		}
	};
	private Handler failedDownloadToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(
					Mp3List.this,
					getResources().getString(R.string.faile_download_list),
					Toast.LENGTH_LONG).show();

		}
	};

	@Override
	public void finish() {
		// Every finish, including the swipe to close, plays the right slide transition.
		super.finish();
		overridePendingTransition(R.anim.rightout, R.anim.rightin);
	}

	private Handler popinfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			eachinfo.setVisibility(View.VISIBLE);
		}
	};

	// Reads candle_checker through DbManager.withDB(this) but inserts the default through the db
	// field. A stored value other than yes gives false.
	private boolean candlechecker() {
		boolean check = false;
		Cursor cursor = DbManager.withDB(this).rawQuery(
				"select " + "VALUE_PROPERTY" + " from " + "PROPERTY"
						+ " where " + "NAME_PROPERTY" + " = '"
						+ "candle_checker" + "'", null);
		if (cursor.getCount() >= 1) {
			cursor.moveToNext();
			check = cursor.getString(0).equals("yes") ? true : false;
		} else {
			// 값이 없으면 기본값 yes로 저장한다.
			ContentValues row = new ContentValues();
			row.put("NAME_PROPERTY", "candle_checker");
			row.put("VALUE_PROPERTY", "yes");
			db.insert("PROPERTY", null, row);
			check = true;
		}

		return check;
	}

	// Phone-state reactions for the local player. Ringing or off-hook pauses it and shows the play
	// icon. A return to idle after either calls play() when the service is not paused, then clears
	// both flags.
	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_IDLE) {// 혼자있을때(Ringcall해제
															// 했을때.)
				if (audio_play != null
						&& !MusicService.PAUSEYNINMUSICSERVICE) {

					if (igotcalled_flag || igotrining_flag)
					{
						play(where, view, null);
					}
				}
				igotcalled_flag = false;
				igotrining_flag = false;
			} else if ((state == TelephonyManager.CALL_STATE_RINGING)) {// ------>전화가
																		// 울렸을때,호출받는(IncomingCall)
				igotrining_flag = true;
				if (audio_play != null && audio_play.isPlaying()) {

					startButton
							.setBackgroundResource(R.drawable.btn_streamstream);
					audio_play.pause();
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				// -------->OutgoingCall(전화를걸때.)------>전화가 받을경우.
				igotcalled_flag = true;

				if (audio_play != null && audio_play.isPlaying()) {

					startButton
							.setBackgroundResource(R.drawable.btn_streamstream);
					audio_play.pause();
				}
			}
		}
	};

	// Set while a call rings or is off-hook; MyPhoneStateListener resumes only if one of them is
	// set.
	private boolean igotcalled_flag = false;
	private boolean igotrining_flag = false;

	// Deletes every file under dir, recursing into folders, while the folders themselves are kept.
	// A null dir means the app cache directory. Errors, such as listFiles returning null, end the
	// walk silently.
	private void clearApplicationCache(java.io.File dir) {
		if (dir == null)
			dir = getCacheDir();
		if (dir == null)
			return;

		java.io.File[] children = dir.listFiles();
		try {
			for (int i = 0; i < children.length; i++)
				if (children[i].isDirectory())
					clearApplicationCache(children[i]);
				else
					children[i].delete();
		} catch (Exception e) {

		}
	}

}

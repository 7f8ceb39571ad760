package paid.com.didueattherat.service;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.didueattherat.aidl.IMp3Controller;

import paid.com.didueattherat.Mp3List;
import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.broadcastreceiver.RemoteControlReceiver;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.util.CommonUtil;

/**
 * Service that handles media playback. It plays the file selected in
 * {@link Mp3List}, shows the playback controls in a notification and in a
 * floating view, and reacts to phone calls, headset unplugging and the
 * lock screen.
 */
public class MusicService extends Service implements
		OnCompletionListener {

	// The ID we use for the notification (the onscreen alert that appears at
	// the notification
	// area at the top of the screen as an icon -- and as text as well if the
	// user expands the
	// notification area).
	final static int NOTIFICATION_ID = 1;

	// duck mode volume level
	public final float DUCK_VOLUME = 0.1f;
	/**
	 * The tag we put on debug messages
	 */
	final static String TAG = "DUER";
	public static MediaPlayer mPlayer = null;// 미디어플레이어 클래스 선언
	public static Notification mNotification = null;// 노티피케이션 클래스 선언
	private static NotificationManager mNotificationManager;//노티피케이션 관리자 선언

	static int timer = 0;
	static RemoteViews remoteViews;// 노티피케이션 페이지선언
	static PendingIntent pi = null;// 노티피케이션 클릭시 실행할 인텐트

	public static boolean USERTOUCH = false;// 버튼 터치 상태 담을 변수

	private static Button servce_pause_btn;// 화면계층 일시정지 버튼 선언
	private LayoutInflater _layOutInflater;// 레이아웃 인플레이터
	private WindowManager _winMgr;// 화면계층 버튼
	private View _hudPageView;// 화면계층에 올라갈 뷰
	private Instrumentation _instr;
	private LayoutParams _layOutParams;// 화면계층 버튼의 위치를 만들기 위해 선언
	private Button left_ten_btn;// 10초 뒤로가기 버튼
	private Button right_ten_btn;// 10초 앞으로가기 버튼
	private Button rss_btn;// 화면계층 버튼을 접고 펼치는 버튼
	private Button closeBtn;// 화면계층 버튼 닫기 버튼
	private ImageView emptyImage;// 화면계층에서 좌우버튼과 플로팅버튼 사이의 이미지공간
	public static String podcastTitle_service = null;
	private ListView episodeListView;// 파일 목록
	private AudioManager audioManager;// 오디오 클래스
	private IntentFilter scrOnFilter;// 화면 키면 실행시키려고 만들어 놓은 리시버 인텐트필터
	private BroadcastReceiver scrOnReceiver;// 화면 키면 실행시키려고 만들어 놓은 리시버
	private IntentFilter scrUnLockFilter;// 잠금 해제시 실행시키려고 만들어 놓은 리시버 인텐트필터
	private BroadcastReceiver scrUnLockReceiver;// 잠금 해제시 실행시키려고 만들어 놓은 리시버
	public static boolean PAUSEYNINMUSICSERVICE = false;// 서비스에서 일시정지 된 상태를 참/거짓으로 담을 변수

	private String duration = "";// 텍스트뷰 용도의 총 길이 해당 변수
	private int playingFlag = -1;// 현재 재생중인 파일 위치
	private int searchResultsSize = 0;
	private String killTimerKey = "KILLTIMER";
	private int tokill = 0;
	private int unexpectedCurrentPosition = -1;
	public static boolean KILL_TILE = false;

	private LockScreenView mLockScreenView;// 잠금화면을 위해 만들어 놓은 클래스

	/**
	 * Our different possible states (see {@link #processPlayRequest}).
	 */
	enum State {
		Retrieving,
		Stopped, // media player is stopped and not prepared to play
		Preparing, // media player is preparing...
		Playing, // playback active
		Paused
		// playback paused
	};

	State mState = State.Retrieving;
	boolean mStartPlayingAfterRetrieve = false;
	Uri mWhatToPlayAfterRetrieve = null;

	enum PauseReason {
		UserRequest, // paused by user request
		FocusLoss, // paused because of audio focus loss
	};

	// why did we pause?
	PauseReason mPauseReason = PauseReason.UserRequest;

	// do we have audio focus?
	enum AudioFocus {
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume
						// ("ducking")
		Focused // we have full audio focus
	}

	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	// title of the song we are currently playing
	String mSongTitle = "";

	// whether the song we are playing is streaming from the network
	boolean mIsStreaming = false;

	private FileInfoBean fib = null;
	private BroadcastReceiver buttonReceiver = null;
	private BroadcastReceiver headsetPlugReceiver = null;// 이어폰 리시버 선언
	private boolean isfloated = false;// 화면계층 버튼이 붙어 있는지 여부
	Display display = null;
	private int hudViewWidth = 0;
	private int hudViewHeight = 0;
	private int rssBtnWidth = 0;
	private int rssBtnHeight = 0;
	private boolean igotcalled_flag = false;// 걸려온 전화를 받았는지 받지 않았는지에 대한 상대 변수
	private boolean igotrining_flag = false;// 걸려온 전화를 받았는지 받지 않았는지에 대한 상태 변수
	Mp3ControllerImpl binder = new Mp3ControllerImpl();
	private MyPhoneStateListener phoneListener = null;// the call-state listener, removed in onDestroy

	@Override
	public void onCreate() {

		scrOnReceiver = new BroadcastReceiver() {

			/* 잠금 화면을 위한 케이스 하나 */
			@Override
			public void onReceive(Context context, Intent intent) {

				Log.i(TAG, "SCREEN ON");

				KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

				if (keyguardManager.inKeyguardRestrictedInputMode()) {
					Log.i(TAG, "SCREEN IS LOCKED");

					// When the screen turns on over the keyguard, a lock-screen control window is
					// shown for the current file, in place of one still shown. Unlocking hides it
					// via scrUnLockReceiver.
					if (mLockScreenView != null) {
						mLockScreenView.hidePop();
					}
					mLockScreenView = new LockScreenView(context, fib);
					mLockScreenView.showWindow(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							CommonUtil.getInstance().dpTopx(MusicService.this,300),
							CommonUtil.getInstance().dpTopx(MusicService.this,100));
				} else {
					Log.i(TAG, "SCREEN IS NOT LOCKED");
				}

			}
		};

		scrUnLockReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				Log.i(TAG, "ACTION_USER_PRESENT");

				if (mLockScreenView != null) {
					mLockScreenView.hidePop();
				}
			}
		};

		scrOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		scrUnLockFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);

		registerReceiver(scrOnReceiver, scrOnFilter);
		registerReceiver(scrUnLockReceiver, scrUnLockFilter);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.registerMediaButtonEventReceiver(new ComponentName(
				getPackageName(), RemoteControlReceiver.class.getName()));
		fib = null;
		// 이어폰 리시버
		headsetPlugReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
					if (true == intent.hasExtra("state")) {
						// 유선 이어폰 없을때
						if (0 == intent.getIntExtra("state", 0)) {
							if( mPlayer != null && mPlayer.isPlaying() && fib != null){
								MusicService.this.play(fib.getEnclosure_url(), null, fib);	
							}
							
						} else {
							// 유선 이어폰 있을때
							int state = intent.getIntExtra("state", 0);
						}
					}
				}
			}
		};

		registerReceiver(headsetPlugReceiver, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));

		// 노티피케이션 버튼(setUpAsForeground의 "pause", "rewind", "forward", "close" 브로드캐스트)
		buttonReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String bdString = intent.getStringExtra("bdString");
				if ("pause".equals(bdString)) {
					pause();
				} else if ("rewind".equals(bdString)) {
					rewind();
				} else if ("forward".equals(bdString)) {
					forward();
				} else if ("close".equals(bdString)) {
					close();
				}
			}
		};
		IntentFilter buttonFilter = new IntentFilter("pause");
		buttonFilter.addAction("rewind");
		buttonFilter.addAction("forward");
		buttonFilter.addAction("close");
		registerReceiver(buttonReceiver, buttonFilter);

		// 전화가 걸려올때 음악 플레이어 중지
		// 일단 전화가 왔을 때 상태(벨소리, 수신, 발신)를 리시버에 파라미터로 넘겨주면서 리시버를 등록한다.
		phoneListener = new MyPhoneStateListener();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		// 어떤파일이 재생 중인지에 대한 정보
		fib = Mp3List.service_fib;
		podcastTitle_service = Mp3List.podcastTitle_service;
		playingFlag = Mp3List.playingFlag;
		episodeListView = Mp3List.episodeListView;
		searchResultsSize = Mp3List.searchResultsSize;

		// mPlayer is static and can outlive a service instance, so an existing player is reused.
		if (mPlayer == null)
			mPlayer = new MediaPlayer();
		
		repeatCnt =0;
		
		mPlayer.setOnCompletionListener(completedListener);

		// set the notification manager to fire notifications
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mAudioFocus = AudioFocus.Focused;

		// 화면계층 버튼 디스플레이 정의
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// 뷰 인플레이터 작동(화면계층버튼)
		_layOutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// win 매니저 작동(화면계층버튼)
		_winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		_instr = new Instrumentation();
		// 위치를 만들기 위해 선언
		_layOutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		// 위치를 만들기 위해 선언
		if (_layOutParams != null)
			_layOutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		else
			android.util.Log.d(TAG, "onCreate() - _layOutParams is null! :(");
		// 화면계층버튼과 연결(화면계층버튼)
		_hudPageView = _layOutInflater.inflate(
				R.layout.service_hudpageview, null);
		// The floating view uses TOP|RIGHT gravity, so x counts from the right edge. The formula
		// centres the view under the finger: screen 1080, view 400 and touch 900 give 1080 - 400 +
		// 200 - 900 = -20.
		_hudPageView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int sWidth = display.getWidth();
				int sHeight = display.getHeight();
				int bWidth = rss_btn.getWidth() / 2;
				int bHeight = rss_btn.getHeight() / 2;
				int hudHeight = _hudPageView.getHeight();
				int hudWidth = _hudPageView.getWidth();

				int imageHalfHeight = 90;
				int StatusTabHeight = 0;

				int action = event.getAction();
				int touchX = (int) event.getRawX();
				// The finger's y is shifted up by 90 px before it becomes the window y.
				int touchY = (int) event.getRawY() - imageHalfHeight - StatusTabHeight;

				switch (action & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:

					_layOutParams.x = sWidth - hudWidth + (hudWidth / 2) - touchX;
					_layOutParams.y = touchY;
					_winMgr.updateViewLayout(_hudPageView, _layOutParams);

					break;

				}
				// Returning false leaves the touch to the view itself, so its own click handling
				// still runs.
				return false;
			}
		});

		
		// 닫기 버튼 작동(화면계층버튼)
		emptyImage = (ImageView) _hudPageView.findViewById(R.id.emptyImage);
		closeBtn = (Button) _hudPageView.findViewById(R.id.closeBtn);

		// 10초 뒤로가게 하는 버튼 작동(화면계층버튼)
		left_ten_btn = (Button) _hudPageView.findViewById(R.id.left_ten_btn);

		// 길게 누르고 있는 동안 200ms 마다 30초씩 뒤로
		left_ten_btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						
						// Runs until the button is released, seeking back 30 s every 200 ms. Seeks
						// are skipped while paused.
						while(left_ten_btn.isPressed()){
							
							try {
								if (mPlayer != null && mPlayer.isPlaying()) {
									int time = mPlayer.getCurrentPosition();
									mPlayer.seekTo(time- 30000);
								}
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				thread.start();
				// Returning true consumes the long press, so the click action does not also fire.
				return true;
			}
		});

		// 10초 앞으로 가게하는 버튼 작동(화면계층버튼)
		right_ten_btn = (Button) _hudPageView.findViewById(R.id.right_ten_btn);
		right_ten_btn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						
						while(right_ten_btn.isPressed()){
							
							try {
								if (mPlayer != null && mPlayer.isPlaying()) {
									int time = mPlayer.getCurrentPosition();
									mPlayer.seekTo(time + 30000);
								}
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				thread.start();
				return true;
			}
		});

		
		// 일시정지 버튼 작동(화면계층버튼)
		servce_pause_btn = (Button) _hudPageView
				.findViewById(R.id.servce_pause_btn);

		positon_txt = (TextView) _hudPageView.findViewById(R.id.positon_txt);
		// 플로팅 버튼 만들기 작동(화면계층버튼)
		rss_btn = (Button) _hudPageView.findViewById(R.id.rss_btn);
		rss_btn.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int sWidth = display.getWidth();
				int sHeight = display.getHeight();
				int bWidth = rss_btn.getWidth() / 2;
				int bHeight = rss_btn.getHeight() / 2;
				int hudHeight = _hudPageView.getHeight();
				int hudWidth = _hudPageView.getWidth();

				int yResult = bHeight + (hudHeight / 2);
				int action = event.getAction();
				int touchX = (int) event.getRawX();
				int touchY = (int) event.getRawY();

				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:

					// Same right-edge coordinates as the floating view drag. y is offset by half
					// the button height plus half the view height.
					_layOutParams.x = sWidth - hudWidth - touchX;
					_layOutParams.y = touchY - yResult;

					_winMgr.updateViewLayout(_hudPageView, _layOutParams);

					break;

				}
				return false;
			}
		});

	}
	private TextView positon_txt;
	public void floaterShow(){
		
		// 화면 계층 버튼
		String floater_checker = CommonUtil.getInstance().propertyGetter(
				DbManager.withDB(this), "floater_checker");
		// Null, "", "??" and "no" all mean the floating view is turned off.
		if(floater_checker!=null && !floater_checker.equals("") && !floater_checker.equals("??") && !floater_checker.equals("no")){
			
			// isfloated keeps addView from running twice; WindowManager throws if the same view is
			// added again.
			if(!isfloated)
				_winMgr.addView(_hudPageView, _layOutParams);
			isfloated = true;
			// The close button only hides the view, so it is shown again here.
			_hudPageView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The 10 ms delay hands off to backhandler, which runs setDataSource and prepare on a
		// worker thread because prepare blocks until the source is ready. Only the first start
		// does this: the file is the one onCreate took, already playing on a later start.
		if (startId == 1)
			backhandler.sendEmptyMessageDelayed(0,10);
		// The system does not restart the service if the process is killed.
		return START_NOT_STICKY;
	}
	// 재생 준비 및 시작을 위한 핸들러
	@SuppressLint("HandlerLeak")
	private Handler backhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					synchronized (this) {
						// With no file selected there is nothing to play, and the service stops.
						if (fib == null) {
							stopSelf();
							return;
						}
						try {
							// A failed setDataSource is only logged; processPlayRequest still
							// runs.
							mPlayer.setDataSource(fib.getEnclosure_url());
						} catch (Exception e) {
							e.printStackTrace();
						}
						processPlayRequest();

						mProgressHandler.sendEmptyMessageDelayed(0,10);
					}		
				}
			});
			thread.start();
		}
	};
	
	boolean Prepare(){
		boolean prepared = false;
		try {
			mPlayer.prepare();
			prepared = true;
		} catch (Exception e) {
			
		}
		return prepared;
	}
	
	void processPlayRequest() {
		// Prepare returns false instead of throwing when the player cannot be prepared. The player
		// is then released, and the next progress tick stops the service.
		if (!Prepare()) {
			if (mPlayer != null)
				mPlayer.release();
			mPlayer = null;
			return;
		}
		
		setUpAsForeground(mSongTitle);

		// actually play the song
		if (mState == State.Retrieving) {
			mWhatToPlayAfterRetrieve = null; // request consumed (if there was
												// one)
			mStartPlayingAfterRetrieve = true;

			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setOnCompletionListener(completedListener);
			}
			// This increment is what lets completedListener act on completions.
			repeatCnt++;
			mPlayer.start();

			if (fib != null) {
				// Resumes from the saved position plus 300 ms. duration keeps a trailing " - " so
				// the floating text can append the current position.
				mPlayer.seekTo(fib.getTimer()+300);
				duration = CommonUtil.getInstance().timeCaculator(mPlayer.getDuration()) + " - ";	
			}
		} else if (mState == State.Stopped) {
			// 정지 상태에서는 아무것도 하지 않는다.
		} else if (mState == State.Paused) {
			// we're paused, so we can simply resume playback
			mState = State.Playing;
			setUpAsForeground(mSongTitle);
		}

	}

	void relaxResources(boolean releaseMediaPlayer) {
		// stop being a foreground service
		stopForeground(true);

		// Pending progress ticks are dropped so the handler does not write positions after
		// playback is torn down.
		if (mProgressHandler != null)
			mProgressHandler.removeMessages(0);//핸들러 큐를 비운다.

		// stop and release the Media Player, if it's available
		if (releaseMediaPlayer && mPlayer != null) {
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
			// Setting mPlayer to null lets every caller's null check see that the player is gone.
			mPlayer = null;
		}

		mNotificationManager.cancelAll();
	}

	void updateNotification(String text) {

		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
				0, new Intent(getApplicationContext(),
						Mp3List.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(getApplicationContext(),
				"RandomMusicPlayer", text, pi);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	static final int HELLO_ID = 1;

	@SuppressWarnings("deprecation")
	/**
	 * Configures service as a foreground service. A foreground service is a service that's doing
	 * something the user is actively aware of (such as playing music), and must appear to the
	 * user as a notification. That's why we create the notification here.
	 */
	void setUpAsForeground(String text) {

		pi = PendingIntent.getActivity(getApplicationContext(),
				0, 
				new Intent(getApplicationContext(), Mp3List.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification = new Notification();
		mNotification.flags |= Notification.FLAG_INSISTENT;

		mNotification.icon = R.drawable.ic_launcher;

		Intent bdIntent_pause = new Intent("pause");
		bdIntent_pause.putExtra("bdString", "pause");
		bdIntent_pause.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// All four PendingIntents use request code 0, but their actions differ, so the system
		// keeps them as separate intents.
		PendingIntent ac_pause = PendingIntent.getBroadcast(
				getApplicationContext(), 0, bdIntent_pause, 0);

		Intent bdIntent_rewind = new Intent("rewind");
		bdIntent_rewind.putExtra("bdString", "rewind");
		bdIntent_rewind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent ac_rewind = PendingIntent.getBroadcast(
				getApplicationContext(), 0, bdIntent_rewind, 0);

		Intent bdIntent_forward = new Intent("forward");
		bdIntent_forward.putExtra("bdString", "forward");
		bdIntent_forward.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent ac_forward = PendingIntent.getBroadcast(
				getApplicationContext(), 0, bdIntent_forward, 0);

		Intent bdIntent_close = new Intent("close");
		bdIntent_close.putExtra("bdString", "close");
		bdIntent_close.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent ac_close = PendingIntent.getBroadcast(
				getApplicationContext(), 0, bdIntent_close, 0);

		remoteViews = new RemoteViews(getPackageName(),
				R.layout.service_notiview );

		// RemoteView의 OnClick함수를 사용하려면 PendingIntent 개체를 이용해야 함
		remoteViews.setOnClickPendingIntent(R.id.left_ten_btn, ac_rewind);
		remoteViews.setOnClickPendingIntent(R.id.right_ten_btn, ac_forward);
		remoteViews.setOnClickPendingIntent(R.id.servce_pause, ac_pause);
		remoteViews.setOnClickPendingIntent(R.id.btn_close, ac_close);
		remoteViews.setTextViewText(R.id.title_txt, fib.getTitle());

		mNotification.contentView = remoteViews;
		mNotification.contentIntent = pi;
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);

		if (fib != null) {
			startForeground(NOTIFICATION_ID, mNotification);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (audioManager != null) {
			audioManager
					.unregisterMediaButtonEventReceiver(new ComponentName(
							getPackageName(), RemoteControlReceiver.class
									.getName()));
		}

		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);

		try {
			if (buttonReceiver != null)
				unregisterReceiver(buttonReceiver);
			if (headsetPlugReceiver != null) {
				unregisterReceiver(headsetPlugReceiver);
			}
			unregisterReceiver(scrOnReceiver);
			unregisterReceiver(scrUnLockReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With the unlock receiver gone, a lock-screen window still shown is hidden here.
		if (mLockScreenView != null) {
			mLockScreenView.hidePop();
		}
		
		// The view is removed only if it was actually added.
		if(isfloated){
			if (_hudPageView != null && _winMgr != null) {
				_winMgr.removeView(_hudPageView);
				_hudPageView = null;
			}
		}
		mState = State.Stopped;
		relaxResources(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@SuppressLint("HandlerLeak")
	private Handler mProgressHandler = new Handler() {

		public void handleMessage(Message msg) {

			// With no player left, the notification is cleared and the service stops; no further
			// tick is scheduled.
			if (mPlayer == null) {

				mNotificationManager.cancelAll();// 노티피케이션 중지
				stopForeground(true);
				stopSelf();

			} else {

				if (mPlayer.isLooping()) {
					mProgressHandler.sendEmptyMessageDelayed(0, 1000);
				}

				// 계속 도는 스레드 비용 절감을 위해 미디어 플레이어 재생중이 아닌 경우 핸들러 메시지 미처리
				if (mPlayer.isPlaying()) {
					// timer is refreshed only while playing. Rewind and forward jump to 0 while it
					// is still 0 or less.
					timer = mPlayer.getCurrentPosition();
				} else if(playingFlag>=0&&playingFlag<searchResultsSize){
				} else {
					relaxResources(true);
					stopSelf();
					return;
				}

				// Only non-zero positions are kept, so a player that was just reset does not wipe
				// out the position used to resume after an early completion.
				if(mPlayer.getCurrentPosition()!=0)
					unexpectedCurrentPosition = mPlayer.getCurrentPosition();

				mProgressHandler.sendEmptyMessageDelayed(0, 1000);

				// Rewind, Pause 같은 서비스 동작 시 화면계층버튼 Update
				if (fib != null) {

					if (mPlayer.isPlaying()) {

						try {
							// Sleep timer countdown, one tick per second of playback. It stops at
							// -1. When it reaches 1, the player is stopped, notifications are
							// cleared and the process exits.
							if (tokill >= 0)
								tokill--;
							
							if(tokill==1){
								if (mPlayer != null)
									mPlayer.stop();
								if (mNotificationManager != null)
									mNotificationManager.cancelAll();
								mPlayer = null;
								System.exit(1);
							}
							
							// KILL_TILE arms the timer from the stored minutes: 30 gives 30 * 60 =
							// 1800 ticks. A non-numeric value throws here and is caught below.
							if (KILL_TILE) {
								KILL_TILE = false;
								tokill = Integer.valueOf(CommonUtil.getInstance().getProperty(DbManager.withDB(MusicService.this) , killTimerKey)) * 60;
								Log.i(TAG,tokill+" tokill");
							}
							
							
							// The text reads "total - current", since duration already ends with "
							// - ".
							positon_txt
									.setText(duration
											+ CommonUtil
													.getInstance()
													.timeCaculator(
															mPlayer.getCurrentPosition()));

							// 끝나기 3초 이내면 저장할 재생 위치를 처음으로 되돌린다.
							if (mPlayer.getDuration() - 3000 <= mPlayer
									.getCurrentPosition()) {

								timer = 0;
								fib.setTimer(timer);
								DbManager
										.withDB(MusicService.this)
										.execSQL(
												"UPDATE TIMER SET timer = "
														+ timer
														+ " where podtitle = ? and filetitle = ?",
												new Object[] { podcastTitle_service, fib.getTitle() });
							}

							else {

								// Otherwise the current position is written every second, keyed by
								// podcast title and file title.
								fib.setTimer(timer);
								DbManager
										.withDB(MusicService.this)
										.execSQL(
												"UPDATE TIMER SET timer = "
														+ timer
														+ " where podtitle = ? and filetitle = ?",
												new Object[] { podcastTitle_service, fib.getTitle() });
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		}
	};

	// 전화상태를 체크하여 컨트롤하기위한 리스너
	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		// 걸려온 전화의 상태(state)에 따라 컨트롤
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Resumes only if the call itself caused the pause, the user has not paused via
				// play(), and the player is neither at the start nor at the end.
				if (mPlayer != null && !PAUSEYNINMUSICSERVICE
						&& mPlayer.getCurrentPosition() > 0
						&& mPlayer.getCurrentPosition() != mPlayer.getDuration()
						&& (igotcalled_flag || igotrining_flag)) {

					mPlayer.start();
				}

				igotcalled_flag = false;
				igotrining_flag = false;

				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// Pauses only when actually playing, and records that the call caused it.
				if (mPlayer != null && mPlayer.isPlaying()) {
					igotrining_flag = true;
					mPlayer.pause();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (mPlayer != null && mPlayer.isPlaying()) {
					igotcalled_flag = true;
					mPlayer.pause();
				}
				break;
			}
		}
	}

	/**
	 * Remote interface returned from onBind. pause() toggles playback and swaps the floating
	 * button image.
	 */
	public class Mp3ControllerImpl extends IMp3Controller.Stub{
		
		@Override
		public void pause() throws RemoteException {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					servce_pause_btn
							.setBackgroundResource(R.drawable.btn_streamstream);
					mPlayer.pause();
				} else {
					mPlayer.start();
					servce_pause_btn
							.setBackgroundResource(R.drawable.pause_change);
				}
			}
		}

		@Override
		public void rewind() throws RemoteException {
			if (mPlayer != null && mPlayer.isPlaying()) {
				if (timer <= 0) {
					mPlayer.seekTo(0);
				} else {
					mPlayer.seekTo(mPlayer.getCurrentPosition() - 10000);
				}
			}
		}

		@Override
		public void forward() throws RemoteException {
			if (mPlayer != null && mPlayer.isPlaying()) {
				if (timer <= 0) {
					mPlayer.seekTo(0);
				} else {
					mPlayer.seekTo(mPlayer.getCurrentPosition() + 10000);
				}
			}
		}

		@Override
		public void start() throws RemoteException {
			//화면 계층 버튼
			floaterShow();
		}
	}

	public void play(String url, View v, FileInfoBean bean) {

		try {

			if (!mPlayer.isPlaying()) {

				mPlayer.start();
				PAUSEYNINMUSICSERVICE = false;
			} else {

				mPlayer.pause();
				PAUSEYNINMUSICSERVICE = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Called directly by setPlay and setDeathPlay to end playback. The player itself reports
		// completion to completedListener.
		relaxResources(true);
	}

	public void onClickForAll(View view) {

		switch (view.getId())
		
		{
		// 화면계층 버튼 접기/펼치기
		case R.id.rss_btn:

			// The close button's visibility doubles as the collapsed/expanded state.
			if (closeBtn.getVisibility() == View.VISIBLE) {

				// 플로팅버튼화
				hudViewWidth = _hudPageView.getWidth();
				hudViewHeight = _hudPageView.getHeight();

				rssBtnWidth = rss_btn.getWidth();
				rssBtnHeight = rss_btn.getHeight();

				closeBtn.setVisibility(View.INVISIBLE);
				emptyImage.setVisibility(View.INVISIBLE);
				left_ten_btn.setVisibility(View.INVISIBLE);
				right_ten_btn.setVisibility(View.INVISIBLE);
				servce_pause_btn.setVisibility(View.INVISIBLE);
				positon_txt.setVisibility(View.INVISIBLE);

				ViewGroup.LayoutParams param = _hudPageView
						.getLayoutParams();
				param.width = rssBtnWidth;
				param.height = rssBtnHeight;
				_hudPageView.setLayoutParams(param);

				_winMgr.updateViewLayout(_hudPageView, param);

				// 플로팅버튼 좌표 잡기
				_layOutParams.x = _layOutParams.x + hudViewWidth
						- rssBtnWidth;

				_winMgr.updateViewLayout(_hudPageView, _layOutParams);

			} else {

				closeBtn.setVisibility(View.VISIBLE);
				emptyImage.setVisibility(View.VISIBLE);
				left_ten_btn.setVisibility(View.VISIBLE);
				right_ten_btn.setVisibility(View.VISIBLE);
				servce_pause_btn.setVisibility(View.VISIBLE);
				positon_txt.setVisibility(View.VISIBLE);

				ViewGroup.LayoutParams param = _hudPageView
						.getLayoutParams();
				param.width = hudViewWidth;
				param.height = hudViewHeight;
				_hudPageView.setLayoutParams(param);

				_winMgr.updateViewLayout(_hudPageView, param);

				// 원위치
				_layOutParams.y = _layOutParams.y - rssBtnHeight;
				// Reverses the collapse shift, using the sizes saved when collapsing.
				_layOutParams.x = _layOutParams.x - hudViewWidth
						+ rssBtnWidth;

				_winMgr.updateViewLayout(_hudPageView, _layOutParams);

			}

			break;

		// 레이아웃 종료 버튼
		case R.id.closeBtn:

			try {
				if (_winMgr != null && _hudPageView != null) {
					// The view is hidden with GONE but stays attached, so isfloated stays true.
					_hudPageView.setVisibility(View.GONE);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;

		// 10초 이전으로
		case R.id.left_ten_btn:

			if (mPlayer != null && mPlayer.isPlaying()) {

				int time = mPlayer.getCurrentPosition();
				mPlayer.seekTo(time - 10000);
			}

			break;

		// 일시정지 처리
		case R.id.servce_pause_btn:
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					USERTOUCH = true;
					mPlayer.pause();
				} else {
					USERTOUCH = false;
					mPlayer.start();
				}
			}
			break;

		case R.id.right_ten_btn:
			// 10초 이후로
			if (mPlayer != null && mPlayer.isPlaying()) {

				int time = mPlayer.getCurrentPosition();
				mPlayer.seekTo(time + 10000);
			}

			break;

		}

	}

	// //////////////////////////////////////////////////////////////////
	// Notification Action Elements //
	// //////////////////////////////////////////////////////////////////

	// notification pause click 이벤트 발생시
	public static boolean pause() {
		// Returns true when the call started playback, and false when it paused or there is no
		// player.
		boolean state = false;
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				// remoteViews, mNotification and pi must already have been set by
				// setUpAsForeground.
				remoteViews.setImageViewResource(R.id.servce_pause,
						R.drawable.btn_streamstream);
				mNotification.contentView = remoteViews;
				mNotification.contentIntent = pi;
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);

				USERTOUCH = true;
				mPlayer.pause();
				state = false;
			} else {
				remoteViews.setImageViewResource(R.id.servce_pause,
						R.drawable.pause_change);
				mNotification.contentView = remoteViews;
				mNotification.contentIntent = pi;
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);

				USERTOUCH = false;
				mPlayer.start();
				state = true;
			}
		}
		return state;
	}

	// notification rewind click 이벤트 발생시
	public static void rewind() {

		if (mPlayer != null && mPlayer.isPlaying()) {
			// Before the progress handler has recorded a playing position, both seeks go to the
			// start.
			if (timer <= 0) {
				mPlayer.seekTo(0);
			} else {
				mPlayer.seekTo(mPlayer.getCurrentPosition() - 10000);
			}
		}
	}

	// notification forward click 이벤트 발생시
	public static void forward() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			if (timer <= 0) {
				mPlayer.seekTo(0);
			} else {
				mPlayer.seekTo(mPlayer.getCurrentPosition() + 10000);
			}
		}
	}

	// notification close click 이벤트 발생시
	public static void close() {

		try {
			if (mPlayer != null) {
				mPlayer.stop();
			}
			mNotificationManager.cancelAll();
			// After this, the next progress tick sees a null player and stops the service.
			mPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	private int repeatCnt =0;
	private void setPlay(MediaPlayer mp) {
		try {
			// This must run before fib is reassigned below. It resets the saved position of the
			// file that just finished, so that file starts from the beginning next time.
			DbManager
					.withDB(this)
					.execSQL(
							"UPDATE TIMER SET timer = 0 where podtitle = ? and filetitle = ?",
							new Object[] { podcastTitle_service, fib.getTitle() });
		} catch (Exception e) {
			e.printStackTrace();
		}

		fib = (FileInfoBean) episodeListView.getItemAtPosition(playingFlag);
		// A fresh player is built for every track. The completion listener has to be set again
		// because the new instance has none.
		mPlayer.release();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(completedListener);
		mPlayer.reset();

		try {
			// 파일 단위 연속재생이면 로컬에 받아둔 파일만 재생한다.
			if(getCoutinueType() == 1 || getCoutinueType() == 2){
				if (fib.getInFile() != 1) {
					onCompletion(mp);
					return ;
				} else {
					if (fib.getEnclosure_url().toLowerCase().startsWith("http")) {
						onCompletion(mp);
						return ;
					}
				}
			}	
			
			mPlayer.setDataSource(fib.getEnclosure_url());
			mPlayer.prepare();
			if(Mp3List.mProgress != null){
				Mp3List.mProgress.setMax(mPlayer.getDuration());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// As in processPlayRequest, a file that cannot be prepared releases the player.
			mPlayer.release();
			mPlayer = null;
			return;
		}

		DbManager
				.withDB(this)
				.execSQL(
						"UPDATE TIMER SET playflag = 'Y' where podtitle = ? and filetitle = ?",
						new Object[] { fib.getPdocastTitle(), fib.getTitle() });

		fib.setPlayflag("Y");
		// The new player is not playing yet, so play() starts it and clears PAUSEYNINMUSICSERVICE.
		play(fib.getEnclosure_url(), null, fib);

	}

	
	
	/**
	 * Maps the stored continuation setting to a code. 20 and 10 continue through all entries, 2
	 * and 1 only through local files, and 0 means no continuation. A failed read or an unknown
	 * value gives 0.
	 */
	private int getCoutinueType() {

		String continueState = "";
		try {
			continueState = CommonUtil.getInstance().getProperty(
					DbManager.withDB(this), CommonUtil.CONTINUE_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int resultInt = 0;// default
		
		if (continueState != null && !continueState.equals("")) {

			if (continueState.equals(CommonUtil.CONTINUE_DOWN))
				resultInt = 20;
			else if (continueState.equals(CommonUtil.CONTINUE_UP))
				resultInt = 10;
			else if (continueState.equals(CommonUtil.CONTINUE_DOWN_FILE))
				resultInt = 2;
			else if (continueState.equals(CommonUtil.CONTINUE_UP_FILE))
				resultInt = 1;
		}

		return resultInt;
	}

	private OnCompletionListener completedListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {

			// Completions are ignored until processPlayRequest has started playback once. onCreate
			// resets repeatCnt to 0, so a completion from a player left over from an earlier
			// service instance does nothing.
			if(repeatCnt == 0)
				return;

			// 사용자가 멈추지 않았는데 끝나기 전에 완료된 경우 그 위치에서 다시 재생
			if (!USERTOUCH && mPlayer!=null
					&& unexpectedCurrentPosition + 2000 < mPlayer.getDuration()) {

				setDeathPlay(mp);

			} else if (
					getCoutinueType() == 0 || fib == null
					|| playingFlag < 0
					|| playingFlag >= searchResultsSize
			) {
				// 연속재생하지 않음
			}else{
				
				// Types 1 and 10 move up the list (index minus one); types 2 and 20 move down. The
				// new index is checked again, so the first and last entries end the run.
				if(getCoutinueType() == 1 || getCoutinueType() == 10)
					playingFlag--;
				else if(getCoutinueType() == 2 || getCoutinueType() == 20)
					playingFlag++;
				if (playingFlag >= 0 && playingFlag < searchResultsSize) {
					setPlay(mp);
				}	
			}
		}
	};
	
	private void setDeathPlay(MediaPlayer mp) {
		if (episodeListView != null) {

			// Reloads the same entry at playingFlag, because the index was not moved.
			fib = (FileInfoBean) episodeListView.getItemAtPosition(playingFlag);

			mPlayer.release();
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(completedListener);
			mPlayer.reset();

			try {
				if(getCoutinueType() == 1 || getCoutinueType() == 2){
					if (fib.getInFile() != 1) {
						onCompletion(mp);
						return ;
					} else {
						if (fib.getEnclosure_url().toLowerCase().startsWith("http")) {
							onCompletion(mp);
							return ;
						}
					}
				}

				mPlayer.setDataSource(fib.getEnclosure_url());
				mPlayer.prepare();
				if(Mp3List.mProgress != null){
					Mp3List.mProgress.setMax(mPlayer.getDuration());
				}
			} catch (Exception e) {
				e.printStackTrace();
				mPlayer.release();
				mPlayer = null;
				return;
			}

			mPlayer.start();
			PAUSEYNINMUSICSERVICE = false;

			// The seek comes after start. The position is the last non-zero one recorded by the
			// progress handler.
			mPlayer.seekTo(unexpectedCurrentPosition);// 데스로 인해 죽었을 당시의
														// 재생 시점에서 시작해야함

		}
	}
}// -End MusicService class-

/*
 * Acts as the launch screen: on creation it loads stored properties, configures the image loader,
 * saves the device country code and starts or stops the download and new-notice observer services
 * according to stored "yes" flags. Outside KR it shows an icon toast and jumps straight to
 * PodCastList. In KR it builds a splash screen, and when online and not in offline mode it may
 * refresh the FIXEDLIST table on a worker thread behind a progress dialog. A second thread fetches
 * notices, which handler then rotates every 10 seconds. A tap or swipe on the background, the
 * button or the notice text opens PodCastList, and onDestroy sets handlerkill to end the rotation.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import paid.com.didueattherat.bean.BackLogNotiIListNONbean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.lib.base.util.U;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.service.DownloadObserverService;
import paid.com.didueattherat.service.NewNotifyObserverService;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.util.ConnectionChecker;
import paid.com.didueattherat.xml.CheckFixedVersionXmlpaser;
import paid.com.didueattherat.xml.FixedmenulListXmlpaser;
import paid.com.didueattherat.xml.NotificationXml_paser;

@SuppressLint("HandlerLeak")
public class StartActivity extends Activity {

	Intent intent1 = null;

	/**
	 * Written by the background touch listener and read by its click listener to tell a quick
	 * swipe from a plain tap or a long press.
	 */
	private long downTime = 0;
	private long upTime = 0;

	/**
	 * Coordinates in the background view's own pixels, taken from MotionEvent.getX and getY.
	 */
	private float downX = 0;
	private float upX = 0;
	private float downY = 0;
	private float upY = 0;

	private ImageView image;
	private Button btn_mute = null;
	private TextView noteView = null;

	/**
	 * Written by the fixed-list worker thread with the version check's result.
	 */
	private boolean newVersion = true;

	Cursor cursor = null;
	public static Drawable log;

	private ProgressDialog loagindDialog;

	/**
	 * Set in onDestroy; once true, handler stops touching views and stops scheduling its next run.
	 */
	private boolean handlerkill = false;

	/**
	 * Index of the notice handler shows next.
	 */
	private int noticeIndex = 1;

	/**
	 * Filled by the notice thread and read by handler on the UI thread; null means the parser
	 * returned nothing.
	 */
	private ArrayList<BackLogNotiIListNONbean> resultArray = null;

	/**
	 * Sound id returned by SoundPool.load, passed to play for every click sound.
	 */
	private int sound_correct;

	private ImageView log_background;

	private LinearLayout ll_top;

	private SoundPool sound_pool = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Flasher runs first; when getFilereadchecker then reports false, a short toast shows the
		// none_exsisted_dir message, and startup goes on regardless.
		ReadPropertyFile.getInstance(this).Flasher();
		if(!ReadPropertyFile.getInstance(this).getFilereadchecker()){
			Toast.makeText( this , this.getResources().getString(R.string.none_exsisted_dir), Toast.LENGTH_SHORT).show();
		}
		CommonUtil.getInstance().propertyStarter(DbManager.withDB(this));
		// Every displayImage needs the image loader configured once, here where the app starts.
		if (!CommonUtil.getInstance().imageLoader.isInited()) {
			CommonUtil.getInstance().imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

		// A locale with a null or empty country falls back to "US".
		Locale locale = getResources().getConfiguration().locale;
		String localeCountry = locale.getCountry();
		if (localeCountry == null || "".equals(localeCountry)) {
			localeCountry = "US";
		}

		// A missing or non-numeric last_screen value throws inside this try, is only logged, and
		// leaves setScreenNO uncalled.
		try {
			String lastScreen = CommonUtil.getInstance().getProperty(DbManager.withDB(this), "last_screen");
			int screenNo = Integer.valueOf(lastScreen);
			CommonUtil.getInstance().setScreenNO(screenNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CommonUtil.getInstance().contryCodeSetter(DbManager.withDB(this), localeCountry);
		// Read back from the property table, so countryCD is whatever contryCodeSetter left
		// stored, not the raw locale value.
		String countryCD = CommonUtil.getInstance().propertyGetter(DbManager.withDB(this), "contry_code");
		String observerChk = CommonUtil.getInstance().propertyGetter(DbManager.withDB(this), "autoDownload");
		if (observerChk != null && observerChk.equals("yes")) {
			// When serviceList returns false, DownloadObserverService is stopped and started
			// again; either way the icon becomes downloading1, while autoDownload other than "yes"
			// stops the service and sets the downloading icon.
			if (!CommonUtil.getInstance().serviceList(this, "paid.com.didueattherat")) {
				stopService(new Intent(this, DownloadObserverService.class));
				startService(new Intent(this, DownloadObserverService.class));
			}
			CommonUtil.getInstance().duckIconSetter(R.drawable.downloading1);
		} else {
			stopService(new Intent(this, DownloadObserverService.class));
			CommonUtil.getInstance().duckIconSetter(R.drawable.downloading);
		}

		
		String newfileNoticheck = CommonUtil.getInstance().propertyGetter(DbManager.withDB(this),
				"prechecker");

		String vibeCheck = CommonUtil.getInstance().propertyGetter(DbManager.withDB(this), "prechecker_sound");

		String soundCheck = CommonUtil.getInstance().propertyGetter(DbManager.withDB(this), "prechecker_vibr");

		// NewNotifyObserverService is always stopped first, then started again only when
		// prechecker is "yes", at least one of the two sound/vibration flags is "yes", and
		// U.isServiceAlive reports it is not running.
		stopService(new Intent(this, NewNotifyObserverService.class));

		if (newfileNoticheck != null && newfileNoticheck.equals("yes")) {
			if (((vibeCheck != null && vibeCheck.equals("yes")) || (soundCheck != null && soundCheck.equals("yes")))
							&& !U.isServiceAlive(getApplication(),"paid.com.didueattherat.service.NewNotifyObserverService")) {
						startService(new Intent(this, NewNotifyObserverService.class));
			}
		}

		if(countryCD==null || countryCD.equals("")){
			countryCD = "US";
		}

		// A non-KR country wires up no views: it shows a toast holding only the launcher icon,
		// opens PodCastList and finishes.
		if (!countryCD.equals("KR")) {
			Toast mToast = new Toast(this);
			ImageView launcherIcon = new ImageView(this);

			launcherIcon.setImageResource(R.drawable.ic_launcher);
			mToast.setView(launcherIcon);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.BOTTOM, 0, 0);
			mToast.show();
			Intent intent = new Intent(this, PodCastList.class);
			if(cursor!=null){
				cursor.close();
			}
			startActivity(intent);
			finish();
		} else {
			ll_top = (LinearLayout) findViewById(R.id.ll_top);
			btn_mute = (Button) findViewById(R.id.btn_mute);
			// Shows the old_rat image, then opens PodCastList with the left slide transition and
			// finishes.
			btn_mute.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					image.setVisibility(ImageView.VISIBLE);
					Picasso.with(getApplicationContext()).
					load(R.drawable.old_rat).
					placeholder(R.drawable.old_rat).
					skipMemoryCache().
					into(image);


					Intent intent = new Intent(StartActivity.this, PodCastList.class);
					startActivity(intent);
					overridePendingTransition(R.anim.leftin, R.anim.leftout);
					finish();
				}
			});
			btn_mute.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Runs on every touch event on the button; returning false lets the click fire
					// afterwards, and onClick makes the image visible again.
					noteView.setVisibility(TextView.INVISIBLE);
					ll_top.setVisibility(ImageView.INVISIBLE);
					image.setVisibility(ImageView.GONE);
					return false;
				}
			});
			
			int internetYN = new ConnectionChecker(this).checkAllConnection();
			
			String isofflineMode = CommonUtil.getInstance().offlineModeChecker(DbManager.withDB(this));
			// The fixed list is refreshed only when checkAllConnection returns 1 and offline mode
			// reads "no".
			if(internetYN == 1 && isofflineMode.equals("no")){
				if (cursor != null) {
					cursor.close();
				}
				cursor = DbManager.withDB(this).rawQuery("select * from FIXEDLIST", null);
				// An empty FIXEDLIST forces a refresh: fixedversion is overwritten with 'x' before
				// the worker thread passes it to the version check.
				if (cursor.getCount() == 0) {
					DbManager.withDB(this)
							.execSQL(
									"UPDATE PROPERTY SET VALUE_PROPERTY = 'x' where NAME_PROPERTY ='fixedversion'");
					createThreadAndDialog(this);

				} else {
					String versioncheckerDate = CommonUtil.getInstance().propertyGetter(DbManager.withDB(this), "versionday");

					// Otherwise a refresh runs at most once per getDate(0) value: a versionday
					// differing from today is replaced with today, then the thread starts.
					if (!(versioncheckerDate).equals(CommonUtil.getInstance().getDate(0)+ "")) {
						DbManager.withDB(this)
								.execSQL(
										"UPDATE PROPERTY SET VALUE_PROPERTY = '"
												+ CommonUtil.getInstance().getDate(0)
												+ "' where NAME_PROPERTY ='versionday'");

						createThreadAndDialog(this);
					}
				}
			}
				Toast.makeText(this, this.getResources().getString(R.string.firsttuch), Toast.LENGTH_SHORT).show();

			// Up to 5 streams on the music stream; the peep sound is loaded once and replayed by
			// both click listeners.
			sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			sound_correct = sound_pool.load(getBaseContext(), R.raw.peep, 1);

			log_background = (ImageView) findViewById(R.id.log_background);
			log_background.setBackgroundColor(Color.WHITE);

			image = (ImageView) findViewById(R.id.killrat);


			// Initial splash image, replaced by whichever image a click chooses.
			Picasso.with(this)
			.load(R.drawable.log_a)
			.skipMemoryCache().
			into(image);

			// Each touch hides the notice text and top bar; ACTION_DOWN records start time and
			// position, ACTION_UP records the end, and returning false lets the click listener
			// fire on release using these values.
			log_background.setOnTouchListener(new OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					noteView.setVisibility(TextView.INVISIBLE);
					ll_top.setVisibility(ImageView.INVISIBLE);

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downTime = 0;
						downX = 0;
						upTime = 0;
						upX = 0;
						downTime = System.currentTimeMillis();
						downX = event.getX();
						downY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						upTime = System.currentTimeMillis();
						upX = event.getX();
						upY = event.getY();
						break;
					}
					return false;
				}
			});

			log_background.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					log_background.clearAnimation();

					// 스와이프 방향에 따라 보여줄 이미지를 고른다
					int res =0;
					// Branches are tried in order and the first match wins; each needs under 300
					// ms. Example: down at (100, 400), up at (300, 420) after 200 ms gives dx 200
					// > 150 and |dy| 20 < 100, so log_c. An up-right diagonal with dx 200 and dy
					// -200 fails the first four branches and gets log_g. Any press of 300 ms or
					// more falls through to log_b.
					if (upTime - downTime < 300 && upX - downX > 150 && Math.abs(upY - downY) < 100) {
						res = R.drawable.log_c;
					} else if (upTime - downTime < 300 && downX - upX > 150 && Math.abs(upY - downY) < 100) {
						res = R.drawable.log_d;
					} else if (upTime - downTime < 300 && Math.abs(downX - upX) < 100 && upY - downY > 150) {
						res = R.drawable.log_e;
					} else if (upTime - downTime < 300 && Math.abs(downX - upX) < 100 && downY - upY > 150) {
						res = R.drawable.log_f;
					} else if (upTime - downTime < 300 && upX - downX > 150 && downY - upY > 150) {
						res = R.drawable.log_g;
					} else if (upTime - downTime < 300 && upX - downX < 150 && downY - upY > 150) {
						res = R.drawable.log_h;
					} else if (upTime - downTime < 300 && upX - downX < 150 && upY - downY > 150) {
						res = R.drawable.log_i;
					} else if (upTime - downTime < 300 && upX - downX > 150 && upY - downY > 150) {
						res = R.drawable.log_j;
					} else {
						res = R.drawable.log_b;
					}

					Picasso.with(getApplicationContext()).
					load(res).
					placeholder(res).
					skipMemoryCache().
					into(image);
					// Plays the click sound, then opens PodCastList; finish comes before the
					// transition override here, unlike the other two listeners.
					sound_pool.play(sound_correct, 1, 1, 0, 0, 1);
					Intent intent = new Intent(StartActivity.this, PodCastList.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.leftin, R.anim.leftout);
				}
			});

			noteView = (TextView) findViewById(R.id.notification);
			// A tap on the notice text acts like a plain tap on the background: sound, log_b, then
			// PodCastList.
			noteView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sound_pool.play(sound_correct, 1, 1, 0, 0, 1);
					Picasso.with(getApplicationContext()).
					load(R.drawable.log_b).
					placeholder(R.drawable.log_b).
					skipMemoryCache().
					into(image);

					Intent intent = new Intent(StartActivity.this, PodCastList.class);
					startActivity(intent);
					overridePendingTransition(R.anim.leftin, R.anim.leftout);
					finish();
				}
			});

			// Placeholder text until the notice thread finishes.
			noteView.setText("공지지사항을 불러오는중......");

			// Fetches and parses the notice feed off the UI thread; whether or not it succeeds, it
			// sends message 0, which starts handler's rotation loop.
			Thread noticeThread = new Thread(new Runnable() {

				@Override
				public void run() {
					NotificationXml_paser noticeParser = new NotificationXml_paser();
					resultArray = noticeParser.execute("http://notices.example:8080/notice/notification.xml");
					if (resultArray == null) {
						// 뷰는 UI 스레드에서만 변경할 수 있다
						noteView.post(new Runnable() {
							@Override
							public void run() {
								noteView.setText("\u6028\ub4ed??\u044b\ube46???\ubb12\ub0fd?\uc88e\ub2d4?\ub181\ub4bf?\ub348\ub58e");
							}
						});
					}
					handler.sendEmptyMessage(0);
				}
			});
			noticeThread.start();
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Created while the activity is constructed, so messages run on the UI thread. Each message
	 * shows one notice and, unless handlerkill is set, schedules the next after 10000 ms, so a
	 * single message from the notice thread keeps the loop going.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Rotation wraps back to index 1 once noticeIndex reaches the list size. With 4 notices, the
			// entries shown cycle 1, 2, 3, 1, …; a single notice stays at index 0.
			if (resultArray != null && noticeIndex >= resultArray.size()) {
				noticeIndex = resultArray.size() > 1 ? 1 : 0;
			}
			// A null or empty list takes the else branch and shows the connection-failure text
			// again on every 10-second cycle.
			if (resultArray != null && resultArray.size() > 0) {
				if (!handlerkill) {
					noteView.setText(resultArray.get(noticeIndex).notification);

					try {
						// An image value of "NONE" shows a transparent image over the logani
						// animated background; any other value is loaded as a URL, fitted into
						// log_background.
						if (resultArray.get(noticeIndex).image != null && resultArray.get(noticeIndex).image.equals("NONE")) {
							log_background.setImageResource(R.drawable.thumb_transparent);
							log_background.setBackgroundResource(R.anim.logani);
							// Starts the animation just set as background; a background that is
							// not an AnimationDrawable throws here and is caught below.
							animationDrawable(log_background);
						} else {
							log_background.clearAnimation();
							log_background.setBackgroundResource(R.drawable.thumb_transparent);
							Picasso.with(StartActivity.this).
							load(resultArray.get(noticeIndex).image).
							fit().
							skipMemoryCache().
							into(log_background, new com.squareup.picasso.Callback() {
								@Override
								public void onSuccess() {}

								@Override
								public void onError() {}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Advances even when handlerkill is set; the wrap check above keeps the index in
				// range on the next run.
				noticeIndex++;
			} else {
				if (!handlerkill) {
					noteView.setText("\n공지사항에 연결할 수 없습니다.\n");
				}
			}
			if (!handlerkill) {
				handler.sendEmptyMessageDelayed(0, 10000);
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// The cursor is also closed at the end of onCreate; this covers a stop that arrives after
		// it is reopened.
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(log_background!=null){
			log_background.clearAnimation();
		}
		if (loagindDialog != null) {
			loagindDialog.dismiss();
		}
		// A message already queued still runs once, but with this flag set it changes no views and
		// schedules nothing further.
		handlerkill = true;
		if (sound_pool != null) {
			sound_pool.release();
		}
		System.gc();
	}

	/**
	 * Shows the progress dialog on the UI thread, then starts the worker that may rebuild
	 * FIXEDLIST.
	 */
	private void createThreadAndDialog(Context context) {
		// The dialog is indeterminate and not cancelable. It stays until dialogHandler dismisses it.
		loagindDialog = ProgressDialog.show(StartActivity.this, "콩가루정치 개선중...", "유해 조수 소탕중...", true, false);

		Thread fixedListThread = new Thread(new Runnable() {
			public void run() {
				CheckFixedVersionXmlpaser verisonChk = new CheckFixedVersionXmlpaser("KR");

				// Runs off the UI thread. Rows are deleted and reinserted only when newVersion is
				// true. The new version is stored after all inserts, so an exception partway
				// leaves the old version value.
				newVersion = verisonChk.execute(CommonUtil.getInstance().propertyGetter(DbManager.withDB(StartActivity.this),"fixedversion"));
				if (newVersion) {
					// All existing rows are removed before any insert, so the table is empty while
					// the parser runs.
					DbManager.withDB(StartActivity.this).execSQL("DELETE from FIXEDLIST;");
					FixedmenulListXmlpaser fixedListParser = new FixedmenulListXmlpaser("KR");
					List<PodCastInfoBean> podcastList = fixedListParser.execute();

					for (PodCastInfoBean podcast : podcastList) {
						ContentValues cv = new ContentValues();
						cv.put("title", podcast.getTitle());
						cv.put("url", podcast.getGuid());
						cv.put("subtitle", podcast.getSubTitle());
						cv.put("streaming", podcast.getStreaming());
						// Every row from this refresh gets type "1".
						cv.put("type", "1");
						cv.put("video", podcast.getVideoYM());
						cv.put("reverse", podcast.isBoolReverse());
						cv.put("title_icon", podcast.getImgAddr());
						cv.put("icon_string1", podcast.getS_icon1());
						cv.put("icon_string2", podcast.getS_icon2());
						cv.put("icon_string3", podcast.getS_icon3());
						cv.put("icon1", podcast.getIcon1());
						cv.put("icon2", podcast.getIcon2());
						cv.put("icon3", podcast.getIcon3());
						cv.put("icon4", podcast.getIcon4());
						cv.put("bicon1", podcast.getBicon1());
						cv.put("bicon2", podcast.getBicon2());
						cv.put("bicon3", podcast.getBicon3());
						cv.put("bicon4", podcast.getBicon4());
						cv.put("aicon1", podcast.getAni1());
						cv.put("aicon2", podcast.getAni2());
						cv.put("aicon3", podcast.getAni3());
						cv.put("aicon4", podcast.getAni4());
						cv.put("donation_url", podcast.getDonation_url());
						DbManager.withDB(StartActivity.this).insert("FIXEDLIST",null, cv);
					}
					// The version is bound as a parameter rather than concatenated into the SQL.
					DbManager.withDB(StartActivity.this).execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = ? where NAME_PROPERTY ='fixedversion'",
							new Object[] { String.valueOf(verisonChk.getCurronVersion()) });
					Log.i("DUER", podcastList.size() + " podcastsize fixed");
				}
				// Sent whether or not a new version was found, so the dialog is always dismissed
				// once the check returns without throwing.
				dialogHandler.sendEmptyMessage(0);
			}
		});
		fixedListThread.start();
	}

	/**
	 * Created on the UI thread, so dismiss runs there even though the worker thread sends the
	 * message.
	 */
	private Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loagindDialog.dismiss();
		}
	};
	
	/**
	 * Each view's background must already be an AnimationDrawable; start is posted to the view's
	 * queue rather than called directly, so it runs on the UI thread after the current message.
	 */
	private void animationDrawable(View ... aniViews){
		for(View aniView : aniViews){
			final AnimationDrawable animation = (AnimationDrawable)aniView.getBackground();
			aniView.post(new Runnable() {
				@Override
				public void run() {
					animation.start();
				}
			});
		}
	}
}

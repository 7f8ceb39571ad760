/*
 * Lists the episode files kept on local storage and opens the one the user taps by its type: video
 * goes to an external player, PDF and EPUB go to a viewer app, and audio goes either to an outside
 * player or to the bound MusicService. A background thread reads the list and posts to
 * listLoadedHandler, which builds the adapter on the main thread. Playback position comes from
 * polling the static MusicService.mPlayer once a second, and seeks and skips act on that same
 * player. State is shared through static fields on Mp3List, MusicService and PodCastList, the
 * CommonUtil singleton, and the PROPERTY and TIMER tables. The tables hold settings and per-file
 * play data.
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
import android.content.IntentFilter;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.didueattherat.aidl.IMp3Controller;

import java.io.File;
import java.io.IOException;
import java.util.List;

import paid.com.didueattherat.adapter.Mp3ListForDownloadedAdapter;
import paid.com.didueattherat.adapter.Mp3ListForDownloadedAdapterOLD;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.broadcastreceiver.RemoteControlReceiver;
import paid.com.didueattherat.dialog.CommentDialog;
import paid.com.didueattherat.dialog.ContinuetDialog;
import paid.com.didueattherat.dialog.EachInfoDialog;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.service.DownloadService;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.service.RadioService;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.FileListReader;

/**
 * NewApi covers the platform calls made here, and HandlerLeak covers the anonymous Handler
 * subclasses, which keep a reference to this activity.
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class Mp3ListForDownloaded extends Activity {
	/*******************************************
	 * DEFINE
	 *******************************************/
	public final int DIALOG_DOWNLOAD_PROGRESS = 0;

	// Holds the last scrollState passed to the list's onScrollStateChanged. Being static, it is
	// one value shared by every instance of this activity.
	public static int SCROLL_STATE = 0;
	// Set to true when the first visible position is lower than it was at the previous
	// scroll-state change, and to false when it is higher.
	public static boolean mIsScrollingUp = false;
	// Starts at -1, so the first comparison against position 0 counts as moving down (0 > -1) and
	// clears mIsScrollingUp.
	private int mLastFirstVisibleItem = -1;
	
	// Replaced each time listLoadedHandler runs, with one of two adapter classes chosen by the
	// candle setting. The item click calls notifyDataSetChanged on it.
	private BaseAdapter adapter;
	// These notification fields are filled by setStatusBar. onDestroy calls cancelAll on
	// mNotificationManager, so setStatusBar must have run first.
	private NotificationManager mNotificationManager;
	private PendingIntent contentIntent;
	private CharSequence peep;
	private CharSequence titleCS;
	private Notification notification;

	// Written by play: true when the local player was already playing at the call, false
	// otherwise. onDestroy reads it to decide whether to show the leaving toast.
	private boolean pauseYN = false;

	// Stays null until the first background load finishes, and the candle button ignores clicks
	// until then. The item click writes the selected bean back into it at the clicked position.
	private List<FileInfoBean> searchResults = null;
	// Path of the last selected file. The empty string means nothing has been selected yet, and
	// the time label's click checks for that.
	private String where = "";

	private LayoutParams layoutParams;
	private ImageButton eachinfo;
	private Button comment_btn;
	private TextView timeView;
	private Button startButton;

	private LinearLayout topLl;
	private Button five_mButton;
	private Button candleButton;
	private Button fiveButton;
	private SeekBar mProgress;

	private TextView textView;
	private Button continueButton;

	// The item last clicked or long-pressed. play, the delete dialog and the skip buttons all read
	// this field, not their parameters.
	private FileInfoBean fib = null;
	// The item last passed through play. Its subtitle and title are the key of its TIMER row.
	private FileInfoBean fib_playing = null;

	// AIDL proxy to MusicService, set in onServiceConnected. It stays null until a binding
	// connects, and the play button does nothing while it is null.
	private IMp3Controller binded;
	// Local MediaPlayer, used to find a file's duration and to test whether local playback is
	// active. It is replaced when a different file is picked and released in onDestroy.
	private MediaPlayer audio_play;

	private boolean downYM = false;
	// A new dialog is created on each createThreadAndDialog call. listLoadedHandler dismisses it,
	// and so does onDestroy.
	private UProgressDialog loagindDialog;
	// Row view of the last clicked item. The phone listener passes it to play when a call ends.
	public View view = null;
	private String shownTitle = "";

	/*******************************************
	 * DATABASE
	 *******************************************/
	private PropertyDB proDB = null;
	// Opened in onCreate and closed in onDestroy. Each property and TIMER lookup in this class
	// goes through it on the calling thread.
	private SQLiteDatabase db = null;

	/*******************************************
	 * DOWNSWIPE AND UPSWIPE
	 *******************************************/
	private long downTime,upTime;
	// The down and up values are recorded by the list's touch listener, and the item click reads
	// them to detect a quick right swipe. PreMove is the vertical change of the previous move
	// event.
	private float downX = 0,upX = 0 ,downY=0,upY=0,PreMove = 0 ;

	/*******************************************
	 * XML READER
	 *******************************************/
	private FileListReader fileListReader;

	/*******************************************
	 * OTHER
	 *******************************************/
	boolean retrydownloading = true;
	// onDestroy unregisters this receiver only when it is non-null, inside a try that catches any
	// exception.
	private BroadcastReceiver buttonReceiver = null;
	// Its background is light grey when the candle setting is on and darker grey when it is off.
	private LinearLayout mp3playermain;
	private BroadcastReceiver headsetPlugReceiver = null;
	

	// The buttons are re-enabled on each start. A MusicService whose player exists but is idle is
	// stopped, and one that is playing is bound again so the controls reach it. Polling then
	// restarts.
	@Override
	protected void onStart() {
		super.onStart();
		
		this.startButton.setEnabled(true);
		this.five_mButton.setEnabled(true);
		this.fiveButton.setEnabled(true);

		if(null!=MusicService.mPlayer && !MusicService.mPlayer.isPlaying()){
			stopService(new Intent(Mp3ListForDownloaded.this, MusicService.class));
		}
		
		if(null!=MusicService.mPlayer && MusicService.mPlayer.isPlaying()){
			tserviceConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder service) {
					binded = IMp3Controller.Stub.asInterface(service);
					if( null!=MusicService.mPlayer && MusicService.mPlayer.isPlaying()){
						timeView.setText(CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getDuration())+" "+CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getCurrentPosition()));
					}
				}

				public void onServiceDisconnected(ComponentName className) {

				}
			};
			// Flag 0 leaves out BIND_AUTO_CREATE, so this binding only attaches to a service that
			// is already running and does not start one.
			bindService(new Intent(Mp3ListForDownloaded.this, MusicService.class), tserviceConnection, 0);
		}
		// Removing pending messages before sending keeps a single polling chain alive. onCreate
		// already queued one at 200 ms, and without the removal onStart would add a second loop
		// ticking alongside it.
		mProgressHandler.removeMessages(0);
		mProgressHandler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		proDB = new PropertyDB(this);

		// When the database cannot be opened the activity is finished. finish() only requests the
		// close and does not return from onCreate.
		try {
			db = proDB.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		// The downloaded map is emptied on every creation. DownloadService is stopped when the
		// download queue map holds nothing.
		CommonUtil.getInstance().getDownloadedMap().clear();

		if (CommonUtil.getInstance().getDownloadQueueMap().size() == 0) {
			stopService(new Intent(this, DownloadService.class));
		}
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.mp3list);
		// Posts the persistent notification and sets mNotificationManager, which onDestroy relies
		// on.
		setStatusBar();
		Toast.makeText(Mp3ListForDownloaded.this, getResources().getString(R.string.downloaded_list), Toast.LENGTH_SHORT).show();
		this.startButton = (Button) findViewById(R.id.playButton);
		this.continueButton = (Button) findViewById(R.id.continueButton);
		this.five_mButton = (Button) findViewById(R.id.five_mBtn);
		this.fiveButton = (Button) findViewById(R.id.fiveBtn);
		this.textView = (TextView) findViewById(R.id.playtitle);
		this.timeView = (TextView) findViewById(R.id.time_where);
		// The list view lives in a static field of Mp3List, and every later list access in this
		// class goes through that field.
		Mp3List.episodeListView = (ListView) findViewById(R.id.Mp3ListView);

		this.comment_btn = (Button) findViewById(R.id.comment_btn);
		this.mp3playermain = (LinearLayout) findViewById(R.id.mp3playermain);
		this.candleButton = (Button) findViewById(R.id.candle);

		this.comment_btn.setVisibility(View.GONE);
		this.topLl = (LinearLayout) findViewById(R.id.topLl);
		this.eachinfo = (ImageButton) findViewById(R.id.eachinfo);
		// sizeoftop becomes the negative pixel size of 30 dp. At density 2.0 that is 60 px, stored
		// as -60, and it is the lowest value topsum may reach.
		this.sizeoftop =  (int) CommonUtil.getInstance().convertDpToPixel(30, this);
		this.sizeoftop = (-1)*sizeoftop;
		
		// The play button icon and the info button follow MusicService's player: pause icon and
		// visible info while it plays, play icon and hidden info otherwise.
		if(null!=MusicService.mPlayer && MusicService.mPlayer.isPlaying()){
			startButton.setBackgroundResource(R.drawable.pause_change);
			this.eachinfo.setVisibility(View.VISIBLE);
		}else{
			startButton.setBackgroundResource(R.drawable.btn_streamstream);
			this.eachinfo.setVisibility(View.GONE);
		}

		eachinfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// The country code is read from the property table and defaults to "US" when
					// no value is stored.
					String countyCD = CommonUtil.getInstance().propertyGetter(db,"list_contry_code");
					if(countyCD == null){
						countyCD ="US";
					}
				EachInfoDialog eid = new EachInfoDialog(Mp3ListForDownloaded.this, PodCastList.rankingBean,countyCD,db);
				eid.show();
			}
		});
		
		if(null!=MusicService.mPlayer && MusicService.mPlayer.isPlaying()){
			startButton.setBackgroundResource(R.drawable.pause_change);
		}else{
			startButton.setBackgroundResource(R.drawable.btn_streamstream);
		}

		this.candleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored until the list has loaded. The toggle writes the opposite of
				// candlechecker's current result.
				if(null!=searchResults){
					if(!candlechecker()){
						// The toggle writes the opposite of the stored value. listLoadedHandler then
						// rebuilds the adapter so the row style follows the new setting.
						db.execSQL("UPDATE PROPERTY SET " + "VALUE_PROPERTY = 'yes'" + " where NAME_PROPERTY ='candle_checker'");
						candleButton.setBackgroundResource(R.drawable.candle_icon);
						mp3playermain.setBackgroundColor(Color.rgb(238,238,238));
					}else{
						db.execSQL("UPDATE PROPERTY SET " + "VALUE_PROPERTY = 'no'" + " where NAME_PROPERTY ='candle_checker'");
						candleButton.setBackgroundResource(R.drawable.candle_non_icon);
						mp3playermain.setBackgroundColor(Color.rgb(170,170,170));
					}
					listLoadedHandler.sendEmptyMessage(0);
				}
			}
		});

		// candlechecker inserts a 'yes' row when none exists, so on a first run this takes the
		// candle-on branch with the light background.
		if(candlechecker()){
			candleButton.setBackgroundResource(R.drawable.candle_icon);
			mp3playermain.setBackgroundColor(Color.rgb(238,238,238));
		}else{
			candleButton.setBackgroundResource(R.drawable.candle_non_icon);
			mp3playermain.setBackgroundColor(Color.rgb(170,170,170));
		}

		// Picks the continue button icon from the stored continue mode. Any value not listed gets
		// the same icon as CONTINUE_NONE.
		String ContinueType = CommonUtil.getInstance().getProperty(db, CommonUtil.CONTINUE_TITLE);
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

		// Builds a fresh PodCastInfoBean from the selected file and stores it in PodCastList's
		// shared static field before opening the comment dialog. This replaces whatever bean was
		// there.
		comment_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != fib) {
					PodCastList.rankingBean = new PodCastInfoBean();

					PodCastList.rankingBean.setTitle("To " + fib.getSubtitle());
					PodCastList.rankingBean.setGuid(fib.getPodcasetXml());

					CommentDialog commentDialog = new CommentDialog(Mp3ListForDownloaded.this, PodCastList.rankingBean);
					commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					commentDialog.show();
				}
			}
		});

		// setDownloadedList is called after show(), on the dialog that already has the database
		// and the button it restyles.
		continueButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ContinuetDialog continueDialog = new ContinuetDialog(Mp3ListForDownloaded.this, db, continueButton);
				continueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				continueDialog.show();
				continueDialog.setDownloadedList();
			}
			
		});

		// Only acts when a file has been selected and the local player is playing. It then shows
		// the duration alone in green. The polling handler sets black text and "duration position"
		// again on its next tick while MusicService plays.
		timeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!where.equals("") && audio_play.isPlaying()) {
					timeView.setTextColor(Color.GREEN);
					timeView.setText(CommonUtil.getInstance().timeCaculator(audio_play.getDuration()));
				}
			}
		});

		// The icon is chosen from the service player's state before the remote pause call: a
		// playing player gets the play icon, any other state gets the pause icon.
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field is read once into a local, so the null check and the call use the same
				// proxy.
				IMp3Controller binded = Mp3ListForDownloaded.this.binded;
				try {
					if (null != binded) {
						if(null!=MusicService.mPlayer && MusicService.mPlayer.isPlaying()){
							startButton.setBackgroundResource(R.drawable.btn_streamstream);
						}else{
							startButton.setBackgroundResource(R.drawable.pause_change);
						}
						binded.pause();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		// Steps back 10 s. With timer at 25000 ms the seek goes to 15000. When timer is 0 or below
		// the seek goes to 0. seekChaing seeks MusicService's player, and when bound and playing,
		// the remote rewind is also called.
		this.five_mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (null != audio_play && audio_play.isPlaying()) {
					if (timer <= 0) {
						seekChaing(mProgress, 0, true);
					} else {
						timer = timer - 10000;
						seekChaing(mProgress, timer, true);
					}
				}

				if (null != tserviceConnection) {
					try {
						if(null!=MusicService.mPlayer && MusicService.mPlayer.isPlaying()){
							binded.rewind();
							timeView.setText(CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getDuration())+" "+CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getCurrentPosition()));
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// A long press rewinds to the start. When timer is above 0 it is set to 0, stored on fib
		// and written to fib_playing's TIMER row, then the position is seeked to 0. The press is
		// consumed by returning true.
		five_mButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (null != audio_play && audio_play.isPlaying()) {
					if (timer > 0) {
						timer = 0;
						fib.setTimer(timer);
						db.execSQL("UPDATE TIMER SET timer = ? where podtitle = ? and filetitle = ?", new Object[] { timer, String.valueOf(fib_playing.getSubtitle()), String.valueOf(fib_playing.getTitle()) });
						seekChaing(mProgress, 0, true);
					}
				}

				if (null != tserviceConnection) {
					try {
						if(null!=MusicService.mPlayer && MusicService.mPlayer.isPlaying()){
							binded.rewind();
							timeView.setText(CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getDuration())+" "+CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getCurrentPosition()));
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});

		// Steps forward 10 s: timer 25000 becomes 35000 and is seeked to, provided the local
		// player is playing. Then, when bound and playing, the remote forward is called.
		this.fiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != audio_play && audio_play.isPlaying()) {
					timer = timer + 10000;
					seekChaing(mProgress, timer, true);
				}
				if (null != tserviceConnection) {
					try {
						if(null!=MusicService.mPlayer && MusicService.mPlayer.isPlaying()){
							binded.forward();
							timeView.setText(CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getDuration())+" "+CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getCurrentPosition()));
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// A long press jumps to 1.5 s before the end of the local player's duration. For a 600000
		// ms file timer becomes 598500. The value is saved to TIMER only when fib_playing is set.
		fiveButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (null != audio_play && audio_play.isPlaying()) {
					if (timer > 0) {
						timer = audio_play.getDuration() - 1500;
						fib.setTimer(timer);
						if (null != fib_playing) {
							db.execSQL("UPDATE TIMER SET timer = ? where podtitle = ? and filetitle = ?", new Object[] { timer, String.valueOf(fib_playing.getSubtitle()), String.valueOf(fib_playing.getTitle()) });
						}
						seekChaing(mProgress, timer, true);
					}
				}

				if (null != tserviceConnection) {
					try {
						if(null!=MusicService.mPlayer && MusicService.mPlayer.isPlaying()){
							binded.forward();
							timeView.setText(CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getDuration())+" "+CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getCurrentPosition()));
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});

		Mp3List.episodeListView.setFastScrollEnabled(true);

		// A fast right swipe is checked first: under 300 ms, more than 190 px to the right and
		// under 100 px of vertical drift. For example, down at x 50 and up at x 260 after 200 ms
		// with 40 px of drift closes the screen instead of opening the item.
		Mp3List.episodeListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if ((upTime - downTime) < 300 && (upX - downX) > 190 && (Math.abs(upY - downY)<100)) {
					finish();
				}else{
					// Clears the playing mark on the previously selected item before fib points at
					// the new one.
					if(null!=fib) fib.setIsplaying(0);
					view = v;
					fib = (FileInfoBean) Mp3List.episodeListView.getItemAtPosition(position);
					// Only items whose inFile flag is 1 are opened. For the rest, a toast is shown
					// when downYM is set.
					if (fib.getInFile() == 1) {

						startButton.setEnabled(true);

						mProgress.setEnabled(true);
						fiveButton.setEnabled(true);
						five_mButton.setEnabled(true);

						continueButton.setEnabled(true);

						startButton.setBackgroundResource(R.drawable.pause_change);
						// Picking a different file releases the old local player. Picking the same
						// file again clears the pause flags here and in MusicService.
						if (!where.equals(fib.getEnclosure_url())) {
							if (null != audio_play) {
								audio_play.stop();
								audio_play.release();
							}
							audio_play = new MediaPlayer();
						} else {
							pauseYN = false;
							MusicService.PAUSEYNINMUSICSERVICE = false;
						}
						where = fib.getEnclosure_url();

						// Titles longer than 22 characters are cut to their first 21 plus "..". A
						// 30-character title therefore shows as 23 characters.
						if (fib.getTitle().length() > 22) {
							shownTitle = fib.getTitle().substring(0, 21) + "..";
						}else{
							shownTitle = fib.getTitle();
						}
						textView.setText(shownTitle);
						timeView.setText(fib.getDuration());

						// If the local player is playing it is stopped and the timer reset.
						// Otherwise a new player is prepared on the file only to size the seek bar
						// to its duration. Failures are printed and the click goes on.
						if (null != audio_play && audio_play.isPlaying()) {

							stop(v, fib);
							timer = 0;

						} else {
							try {
								if (null != audio_play) {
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

						// The playing mark is written back into searchResults at the same
						// position, and the adapter redraws the row.
						if (null != fib) {
							fib.setIsplaying(1);
							searchResults.set(position, fib);
							adapter.notifyDataSetChanged();
						}

						// The extension is the text after the last dot: "/sd/ep1.mp4" gives "mp4".
						// With no dot, lastIndexOf gives -1 and the start becomes 0, so the whole
						// path is tested.
						int extensionStart = fib.getEnclosure_url().lastIndexOf(".") + 1;
						String endOffile = fib.getEnclosure_url().substring(extensionStart);

						if (CommonUtil.getInstance().videofilenameChecker(endOffile)) {

							// The play flag lookup works like this: no TIMER row leaves "Y" and
							// nothing is written; a row with null gives "N"; any value other than
							// "Y" is then updated to 'Y' in the table and on the bean.
							Cursor cursor = db.rawQuery("select playflag from TIMER where podtitle = ? and filetitle = ?", new String[] { String.valueOf(fib.getSubtitle()), String.valueOf(fib.getTitle()) });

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
								db.execSQL("UPDATE TIMER SET playflag = 'Y' where podtitle = ? and filetitle = ?", new Object[] { String.valueOf(fib.getSubtitle()), String.valueOf(fib.getTitle()) });
								fib.setPlayflag("Y");
							}

							
							// Both playback services are stopped before the external video app is
							// started. Launch failures are only printed.
							try {
								stopService(new Intent(Mp3ListForDownloaded.this, MusicService.class));
								stopService(new Intent(Mp3ListForDownloaded.this, RadioService.class));
								startActivity( CommonUtil.getInstance().getVideoIntent(fib.getEnclosure_url()));
								overridePendingTransition(R.anim.leftin,R.anim.leftout);
							} catch (Exception e) {
								e.printStackTrace();
							}

							
						} else if(endOffile.equals("pdf")||endOffile.equals("PDF")){
							// Matches only "pdf" or "PDF", so a mixed-case extension such as "Pdf"
							// reaches the audio branch. A toast is shown when no app accepts the
							// intent.
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							File file = new File(fib.getEnclosure_url());
							intent.setDataAndType(Uri.fromFile(file), "application/pdf");
							try{
								startActivity(intent);
								overridePendingTransition(R.anim.leftin,R.anim.leftout);
							}catch(Exception e){
								Toast.makeText(Mp3ListForDownloaded.this,"No E-book player is found for PDF file", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}else if(endOffile.equals("epub")||endOffile.equals("EPUB")){
							// Same handling for EPUB, matched only as "epub" or "EPUB", with its
							// own toast when no app can open it.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							File file = new File(fib.getEnclosure_url());
							intent.setDataAndType(Uri.fromFile(file), "application/epub+zip");
							try{
								startActivity(intent);
								overridePendingTransition(R.anim.leftin,R.anim.leftout);
							}catch(Exception e){
								Toast.makeText(Mp3ListForDownloaded.this,"No E-book player is found for EPUB file", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}else {
							// Audio path. The clicked position is recorded in Mp3List.playingFlag.
							// A setting value of "no" from outterPlayerChecker keeps playback
							// inside the app, and any other value hands the file to an outside
							// player.
							stopService(new Intent(Mp3ListForDownloaded.this, MusicService.class));

							Mp3List.playingFlag = position;

							if(CommonUtil.getInstance().outterPlayerChecker(db).equals("no")){

								// play itself sets fib_playing from fib, so the assignment after
								// it repeats the same value. The item, list size and podcast title
								// are then published through Mp3List's static fields.
								play(where, v, fib);
								fib_playing = fib;
								Mp3List.service_fib = fib_playing;
								Mp3List.searchResultsSize = searchResults.size();
								Mp3List.podcastTitle_service = fib_playing.getSubtitle();

								if(null!=MusicService.mPlayer && !MusicService.mPlayer.isPlaying()){
									stopService(new Intent(Mp3ListForDownloaded.this, MusicService.class));
								}

								// The service restart runs on a worker thread. The thread stops
								// MusicService, clears USERTOUCH, starts the service, stops
								// RadioService, resets KILLTIMER to "0" and KILL_TILE, and then
								// binds. Because the bind passes flag 0, it relies on the
								// startService call made just before it.
								Thread musicServicethread = new Thread(new Runnable() {
									public void run() {

										Intent music = new Intent(Mp3ListForDownloaded.this, MusicService.class);
										stopService(music);

										Intent musicIntent = new Intent(Mp3ListForDownloaded.this, MusicService.class);
										musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

										MusicService.USERTOUCH = false;
										startService(music);

										stopService(new Intent(Mp3ListForDownloaded.this, RadioService.class));

										tserviceConnection = new ServiceConnection() {
											public void onServiceConnected(ComponentName className, IBinder service) {
												binded = IMp3Controller.Stub.asInterface(service);
												if(null!=MusicService.mPlayer && MusicService.mPlayer.isPlaying()){
													timeView.setText(CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getDuration())+" "+CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getCurrentPosition()));
												}
											}
											public void onServiceDisconnected(ComponentName className) {
											}
										};


										CommonUtil.getInstance().setProperty(db, "KILLTIMER", "0");
										MusicService.KILL_TILE = false;
										bindService(new Intent(Mp3ListForDownloaded.this, MusicService.class), tserviceConnection, 0);
									}
								});
								musicServicethread.start();

								// The UI switches to playing at once, and the saved position from
								// fib.getTimer() is applied through seekChaing.
								mProgress.setEnabled(true);
								eachinfo.setVisibility(View.VISIBLE);
								startButton.setBackgroundResource(R.drawable.pause_change);
								seekChaing(mProgress, fib.getTimer(), true);

							}else{
								// Outside-player mode sends the file as audio/mp3 through
								// ACTION_VIEW. When no app handles it, the exception is only
								// printed.
								File filePath = new File(fib.getEnclosure_url());
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(android.net.Uri.fromFile(filePath), "audio/mp3");
								try{
									startActivity(intent);
									overridePendingTransition(R.anim.leftin,R.anim.leftout);
								}catch(Exception e){
									e.printStackTrace();
								}
							}

						}

					} else {
						if (downYM) {
							Toast.makeText(Mp3ListForDownloaded.this, getResources().getString(R.string.illegal_download),Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		Mp3List.episodeListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {

				// A long press while the current item is downloading offers the stop dialog.
				// Otherwise only files already on storage offer deletion. Returning true consumes
				// the press, so no item click follows it.
				if( null!=fib && fib.isIsdownloading() == 1){
					callWantStopDownDialog();
				}else{
					 fib = (FileInfoBean) Mp3List.episodeListView.getItemAtPosition(position);

					 if(fib.getInFile() == 1){
						 callWantToDeleteFielDialog();
					 }
				}
				return true;
			}
		});
		// Records the down and up points for the swipe test and tracks vertical drag in topsum. It
		// returns false, so the list still scrolls and handles clicks.
		Mp3List.episodeListView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Clearing the up values on each down stops the previous gesture from
					// counting: upX is 0, so upX minus a non-negative downX can't exceed 190.
					downTime = 0;
					downX = 0;
					upTime = 0;
					upX = 0;
					downTime = System.currentTimeMillis();
					downX = event.getX();
					downY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					upTime = System.currentTimeMillis();
					upX = event.getX();
					upY = event.getY();
				}
				// The same swipe test as in the item click, run on every touch event. On the
				// ACTION_UP of a quick right swipe it closes the screen.
				if ((upTime - downTime) < 300 && (upX - downX) > 190 && (Math.abs(upY - downY)<100)) {
					finish();
				} 
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (null != Mp3List.episodeListView) { 
						// topsum moves only when this drag keeps the direction of the previous
						// one, and it is clamped between sizeoftop and 0. With sizeoftop -60,
						// upward steps of 20 px take it from 0 to -20, -40 and -60, where it
						// stays.
						if(isMachedDirection(PreMove,moveY-event.getY())){
							topsum = (int) (topsum - (moveY-event.getY()));
							if(topsum<=sizeoftop) topsum = sizeoftop;
							if(topsum>=0) topsum = 0;
						}
					}
					PreMove = moveY-event.getY();
					moveY = event.getY();
				}
				return false;
			}
		});
		// Starts the first list load. The adapter is set later, from listLoadedHandler.
		createThreadAndDialog();
		AudioManager mAudioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		// Registers RemoteControlReceiver so media button events reach it.
		mAudioManager.registerMediaButtonEventReceiver(new ComponentName(this.getPackageName(), RemoteControlReceiver.class.getName()));
		
		headsetPlugReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
					if (intent.hasExtra("state")) {
						// State 0 is an unplug. When the local player is playing and in-app mode
						// is on, play runs its already-playing branch, which only sets the pause
						// icon and pauseYN to true, and then the saved position is sought again. A
						// plug-in (state 1) does nothing.
						if (intent.getIntExtra("state", 0) == 0) {
							if(null!=audio_play && audio_play.isPlaying()){
								if(CommonUtil.getInstance().outterPlayerChecker(db).equals("no")){
									play(where, null, fib);
									seekChaing(mProgress, fib.getTimer(), true);
								}
							}
						} else if (intent.getIntExtra("state", 0) == 1) {}
					} 
				}
			}
		};
		registerReceiver(headsetPlugReceiver,new IntentFilter("android.intent.action.HEADSET_PLUG"));

		audio_play = new MediaPlayer();

		audio_play.setOnCompletionListener(mOnComplete);
		audio_play.setOnSeekCompleteListener(mOnSeekComplete);

		// The seek bar is looked up here, after the listeners that use it were attached. Those
		// listeners and the polling handler only touch it later, when they run.
		mProgress = (SeekBar) findViewById(R.id.progress);
		mProgress.setOnSeekBarChangeListener(mOnSeek);
		mProgressHandler.sendEmptyMessageDelayed(0, 200);
		// If the service is already playing, the bar is sized to its duration so that polled
		// positions fit the bar.
		if(null!=MusicService.mPlayer && MusicService.mPlayer.isPlaying()){
			mProgress.setMax(MusicService.mPlayer.getDuration());
		}
	}

	MediaPlayer.OnCompletionListener mOnComplete = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			
		}
	};

	// Positions set by the polling handler arrive with fromUser false, so seekChaing ignores them
	// and no seek loop arises. Only drags by the user seek.
	SeekBar.OnSeekBarChangeListener mOnSeek = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			seekChaing(seekBar, progress, fromUser);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	// Last known position in milliseconds. It is updated by polling, by seekChaing and by the skip
	// buttons.
	private int timer = 0;

	// Polls once a second. While MusicService.mPlayer is null it only reschedules. While it plays,
	// the bar, timer and "duration position" label are updated. onDestroy stops the chain by
	// removing pending messages.
	private Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(null==MusicService.mPlayer) {
				mProgressHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				if (MusicService.mPlayer.isPlaying()) {
					mProgress.setProgress(MusicService.mPlayer.getCurrentPosition());
					timer = MusicService.mPlayer.getCurrentPosition();
					timeView.setTextColor(Color.BLACK);
					timeView.setText(CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getDuration())+" "+CommonUtil.getInstance().timeCaculator(timer));
				}
				mProgressHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	// After a seek completes, the service player is started again when it reports playing. The
	// callback reads the static service player, not the mp passed in.
	MediaPlayer.OnSeekCompleteListener mOnSeekComplete = new MediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			if(MusicService.mPlayer.isPlaying()){
				MusicService.mPlayer.start();
			}
		}
	};

	// Notification id used by setStatusBar.
	private final int HELLO_ID = 1;
	// Set on an answered call or on ringing, and both are cleared when the line goes idle.
	private boolean igotcalled_flag = false;
	private boolean igotrining_flag = false;

	private ServiceConnection tserviceConnection; 

	// Pauses the local player when a call rings or is answered. When the line is idle again after
	// such a call, it calls play unless MusicService reports a pause.
	private class MyPhoneStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			if( state == TelephonyManager.CALL_STATE_IDLE) {
				if(null!=audio_play){
					if(!MusicService.PAUSEYNINMUSICSERVICE){
						if(true==igotcalled_flag || true==igotrining_flag){
							play(where, view, null);
						}
					}
				}
				igotcalled_flag = false;
				igotrining_flag = false;
				
				
			} else if(state == TelephonyManager.CALL_STATE_RINGING) {
				igotrining_flag = true;
				if(null!=audio_play && audio_play.isPlaying()){
					startButton.setBackgroundResource(R.drawable.pause_change);
					audio_play.pause();
				}
			} else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
				igotcalled_flag = true;
				if(null!=audio_play && audio_play.isPlaying()){
					startButton.setBackgroundResource(R.drawable.pause_change);
					audio_play.pause();
				}
			}
		}
	}

	// Uses the field fib, not fileInfo. When the local player is idle, this shows the info
	// button and marks the file as played. When it is playing, it only records pauseYN.
	public void play(String path, View v, FileInfoBean fileInfo) {
		try {
			// play does not start audio_play. When the local player is idle it shows the info
			// button through popinfoHandler, marks the file as played and clears pauseYN.
			if(!audio_play.isPlaying()){
				popinfoHandler.sendEmptyMessage(0);

				startButton.setBackgroundResource(R.drawable.pause_change);
				fib_playing = fib;
				// No TIMER row leaves "Y", so nothing is written. A null value counts as "N", and
				// any value other than "Y" is updated to 'Y'.
				Cursor cursor = db.rawQuery("select playflag from TIMER where podtitle = ? and filetitle = ?", new String[] { String.valueOf(fib_playing.getSubtitle()), String.valueOf(fib_playing.getTitle()) });
				String result ="Y";
				if (cursor.getCount() >= 1) {
					cursor.moveToNext();
					if (cursor.getString(0) != null) {
						result = cursor.getString(0);
					} else {
						result ="N";
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				if (!result.equals("Y")) {
					db.execSQL("UPDATE TIMER SET playflag = 'Y' where podtitle = ? and filetitle = ?", new Object[] { String.valueOf(fib_playing.getSubtitle()), String.valueOf(fib_playing.getTitle()) });
					fib.setPlayflag("Y");
				}
				pauseYN = false;
				
			}else{
				// When the local player is already playing, only the icon changes and pauseYN
				// becomes true.
				startButton.setBackgroundResource(R.drawable.pause_change);
				pauseYN = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Stops the local player and resets the bar and icon. A stopped MediaPlayer must be prepared
	// again before it can start.
	public void stop(View v, FileInfoBean fileInfo) {
		if (null != audio_play) {
			startButton.setBackgroundResource(R.drawable.btn_streamstream);
			audio_play.stop();
			mProgress.setProgress(0);
		}
	}

	// Acts only on changes made by the user. It stores the new position in timer, updates the
	// label and seeks the service player. When that player is null, only timer and the text colour
	// change.
	public void seekChaing(SeekBar seekBar, int progress, boolean fromUser) {
		// The label shows the position as it was before the seek, and the next polling tick shows
		// the new one.
		if (fromUser) {
			timer = progress;
			timeView.setTextColor(Color.BLACK);
			if(null!=MusicService.mPlayer){
				timeView.setText(CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getDuration())+" "+CommonUtil.getInstance().timeCaculator(MusicService.mPlayer.getCurrentPosition()));
				MusicService.mPlayer.seekTo(progress);
			}
		}
	}

	// Runs only when MusicService's player exists. It calls the remote start when bound, then
	// unbinds and clears tserviceConnection. With the connection null, the skip buttons skip their
	// remote calls until a new binding is made.
	@Override
	public void onStop() {
		super.onStop();
		if(null!=MusicService.mPlayer){
			try {
				if (null != binded) {
					binded.start();
				} else {
					Log.i("DUER", "why binded is null?");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (null != tserviceConnection) {
				unbindService(tserviceConnection);
				tserviceConnection = null;
			}
		}
	}

	// The leaving toast appears only while the local player plays, is not flagged as paused and
	// the item is not downloading. Then the player, database and helper are closed, notifications
	// are cancelled, and receivers and polling are stopped.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != audio_play && null!=fib && audio_play.isPlaying() && pauseYN == false && fib.isIsdownloading() == 0) {
			Toast.makeText(Mp3ListForDownloaded.this, getText(R.string.homeout),Toast.LENGTH_LONG).show();
		}
		if (null != audio_play) {
			audio_play.release();
			audio_play = null;
		}
		if (null != db) {
			db.close();
		}
		if (null != proDB) {
			proDB.close();
		}
		// Cancels every notification of this app, including the ongoing one posted by
		// setStatusBar.
		mNotificationManager.cancelAll();
		if (null != loagindDialog) {
			loagindDialog.dismiss();
		}
		// Receiver unregistration is wrapped so an exception here doesn't stop the rest of
		// onDestroy.
		try {
			if (null != buttonReceiver) {
				unregisterReceiver(buttonReceiver);
			}
			if (null != headsetPlugReceiver) {
				unregisterReceiver(headsetPlugReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		retrydownloading = false;
		mProgressHandler.removeMessages(0);
		mOnSeek = null;
	}
	
	// Posts an ongoing notification with id 1 that reopens this activity when tapped.
	// FLAG_NO_CLEAR keeps it from being swiped away, so onDestroy removes it.
	public void setStatusBar() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		peep = getText(R.string.squeak);
		titleCS = getText(R.string.app_name);
		notification = new Notification(R.drawable.ic_launcher, titleCS, System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, Mp3ListForDownloaded.class);
		contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		notification.setLatestEventInfo(this, titleCS, peep, contentIntent);
		notification.flags |= Notification.FLAG_NO_CLEAR;
		mNotificationManager.notify(HELLO_ID, notification);
	}

	// Asks before deleting the selected file. The dialog can't be cancelled with Back. On success
	// it refreshes the media scan on releases before KitKat and reloads the list. On failure it
	// shows the path that could not be deleted.
	private void callWantToDeleteFielDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		String message = getResources().getString(R.string.delete_file);
		String yes = getResources().getString(R.string.yes);
		String no = getResources().getString(R.string.no);
		alt_bld.setMessage(message).setCancelable(
			false).setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(fileDeleter()) {
							if (!CommonUtil.getInstance().androidVerisonKitKatChecker()) {
								sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
							}
							createThreadAndDialog();
						} else {	
							dialog.cancel();
							Toast.makeText(Mp3ListForDownloaded.this, "Fail deleting "+fib.getEnclosure_url(), Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton(no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
				});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
	// Asks whether to stop the download in progress. The dialog can't be cancelled with Back, and
	// No dismisses it.
	private void callWantStopDownDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		String message = getResources().getString(R.string.stopdown);
		String yes = getResources().getString(R.string.yes);
		String no = getResources().getString(R.string.no);
		alt_bld.setMessage(message).setCancelable(
			false).setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).setNegativeButton(no,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	// File.delete returns false when the file is missing or can't be removed, and the delete
	// dialog then shows its failure toast.
	private boolean fileDeleter() {
		File delFile = new File(fib.getEnclosure_url());
		return delFile.delete();
	}

	// Last y seen in ACTION_MOVE, used for the next move's direction and size.
	private float moveY;
	// Adds one item that has an icon but no title. Any menu selection opens SetupActivity.
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "").setIcon(
				R.drawable.settings_icon);
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(Mp3ListForDownloaded.this, SetupActivity.class);
		startActivity(intent);
		return true;
	}
	// The file list is read off the UI thread behind a progress dialog, which listLoadedHandler dismisses.
	// It is called again after a delete so the list reloads.
	void createThreadAndDialog() {
		// A new progress dialog is made on each call and stays up until listLoadedHandler
		// dismisses it.
		loagindDialog = new UProgressDialog(Mp3ListForDownloaded.this);
		loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loagindDialog.show();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					fileListReader = new FileListReader(Mp3ListForDownloaded.this);
					// searchResults is assigned on the worker thread, and the handler message
					// moves the adapter work onto the main thread. If reading throws, only the
					// trace is printed, no message is sent and the dialog stays up.
					searchResults = fileListReader.getList();
					listLoadedHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	// sizeoftop is the negative lower limit of topsum and is set in onCreate. topsum is the drag
	// total kept by the touch listener, between sizeoftop and 0.
	private int sizeoftop = 0; 
	private int topsum = 0;
	// Runs after each load and after each candle toggle. It rebuilds the adapter from
	// searchResults with the class the candle setting picks, dismisses the loading dialog and
	// installs a fresh scroll listener.
	private Handler listLoadedHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(candlechecker()){
				adapter = new Mp3ListForDownloadedAdapter(Mp3ListForDownloaded.this, searchResults);
			}else{
				adapter = new Mp3ListForDownloadedAdapterOLD(Mp3ListForDownloaded.this, searchResults);
			}
			Mp3List.episodeListView.setAdapter(adapter);
			loagindDialog.dismiss();
			
			Mp3List.episodeListView.setOnScrollListener(new AbsListView.OnScrollListener() {					
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					SCROLL_STATE = scrollState;
					if (view.getId() == Mp3List.episodeListView.getId()) {
						// Compares the first visible position at each scroll-state change. Going
						// from 5 to 8 sets scrolling down, 8 to 5 sets scrolling up, and an
						// unchanged position leaves the flag as it was.
						final int currentFirstVisibleItem = Mp3List.episodeListView.getFirstVisiblePosition();
						if (currentFirstVisibleItem > mLastFirstVisibleItem) {
							mIsScrollingUp = false;
						} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
							mIsScrollingUp = true;
						}
						mLastFirstVisibleItem = currentFirstVisibleItem;
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}    
			});
		
		};
	};

	// Shows the info button through a message, so the change runs on the thread that owns this
	// handler.
	private Handler popinfoHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			eachinfo.setVisibility(View.VISIBLE);
		};
	};
	

	// Each close, including the swipe close, plays the right-out slide animation.
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.rightout,R.anim.rightin);
	}
	// Queries the setting on each call. A missing row is inserted as 'yes' and counts as on. A
	// stored "yes" is on, and any other value is off.
	private boolean candlechecker(){
		boolean candleChecked = true;
		Cursor cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'candle_checker'", null);
		if (cursor.getCount() >= 1) {
			cursor.moveToNext();
			if (!cursor.getString(0).equals("yes")) {
				candleChecked = false;
			}
		} else {
			ContentValues row = new ContentValues();
			row.put("NAME_PROPERTY", "candle_checker");
			row.put("VALUE_PROPERTY", "yes");
			db.insert("PROPERTY", null, row);
		}
		return candleChecked;
	}
	
	
	// True when both values have the same sign, with zero grouped with the positives. For example,
	// (-3, -5) and (0, 4) match, while (4, -2) does not.
	private boolean isMachedDirection(float moved, float now) {
		if ((moved < 0 && now < 0) || (moved >= 0 && now >= 0)) {
			return true;
		}

		return false;
	}

}

package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.dialog.ContinuetDialog;
import paid.com.didueattherat.dialog.EachInfoDialog;
import paid.com.didueattherat.dialog.PodcastInfoDialog;
import paid.com.didueattherat.dialog.SelectDownloadingDialog;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.util.CommonUtil;

/**
 * The episode list (Mp3List) and the player (MusicService), as PodCastList opens the list for a
 * podcast of the stand-in (Curious Science Hour: three episodes, newest first, each a two-minute
 * file on the device's media player).
 */
@RunWith(AppTestRunner.class)
public class PlayerTest {

	private static final String PODCAST = "Curious Science Hour";
	private static final String[] EPISODES = { "How Bees Find Their Way Home", "Why the Sky Looks Blue",
			"Inside a Volcano" };

	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
		AppHost.servers();
		AppHost.mediaPlayer();
		Services.bindable(MusicService.class);
		AppHost.subscribe("us-science");
	}

	@After
	public void tearDown() {
		Services.reset();
		MusicService.KILL_TILE = false;
		MusicService.USERTOUCH = false;
		MusicService.PAUSEYNINMUSICSERVICE = false;
	}

	// ---- jobs ----

	@Test
	public void episodeListShowsEachEpisodeAndOfflineTheSavedCopy() throws Exception {
		ListView episodes = episodes(open(AppHost.openList()));

		assertEquals(3, episodes.getAdapter().getCount());
		View row = row(episodes, 0);
		assertEquals(EPISODES[0], text(row, R.id.title));
		assertEquals("00:32:10", text(row, R.id.duration_only));
		assertTrue(text(row, R.id.duration_pubdate).contains("May 2024"));
		assertEquals("0%", text(row, R.id.tv_percentage));
		assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());

		PodCastList list = AppHost.openList();
		ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		episodes = episodes(open(list));
		assertEquals(3, episodes.getAdapter().getCount());
		assertEquals(EPISODES[2], text(row(episodes, 2), R.id.title));
		assertEquals(AppHost.app().getString(R.string.offline_call), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void streamingAnEpisodePlaysItThroughTheServiceWithItsNotification() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		ListView episodes = episodes(screen);

		tap(episodes, 1);
		SelectDownloadingDialog choice = (SelectDownloadingDialog) ShadowDialog.getLatestDialog();
		assertTrue(choice.isShowing());
		choice.findViewById(R.id.p2p_down_btn).performClick();
		startPlayer();

		assertEquals(DataSource.toDataSource("http://media.example/us-science/2.mp3"), source());
		assertEquals(EPISODES[1], text(screen.get().findViewById(android.R.id.content), R.id.playtitle));
		Notification notification = notification();
		assertEquals(R.layout.service_notiview, notification.contentView.getLayoutId());
		assertEquals(EPISODES[1], text(apply(notification), R.id.title_txt));
		assertEquals(Color.rgb(217, 217, 217), ((ColorDrawable) row(episodes, 1).getBackground()).getColor());
		assertEquals("Y", timerRow(EPISODES[1])[1]);
	}

	@Test
	public void downloadedEpisodePlaysFromItsFileOrInTheOutsidePlayer() throws Exception {
		PodCastList list = AppHost.openList();
		File file = download(EPISODES[2]);
		ActivityController<Mp3List> screen = open(list);
		ListView episodes = episodes(screen);
		assertEquals(1, episode(episodes, 2).getInFile());

		tap(episodes, 2);
		assertFalse(ShadowDialog.getLatestDialog() instanceof SelectDownloadingDialog);
		startPlayer();
		assertEquals(DataSource.toDataSource(file.getPath()), source());

		settings(screen, R.id.checkbox);
		tap(episodes, 2);
		Intent outside = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("audio/mp3", outside.getType());
		assertEquals(Uri.fromFile(file), outside.getData());
	}

	@Test
	public void controlsPauseSeekAndShowTheTime() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		View view = screen.get().findViewById(android.R.id.content);
		stream(screen, 1);
		elapse(20000);
		assertPosition(20300);
		assertTrue(text(view, R.id.time_where).matches("00:02:00 00:00:(19|20)"));

		click(view, R.id.playButton);
		assertFalse(MusicService.mPlayer.isPlaying());
		click(view, R.id.playButton);
		assertTrue(MusicService.mPlayer.isPlaying());
		click(view, R.id.fiveBtn);
		assertPosition(30300);
		click(view, R.id.five_mBtn);
		assertPosition(20300);

		view.findViewById(R.id.five_mBtn).performLongClick();
		idle();
		assertPosition(0);
		elapse(2000);
		view.findViewById(R.id.fiveBtn).performLongClick();
		idle();
		assertPosition(120000 - 1500);

		SeekBar bar = (SeekBar) view.findViewById(R.id.progress);
		touch(bar, bar.getWidth() / 2);
		idle();
		assertTrue(bar.getProgress() > 40000 && bar.getProgress() < 80000);
		assertEquals(bar.getProgress(), position());
	}

	@Test
	public void continueButtonStoresTheModeAndTheNextEpisodeFollows() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		Dialog dialog = continueMode(screen, R.id.ll_repeat_dn);

		assertFalse(dialog.isShowing());
		assertEquals(CommonUtil.CONTINUE_DOWN, property(CommonUtil.CONTINUE_TITLE));
		assertEquals(R.drawable.continue_dn, background(screen.get().findViewById(R.id.continueButton)));
		stream(screen, 0);
		elapse(121000);
		assertEquals(DataSource.toDataSource("http://media.example/us-science/2.mp3"), source());
		assertTrue(MusicService.mPlayer.isPlaying());

		screen = open(AppHost.openList());
		assertEquals(R.drawable.continue_dn, background(screen.get().findViewById(R.id.continueButton)));
	}

	@Test
	public void episodeInfoSetsTheSleepTimerAndShares() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		View view = screen.get().findViewById(android.R.id.content);
		assertEquals(View.GONE, view.findViewById(R.id.eachinfo).getVisibility());
		stream(screen, 1);
		assertEquals(View.VISIBLE, view.findViewById(R.id.eachinfo).getVisibility());

		Dialog info = episodeInfo(view);
		((Spinner) info.findViewById(R.id.spinner)).setSelection(2);
		idle();
		assertEquals("20", property("KILLTIMER"));
		assertEquals(View.GONE, info.findViewById(R.id.kakaosingle).getVisibility());
		info.findViewById(R.id.sharesingle).performClick();
		Intent chooser = AppHost.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("#RP_Player " + PODCAST + "-" + EPISODES[1] + " http://media.example/us-science/2.mp3",
				share.getStringExtra(Intent.EXTRA_TEXT));
		info.findViewById(R.id.cancel_btn).performClick();
		assertFalse(info.isShowing());

		ActivityManager.RunningServiceInfo kakao = new ActivityManager.RunningServiceInfo();
		kakao.service = new ComponentName("com.kakao.talk", "com.kakao.talk.service.MessengerService");
		shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(kakao));
		info = episodeInfo(view);
		assertEquals(View.VISIBLE, info.findViewById(R.id.kakaosingle).getVisibility());
		info.findViewById(R.id.kakaosingle).performClick();
		Intent talk = AppHost.nextStarted();
		assertEquals("com.kakao.talk", talk.getPackage());
		assertEquals(PODCAST + "-" + EPISODES[1] + "- http://media.example/us-science/2.mp3\n"
				+ "http://img.example/podcast/us-science.png", talk.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void articleButtonOpensTheEpisodesLink() throws Exception {
		ListView episodes = episodes(open(AppHost.openList()));
		assertEquals(View.GONE, row(episodes, 1).findViewById(R.id.btn_article).getVisibility());

		row(episodes, 0).findViewById(R.id.btn_article).performClick();
		Intent intent = AppHost.nextStarted();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		WebViewActivity article = AppHost.follow(intent);
		WebView web = (WebView) article.findViewById(R.id.webView);
		assertEquals("http://news.example/us-science/bees", shadowOf(web).getLastLoadedUrl());
		article.findViewById(R.id.btn_outbrowser).performClick();
		Intent outside = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse("http://news.example/us-science/bees"), outside.getData());
		article.findViewById(R.id.btn_back2).performClick();
		assertTrue(article.isFinishing());
	}

	@Test
	public void podcastInfoPopupShowsTheFeedsHeader() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		screen.get().findViewById(R.id.thumnail).performClick();
		final PodcastInfoDialog info = (PodcastInfoDialog) ShadowDialog.getShownDialogs().get(
				ShadowDialog.getShownDialogs().size() - 2);
		AppHost.waitUntil(() -> text(info.findViewById(android.R.id.content), R.id.t_name).length() > 0);

		View view = info.findViewById(android.R.id.content);
		assertEquals(PODCAST, text(view, R.id.t_name));
		assertEquals("Lab Notes Studio", text(view, R.id.t_author));
		assertEquals("en-us", text(view, R.id.t_language));
		assertEquals("us-science@feeds.example", text(view, R.id.t_email));
		assertTrue(info.isShowing());
	}

	@Test
	public void notificationButtonsControlThePlayer() throws Exception {
		stream(open(AppHost.openList()), 1);
		elapse(20000);
		View buttons = apply(notification());

		buttons.findViewById(R.id.servce_pause).performClick();
		idle();
		assertFalse(MusicService.mPlayer.isPlaying());
		buttons.findViewById(R.id.servce_pause).performClick();
		idle();
		assertTrue(MusicService.mPlayer.isPlaying());
		buttons.findViewById(R.id.right_ten_btn).performClick();
		idle();
		assertPosition(30300);
		buttons.findViewById(R.id.left_ten_btn).performClick();
		idle();
		assertPosition(20300);

		buttons.findViewById(R.id.btn_close).performClick();
		idle();
		assertNull(MusicService.mPlayer);
		assertNull(notification());
		elapse(1000);
		Services.stopped();
		assertNull(Services.get(MusicService.class));
	}

	@Test
	public void lockScreenViewAndNotiPauseActivityControlThePlayer() throws Exception {
		stream(open(AppHost.openList()), 1);
		elapse(20000);
		MusicService service = Services.get(MusicService.class);
		shadowOf((KeyguardManager) AppHost.app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		int windows = windows(service).size();

		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		List<View> views = windows(service);
		assertEquals(windows + 1, views.size());
		View lock = views.get(views.size() - 1);
		lock.findViewById(R.id.right_ten_btn).performClick();
		idle();
		assertPosition(30300);
		lock.findViewById(R.id.servce_pause).performClick();
		assertFalse(MusicService.mPlayer.isPlaying());
		lock.findViewById(R.id.servce_pause).performClick();
		assertTrue(MusicService.mPlayer.isPlaying());
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(windows, windows(service).size());

		assertTrue(Robolectric.buildActivity(NotiPauseActivity.class).setup().get().isFinishing());
		assertFalse(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void floatingWindowShowsWhenLeavingTheListAndControlsThePlayer() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		settings(screen, R.id.floater_checkbox);
		stream(screen, 1);
		elapse(20000);
		MusicService service = Services.get(MusicService.class);
		int windows = windows(service).size();

		screen.pause().stop();
		idle();
		List<View> views = windows(service);
		assertEquals(windows + 1, views.size());
		View floater = views.get(views.size() - 1);
		click(floater, R.id.servce_pause_btn);
		assertFalse(MusicService.mPlayer.isPlaying());
		click(floater, R.id.servce_pause_btn);
		assertTrue(MusicService.mPlayer.isPlaying());
		click(floater, R.id.left_ten_btn);
		assertPosition(10300);
		click(floater, R.id.closeBtn);
		assertEquals(View.GONE, floater.getVisibility());
	}

	@Test
	public void ringingCallPausesUntilItEndsAndUnpluggingPauses() throws Exception {
		stream(open(AppHost.openList()), 1);
		elapse(20000);
		TelephonyManager phone = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();
		assertFalse(MusicService.mPlayer.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertTrue(MusicService.mPlayer.isPlaying());

		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle();
		assertFalse(MusicService.mPlayer.isPlaying());
	}

	// ---- rules ----

	@Test
	public void continuousPlayGoesUpOrDownTheListOrStops() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		continueMode(screen, R.id.ll_repeat_dn);
		stream(screen, 1);
		elapse(121000);
		assertEquals(DataSource.toDataSource("http://media.example/us-science/1.mp3"), source());
		assertEquals("0", timerRow(EPISODES[1])[0]);
		assertEquals("Y", timerRow(EPISODES[2])[1]);

		continueMode(screen, R.id.ll_repeat_up);
		elapse(121000);
		assertEquals(DataSource.toDataSource("http://media.example/us-science/2.mp3"), source());

		continueMode(screen, R.id.ll_repeat_no);
		elapse(121000);
		assertEquals(DataSource.toDataSource("http://media.example/us-science/2.mp3"), source());
		assertFalse(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void fileOnlyContinuousPlayTakesOnlyDownloadedEpisodes() throws Exception {
		PodCastList list = AppHost.openList();
		File file = download(EPISODES[1]);
		ActivityController<Mp3List> screen = open(list);
		continueMode(screen, R.id.ll_repeat_dn_file);
		stream(screen, 0);

		elapse(121000);
		assertEquals(DataSource.toDataSource(file.getPath()), source());
		assertTrue(MusicService.mPlayer.isPlaying());
		elapse(121000);
		assertNull(MusicService.mPlayer);
		assertNull(notification());
	}

	@Test
	public void positionIsSavedEachSecondAndPlaybackResumesThere() throws Exception {
		stream(open(AppHost.openList()), 1);
		elapse(30000);
		int saved = Integer.parseInt(timerRow(EPISODES[1])[0]);
		assertTrue(saved > 29000 && saved <= position());

		Services.endAll();
		ActivityController<Mp3List> screen = open(AppHost.openList());
		assertEquals(saved, episode(episodes(screen), 1).getTimer());
		assertEquals("1%", text(row(episodes(screen), 1), R.id.tv_percentage));
		stream(screen, 1);
		assertEquals(saved + 300, position());
	}

	@Test
	public void droppedStreamStartsAgainWhereItStopped() throws Exception {
		stream(open(AppHost.openList()), 1);
		elapse(30000);
		MediaPlayer dropped = MusicService.mPlayer;

		shadowOf(dropped).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		idle();
		assertTrue(MusicService.mPlayer != dropped && MusicService.mPlayer.isPlaying());
		assertEquals(DataSource.toDataSource("http://media.example/us-science/2.mp3"), source());
		assertEquals(30300, position(), 1000);
	}

	@Test
	public void positionNearTheEndIsSavedAsTheStart() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		stream(screen, 1);
		elapse(116000);
		assertTrue(Integer.parseInt(timerRow(EPISODES[1])[0]) > 110000);
		elapse(2000);
		assertEquals("0", timerRow(EPISODES[1])[0]);
	}

	@Test
	public void timeIsShownAsHoursMinutesAndSeconds() {
		CommonUtil util = CommonUtil.getInstance();
		assertEquals("00:00:00", util.timeCaculator(999));
		assertEquals("00:00:09", util.timeCaculator(9000));
		assertEquals("00:10:05", util.timeCaculator(605000));
		assertEquals("00:59:59", util.timeCaculator(3599000));
		assertEquals("01:00:00", util.timeCaculator(3600000));
		assertEquals("01:02:05", util.timeCaculator(3725000));
		assertEquals("12:00:01", util.timeCaculator(43201000));
	}

	@Test
	public void sleepTimerEndsThePlayerAfterItsMinutesOfPlaying() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ActivityController<Mp3List> screen = open(AppHost.openList());
		View view = screen.get().findViewById(android.R.id.content);
		stream(screen, 1);
		((Spinner) episodeInfo(view).findViewById(R.id.spinner)).setSelection(1);
		idle();
		assertEquals("10", property("KILLTIMER"));

		ExitTrap exit = new ExitTrap();
		System.setSecurityManager(exit);
		try {
			elapse(480000);
			assertTrue(MusicService.mPlayer.isPlaying());
			assertEquals(-1, exit.status);
			elapse(240000);
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(1, exit.status);
		assertNull(MusicService.mPlayer);
		assertNull(notification());
	}

	@Test
	public void streamChoiceFollowsThePodcastsStreamingFlag() throws Exception {
		rsslist("column1", "n");
		tap(episodes(open(AppHost.openList())), 0);
		Dialog choice = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, choice.findViewById(R.id.p2p_down_btn).getVisibility());
		assertEquals(View.VISIBLE, choice.findViewById(R.id.server_downbtn).getVisibility());

		rsslist("column1", "o");
		tap(episodes(open(AppHost.openList())), 0);
		choice = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, choice.findViewById(R.id.p2p_down_btn).getVisibility());
		assertEquals(View.GONE, choice.findViewById(R.id.server_downbtn).getVisibility());
	}

	@Test
	public void longFeedOffersTheFullListAtItsEnd() throws Exception {
		rsslist("videotype", "4");
		ListView episodes = episodes(open(AppHost.openList()));
		elapse(100);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		episodes.setSelection(2);
		elapse(100);
		android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppHost.app().getString(R.string.showall), shadowOf(offer).getMessage().toString());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File full = new File(ReadPropertyFile.getInstance(AppHost.app()).getPropertyDIR() + PODCAST + "_all.xml");
		AppHost.waitUntil(() -> full.exists() && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, episodes.getAdapter().getCount());
	}

	@Test
	public void mediaButtonsPauseSeekAndStopThePlayer() throws Exception {
		stream(open(AppHost.openList()), 1);
		elapse(20000);

		mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(MusicService.mPlayer.isPlaying());
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue(MusicService.mPlayer.isPlaying());
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(MusicService.mPlayer.isPlaying());
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(MusicService.mPlayer.isPlaying());
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(MusicService.mPlayer.isPlaying());
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
		assertPosition(30300);
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertPosition(20300);
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
		assertNull(MusicService.mPlayer);
	}

	// ---- the user's part ----

	/** Taps the podcast's row in the user's list and runs the Mp3List it starts, up to its episodes. */
	private static ActivityController<Mp3List> open(PodCastList list) throws Exception {
		ListView rows = list.findViewById(R.id.podcast_ListView);
		for (int i = 0; i < rows.getCount(); i++) {
			if (((PodCastInfoBean) rows.getItemAtPosition(i)).getTitle().equals(PODCAST)) {
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
			}
		}
		ActivityController<Mp3List> screen = Robolectric.buildActivity(Mp3List.class, AppHost.nextStarted()).setup();
		final ListView episodes = episodes(screen);
		AppHost.waitUntil(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() > 0);
		return screen;
	}

	/** The podcast's row in the user's list, as the app stores such a podcast (streaming "n"/"o", a long feed's type 4). */
	private static void rsslist(String column, String value) {
		DbManager.withDB(AppHost.app()).execSQL("UPDATE RSSLIST SET " + column + " = ? where rsstitle = ?",
				new Object[] { value, PODCAST });
	}

	/** Taps the row, chooses to stream it, and lets the player start. */
	private static void stream(ActivityController<Mp3List> screen, int row) throws Exception {
		tap(episodes(screen), row);
		ShadowDialog.getLatestDialog().findViewById(R.id.p2p_down_btn).performClick();
		startPlayer();
	}

	/** Waits for the app's binding to MusicService, then runs the service up to playing. */
	private static void startPlayer() throws Exception {
		AppHost.waitUntil(() -> shadowOf(AppHost.app()).peekNextStartedService() != null
				&& Services.newBindings() > 0);
		Services.run(MusicService.class);
		elapse(10);
		AppHost.waitUntil(() -> MusicService.mPlayer != null && MusicService.mPlayer.isPlaying());
		idle();
	}

	private static void tap(ListView episodes, int row) {
		episodes.performItemClick(row(episodes, row), row, row);
		idle();
	}

	private static void click(View view, int id) {
		view.findViewById(id).performClick();
		idle();
	}

	/** A finger on the seek bar at x, lifted at once. */
	private static void touch(View view, float x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}

	private static Dialog continueMode(ActivityController<Mp3List> screen, int choice) {
		click(screen.get().findViewById(android.R.id.content), R.id.continueButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ContinuetDialog);
		dialog.findViewById(choice).performClick();
		idle();
		return dialog;
	}

	private static Dialog episodeInfo(View screen) {
		click(screen, R.id.eachinfo);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof EachInfoDialog);
		return info;
	}

	/** Ticks a checkbox of the settings screen, opened from the list's menu. */
	private static void settings(ActivityController<Mp3List> screen, int checkbox) throws Exception {
		shadowOf(screen.get()).clickMenuItem(1);
		SetupActivity setup = AppHost.follow(AppHost.nextStarted());
		setup.findViewById(checkbox).performClick();
		setup.finish();
	}

	/** The system's delivery of a media button press to the registered receiver. */
	private static void mediaKey(int action, int code) {
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
		idle();
	}

	/** The episode's file where a finished download leaves it. */
	private static File download(String episode) throws Exception {
		File dir = new File(ReadPropertyFile.getInstance(AppHost.app()).getProperty("media_dir") + PODCAST);
		dir.mkdirs();
		File file = new File(dir, PODCAST + "_" + episode + ".mp3");
		Files.copy(new File("stubs/data/silence.mp3").toPath(), file.toPath());
		return file;
	}

	// ---- what the user sees ----

	private static ListView episodes(ActivityController<Mp3List> screen) {
		return (ListView) screen.get().findViewById(R.id.Mp3ListView);
	}

	private static View row(ListView episodes, int row) {
		return episodes.getAdapter().getView(row, null, episodes);
	}

	private static FileInfoBean episode(ListView episodes, int row) {
		return (FileInfoBean) episodes.getAdapter().getItem(row);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static Notification notification() {
		return shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
	}

	/** The notification's view as the status bar shows it. */
	private static View apply(Notification notification) {
		return notification.contentView.apply(AppHost.app(), new FrameLayout(AppHost.app()));
	}

	private static List<View> windows(Service service) {
		WindowManager manager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
	}

	private static DataSource source() {
		return shadowOf(MusicService.mPlayer).getDataSource();
	}

	/** The player's position, give or take the few milliseconds the host's clock moves on its own. */
	private static void assertPosition(int expected) {
		assertEquals(expected, position(), 100);
	}

	private static int position() {
		return MusicService.mPlayer.getCurrentPosition();
	}

	private static String property(String name) {
		return CommonUtil.getInstance().propertyGetter(DbManager.withDB(AppHost.app()), name);
	}

	/** The episode's TIMER row: saved position and played flag. */
	private static String[] timerRow(String episode) {
		Cursor cursor = DbManager.withDB(AppHost.app()).rawQuery(
				"select timer, playflag from TIMER where podtitle = ? and filetitle = ?", new String[] { PODCAST, episode });
		try {
			assertTrue(cursor.moveToNext());
			return new String[] { cursor.getString(0), cursor.getString(1) };
		} finally {
			cursor.close();
		}
	}

	// ---- the host's part ----

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets this much time pass on the device's clock (players, handlers). */
	private static void elapse(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The end of the app's process: System.exit is recorded instead of ending the test JVM. */
	static final class ExitTrap extends SecurityManager {
		volatile int status = -1;

		@Override
		public void checkPermission(java.security.Permission permission) {
		}

		@Override
		public void checkPermission(java.security.Permission permission, Object context) {
		}

		@Override
		public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("exit " + status);
		}
	}

	/**
	 * The system's part for the app's services, which Robolectric only records: one running instance
	 * per service class, created when the app starts it and destroyed when the app stops it or it
	 * stops itself; a binding reaches the running instance. (Written to move to AppHost.)
	 */
	static final class Services {
		private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
		private static final Set<ServiceConnection> seen = Collections.newSetFromMap(new IdentityHashMap<ServiceConnection, Boolean>());
		private static final Set<String> bindable = new HashSet<>();

		/** Bindings to this service reach its running instance; call before the app binds. */
		static void bindable(final Class<? extends Service> type) {
			final Intent intent = new Intent(AppHost.app(), type);
			bindable.add(type.getName());
			shadowOf(AppHost.app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), new Binder() {
				@Override
				protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
					Service service = get(type);
					if (service == null) {
						throw new DeadObjectException();
					}
					return service.onBind(intent).transact(code, data, reply, flags);
				}
			});
		}

		/** The running instance of this service, or null. */
		@SuppressWarnings("unchecked")
		static <T extends Service> T get(Class<T> type) {
			ServiceController<? extends Service> c = running.get(type.getName());
			return c == null ? null : (T) c.get();
		}

		/** Bindings the app made since the last run. */
		static int newBindings() {
			int count = 0;
			for (ServiceConnection connection : shadowOf(AppHost.app()).getBoundServiceConnections()) {
				if (!seen.contains(connection)) {
					count++;
				}
			}
			return count;
		}

		/**
		 * Does what the app asked of the system for these services so far: stops, then starts (the app
		 * stops a service before it starts it again). Requests for other services are dropped.
		 */
		@SafeVarargs
		static void run(Class<? extends Service>... types) {
			idle();
			Set<String> names = new HashSet<>();
			for (Class<? extends Service> type : types) {
				names.add(type.getName());
			}
			ShadowApplication app = shadowOf(AppHost.app());
			for (Intent stop; (stop = app.getNextStoppedService()) != null;) {
				if (names.contains(stop.getComponent().getClassName())) {
					destroy(stop.getComponent().getClassName());
				}
			}
			// Robolectric lists each bindService among the started services too: one left out per new binding.
			int binds = 0;
			for (ServiceConnection connection : app.getBoundServiceConnections()) {
				if (seen.add(connection)) {
					binds++;
				}
			}
			List<Intent> starts = new ArrayList<>();
			for (Intent start; (start = app.getNextStartedService()) != null;) {
				starts.add(start);
			}
			for (int i = starts.size() - 1; i >= 0 && binds > 0; i--) {
				if (bindable.contains(starts.get(i).getComponent().getClassName())) {
					starts.remove(i);
					binds--;
				}
			}
			for (Intent start : starts) {
				String name = start.getComponent().getClassName();
				if (names.contains(name)) {
					ServiceController<? extends Service> c = running.get(name);
					if (c == null) {
						c = Robolectric.buildService(serviceClass(name), start);
						Service service = c.get();
						ReflectionHelpers.setField(ContextWrapper.class, service, "mBase", new ServiceContext(service));
						c.create();
						running.put(name, c);
					}
					c.withIntent(start).startCommand(0, 1);
				}
			}
			stopped();
			idle();
		}

		/** Destroys the services that stopped themselves. */
		static void stopped() {
			for (String name : new ArrayList<>(running.keySet())) {
				if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
					destroy(name);
				}
			}
		}

		private static void destroy(String name) {
			ServiceController<? extends Service> c = running.remove(name);
			if (c != null) {
				c.destroy();
			}
		}

		/** Ends every running service, as the system does when the app's process ends. */
		static void endAll() {
			for (String name : new ArrayList<>(running.keySet())) {
				destroy(name);
			}
		}

		/** After a test: no service left running, no binding remembered. */
		static void reset() {
			endAll();
			seen.clear();
		}

		/**
		 * A service's own context. Robolectric attaches a service to the application's context; on a
		 * device each service has its own, whose views (LayoutInflater) belong to the service, so an
		 * android:onClick in them finds the service's method.
		 */
		static final class ServiceContext extends ContextWrapper {
			private final LayoutInflater inflater;

			ServiceContext(Service service) {
				super(service.getBaseContext());
				inflater = LayoutInflater.from(service.getBaseContext()).cloneInContext(service);
			}

			@Override
			public Object getSystemService(String name) {
				return LAYOUT_INFLATER_SERVICE.equals(name) ? inflater : super.getSystemService(name);
			}
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Service> serviceClass(String name) {
			try {
				return (Class<? extends Service>) Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

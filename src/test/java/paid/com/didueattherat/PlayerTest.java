/*
 * Runs the podcast app's episode list and player end to end under Robolectric, acting as a user
 * would and checking the results. Each test opens the user's podcast list, enters the episode
 * screen, and works through rows, dialogs, buttons, notification and overlay windows, media keys,
 * calls and broadcasts. It then checks the static MusicService.mPlayer, the TIMER table and the
 * stored properties. setUp builds a fresh app before each test and tearDown clears the service
 * registry and MusicService's static flags. The private helpers at the end wrap the repeated
 * steps, and the position and source checks hold only while the service still owns a player.
 */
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
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import paid.com.didueattherat.bean.FileInfoBean;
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

	/**
	 * The podcast's title is also the folder and file-name prefix for downloads and the full-feed
	 * file, and the podtitle key of its TIMER rows.
	 */
	private static final String PODCAST = "Curious Science Hour";
	/**
	 * Titles in list order, newest first, so an index here is also a row index. Row 1 streams from
	 * 2.mp3, and moving down from it reaches 1.mp3.
	 */
	private static final String[] EPISODES = { "How Bees Find Their Way Home", "Why the Sky Looks Blue",
			"Inside a Volcano" };

	/**
	 * Runs before every test: fresh app state, the host's servers and media player, MusicService
	 * made bindable through the Services registry, and a subscription to the podcast every test
	 * opens.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
		AppHost.servers();
		AppHost.mediaPlayer();
		Services.bindable(MusicService.class);
		AppHost.subscribe("us-science");
	}

	/**
	 * Static fields outlive a test in the same JVM, so the service registry and MusicService's
	 * static flags are cleared here. Without this, a player or flag left by one test would change
	 * the next.
	 */
	@After
	public void tearDown() {
		Services.reset();
		MusicService.KILL_TILE = false;
		MusicService.USERTOUCH = false;
		MusicService.PAUSEYNINMUSICSERVICE = false;
	}

	/** An episode's time shows on the phone's clock (here UTC): noon in Seoul as 03:30, an afternoon as 14:00. */
	@Test
	public void episodeTimesShowOnThePhonesClock() throws Exception {
		// The default time zone is JVM-wide, so the current one is kept and restored in the
		// finally block.
		TimeZone zone = TimeZone.getDefault();
		// UTC makes the expected date strings fixed whatever zone the machine runs in.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			AppHost.subscribeFeed("Noon Edition", "http://feeds.example/noon.xml", "PC", "0");
			ListView episodes = episodes(AppHost.episodeScreen(AppHost.openList(), "Noon Edition"));
			// Row 0 is the newest episode; row 1 is the earlier one.
			assertEquals("Mon, 06 May 2024 03:30:00 +0000", AppHost.text(AppHost.row(episodes, 0), R.id.duration_pubdate));
			assertEquals("Sun, 05 May 2024 14:00:00 +0000", AppHost.text(AppHost.row(episodes, 1), R.id.duration_pubdate));
		} finally {
			// Restored even when an assertion fails, so later tests never run in UTC.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void episodeListShowsEachEpisodeAndOfflineTheSavedCopy() throws Exception {
		ListView episodes = episodes(open(AppHost.openList()));

		// All three episodes of the feed are listed.
		assertEquals(3, episodes.getAdapter().getCount());
		View row = AppHost.row(episodes, 0);
		assertEquals(EPISODES[0], AppHost.text(row, R.id.title));
		// The row shows the feed's listed duration (32:10), while the player later reports the
		// file's 00:02:00.
		assertEquals("00:32:10", AppHost.text(row, R.id.duration_only));
		assertTrue(AppHost.text(row, R.id.duration_pubdate).contains("May 2024"));
		// An unplayed episode reads 0% on a white row; the row being played turns grey in the
		// streaming test.
		assertEquals("0%", AppHost.text(row, R.id.tv_percentage));
		assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());

		// A second list screen is opened before the network goes down, so the offline case starts
		// from the same list.
		PodCastList list = AppHost.openList();
		AppHost.network(ConnectivityManager.TYPE_WIFI, false);
		AppHost.network(ConnectivityManager.TYPE_MOBILE, false);
		// With both Wi-Fi and mobile off, the episode screen still shows all three rows and tells
		// the user it is offline.
		episodes = episodes(open(list));
		assertEquals(3, episodes.getAdapter().getCount());
		assertEquals(EPISODES[2], AppHost.text(AppHost.row(episodes, 2), R.id.title));
		assertEquals(AppHost.app().getString(R.string.offline_call), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void streamingAnEpisodePlaysItThroughTheServiceWithItsNotification() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		ListView episodes = episodes(screen);

		// A row whose episode is not on the device opens the choice dialog rather than playing at
		// once.
		tap(episodes, 1);
		SelectDownloadingDialog choice = (SelectDownloadingDialog) ShadowDialog.getLatestDialog();
		assertTrue(choice.isShowing());
		// p2p_down_btn is the stream choice; Services.startPlayer then lets the started
		// MusicService run.
		choice.findViewById(R.id.p2p_down_btn).performClick();
		Services.startPlayer();

		assertEquals(DataSource.toDataSource("http://media.example/us-science/2.mp3"), source());
		assertEquals(EPISODES[1], AppHost.text(screen.get().findViewById(android.R.id.content), R.id.playtitle));
		// The player's notification uses id 1, and its custom view carries the episode title.
		Notification notification = AppHost.notification(1);
		assertEquals(R.layout.service_notiview, notification.contentView.getLayoutId());
		assertEquals(EPISODES[1], AppHost.text(AppHost.shown(notification), R.id.title_txt));
		// The row being played is tinted grey (217, 217, 217) instead of white.
		assertEquals(Color.rgb(217, 217, 217), ((ColorDrawable) AppHost.row(episodes, 1).getBackground()).getColor());
		// The episode's TIMER row is flagged as played ("Y") as soon as streaming starts.
		assertEquals("Y", timerRow(EPISODES[1])[1]);
	}

	@Test
	public void downloadedEpisodePlaysFromItsFileOrInTheOutsidePlayer() throws Exception {
		PodCastList list = AppHost.openList();
		// The file is put in place before the episode screen opens, so the list marks the row as
		// on the device (inFile 1).
		File file = download(EPISODES[2]);
		ActivityController<Mp3List> screen = open(list);
		ListView episodes = episodes(screen);
		assertEquals(1, episode(episodes, 2).getInFile());

		tap(episodes, 2);
		// A downloaded episode skips the stream/download choice and plays its file directly.
		assertFalse(ShadowDialog.getLatestDialog() instanceof SelectDownloadingDialog);
		Services.startPlayer();
		assertEquals(DataSource.toDataSource(file.getPath()), source());

		// With this setting ticked, the same tap hands the file to an outside player as an
		// ACTION_VIEW intent of type audio/mp3.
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
		// The position assertions expect the player to lead the elapsed clock by 300 ms, so 20000
		// ms of elapsed time reads 20300.
		AppHost.elapse(20000);
		assertPosition(20300);
		// The total is the two-minute file; the elapsed field may read 19 or 20 seconds depending
		// on when the display last refreshed.
		assertTrue(AppHost.text(view, R.id.time_where).matches("00:02:00 00:00:(19|20)"));

		// The play button toggles, so two presses pause and then resume.
		click(view, R.id.playButton);
		assertFalse(MusicService.mPlayer.isPlaying());
		click(view, R.id.playButton);
		assertTrue(MusicService.mPlayer.isPlaying());
		// fiveBtn moves forward 10 s (20300 to 30300) and five_mBtn moves back 10 s.
		click(view, R.id.fiveBtn);
		assertPosition(30300);
		click(view, R.id.five_mBtn);
		assertPosition(20300);

		// A long press on the back button jumps to the start (0).
		view.findViewById(R.id.five_mBtn).performLongClick();
		AppHost.idle();
		assertPosition(0);
		AppHost.elapse(2000);
		// A long press on the forward button, two seconds later, lands 1500 ms before the end of
		// the 120000 ms file, at 118500.
		view.findViewById(R.id.fiveBtn).performLongClick();
		AppHost.idle();
		assertPosition(120000 - 1500);

		SeekBar bar = (SeekBar) view.findViewById(R.id.progress);
		// A tap at half the bar's width should seek near 60000 of 120000; the 40000–80000 window
		// leaves room for the bar's own padding.
		touch(bar, bar.getWidth() / 2);
		AppHost.idle();
		assertTrue(bar.getProgress() > 40000 && bar.getProgress() < 80000);
		// The player's position matches the bar exactly, so the seek reached the player and not
		// just the bar.
		assertEquals(bar.getProgress(), position());
	}

	@Test
	public void continueButtonStoresTheModeAndTheNextEpisodeFollows() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		// Choosing ll_repeat_dn closes the dialog, stores CONTINUE_DOWN under CONTINUE_TITLE and
		// swaps the button's icon.
		Dialog dialog = continueMode(screen, R.id.ll_repeat_dn);

		assertFalse(dialog.isShowing());
		assertEquals(CommonUtil.CONTINUE_DOWN, AppHost.property(CommonUtil.CONTINUE_TITLE));
		assertEquals(R.drawable.continue_dn, AppHost.background(screen.get().findViewById(R.id.continueButton)));
		stream(screen, 0);
		// 121000 ms runs past the end of the two-minute file, so completion fires. In the down
		// mode row 0 hands over to row 1 (2.mp3), which keeps playing.
		AppHost.elapse(121000);
		assertEquals(DataSource.toDataSource("http://media.example/us-science/2.mp3"), source());
		assertTrue(MusicService.mPlayer.isPlaying());

		// A freshly opened screen restores the button's icon from the stored property.
		screen = open(AppHost.openList());
		assertEquals(R.drawable.continue_dn, AppHost.background(screen.get().findViewById(R.id.continueButton)));
	}

	@Test
	public void episodeInfoSetsTheSleepTimerAndShares() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		View view = screen.get().findViewById(android.R.id.content);
		// The episode info button stays hidden until something is playing.
		assertEquals(View.GONE, view.findViewById(R.id.eachinfo).getVisibility());
		stream(screen, 1);
		assertEquals(View.VISIBLE, view.findViewById(R.id.eachinfo).getVisibility());

		Dialog info = episodeInfo(view);
		((Spinner) info.findViewById(R.id.spinner)).setSelection(2);
		// Choosing spinner position 2 stores "20" as KILLTIMER; the sleep-timer test uses position
		// 1, which stores "10".
		AppHost.idle();
		assertEquals("20", AppHost.property("KILLTIMER"));
		// The second share button is hidden while the package it targets is not among the running
		// services.
		assertEquals(View.GONE, info.findViewById(R.id.kakaosingle).getVisibility());
		info.findViewById(R.id.sharesingle).performClick();
		Intent chooser = AppHost.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent, whose text is "#RP_Player", then
		// podcast-episode, then the stream address.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("#RP_Player " + PODCAST + "-" + EPISODES[1] + " http://media.example/us-science/2.mp3",
				share.getStringExtra(Intent.EXTRA_TEXT));
		info.findViewById(R.id.cancel_btn).performClick();
		assertFalse(info.isShowing());

		// Registering a running service of that package makes the second share button appear on
		// the next opening of the dialog.
		ActivityManager.RunningServiceInfo kakao = new ActivityManager.RunningServiceInfo();
		kakao.service = new ComponentName("com.kakao.talk", "com.kakao.talk.service.MessengerService");
		shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(kakao));
		info = episodeInfo(view);
		assertEquals(View.VISIBLE, info.findViewById(R.id.kakaosingle).getVisibility());
		info.findViewById(R.id.kakaosingle).performClick();
		Intent talk = AppHost.nextStarted();
		assertEquals("com.kakao.talk", talk.getPackage());
		// This share sends podcast-episode- and the stream address, with the podcast's image
		// address on a second line, to that package.
		assertEquals(PODCAST + "-" + EPISODES[1] + "- http://media.example/us-science/2.mp3\n"
				+ "http://img.example/podcast/us-science.png", talk.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void articleButtonOpensTheEpisodesLink() throws Exception {
		ListView episodes = episodes(open(AppHost.openList()));
		// Row 1 has no article link, so its button is hidden; row 0 has one.
		assertEquals(View.GONE, AppHost.row(episodes, 1).findViewById(R.id.btn_article).getVisibility());

		AppHost.row(episodes, 0).findViewById(R.id.btn_article).performClick();
		Intent intent = AppHost.nextStarted();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// Runs the activity the intent names, so its WebView and buttons can be driven.
		WebViewActivity article = AppHost.follow(intent);
		WebView web = (WebView) article.findViewById(R.id.webView);
		assertEquals("http://news.example/us-science/bees", shadowOf(web).getLastLoadedUrl());
		article.findViewById(R.id.btn_outbrowser).performClick();
		Intent outside = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse("http://news.example/us-science/bees"), outside.getData());
		article.findViewById(R.id.btn_back2).performClick();
		// The back button finishes the article screen.
		assertTrue(article.isFinishing());
	}

	@Test
	public void podcastInfoPopupShowsTheFeedsHeader() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		// Tapping the thumbnail shows the podcast info dialog and then a waiting dialog on top of
		// it.
		screen.get().findViewById(R.id.thumnail).performClick();
		// The info dialog is second to last because the waiting dialog is shown after it.
		final PodcastInfoDialog info = (PodcastInfoDialog) ShadowDialog.getShownDialogs().get(
				ShadowDialog.getShownDialogs().size() - 2);
		// The header is filled after the feed loads, so the test waits for the name to appear.
		AppHost.waitUntil(() -> AppHost.text(info.findViewById(android.R.id.content), R.id.t_name).length() > 0);

		View view = info.findViewById(android.R.id.content);
		assertEquals(PODCAST, AppHost.text(view, R.id.t_name));
		assertEquals("Lab Notes Studio", AppHost.text(view, R.id.t_author));
		assertEquals("en-us", AppHost.text(view, R.id.t_language));
		assertEquals("us-science@feeds.example", AppHost.text(view, R.id.t_email));
		assertTrue(info.isShowing());
	}

	@Test
	public void podcastInfoPopupOfAFeedThatIsGoneCloses() throws Exception {
		// a podcast of the user's list whose feed the server no longer has
		AppHost.subscribeFeed("Gone Hour", "http://feeds.example/gone.xml", "PC", null);
		ActivityController<Mp3List> screen = AppHost.podcastScreen(AppHost.openList(), "Gone Hour");
		screen.get().findViewById(R.id.thumnail).performClick();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// As above, the waiting dialog is last and the info dialog just under it.
		Dialog info = shown.get(shown.size() - 2), wait = shown.get(shown.size() - 1);
		assertTrue(info instanceof PodcastInfoDialog);

		// its address and site, tapped before anything is loaded, do nothing
		info.findViewById(R.id.t_email).performClick();
		// Before the feed answers, the e-mail and site fields are empty, so tapping them starts no
		// intent.
		info.findViewById(R.id.t_website).performClick();
		assertNull(AppHost.nextStarted());
		// When loading fails, the waiting dialog closes and takes the info dialog with it.
		AppHost.waitUntil(() -> !wait.isShowing());
		assertFalse(info.isShowing());
	}

	@Test
	public void notificationButtonsControlThePlayer() throws Exception {
		stream(open(AppHost.openList()), 1);
		AppHost.elapse(20000);
		// The notification's view carries the same pause and ±10 s buttons as the screen.
		View buttons = AppHost.shown(AppHost.notification(1));

		buttons.findViewById(R.id.servce_pause).performClick();
		AppHost.idle();
		assertFalse(MusicService.mPlayer.isPlaying());
		buttons.findViewById(R.id.servce_pause).performClick();
		AppHost.idle();
		assertTrue(MusicService.mPlayer.isPlaying());
		buttons.findViewById(R.id.right_ten_btn).performClick();
		AppHost.idle();
		assertPosition(30300);
		buttons.findViewById(R.id.left_ten_btn).performClick();
		AppHost.idle();
		assertPosition(20300);

		// Close releases the player (mPlayer becomes null) and removes notification 1; the service
		// itself stops a second later.
		buttons.findViewById(R.id.btn_close).performClick();
		AppHost.idle();
		assertNull(MusicService.mPlayer);
		assertNull(AppHost.notification(1));
		AppHost.elapse(1000);
		Services.stopped();
		assertNull(Services.get(MusicService.class));
	}

	@Test
	public void lockScreenViewAndNotiPauseActivityControlThePlayer() throws Exception {
		stream(open(AppHost.openList()), 1);
		AppHost.elapse(20000);
		MusicService service = Services.get(MusicService.class);
		// Makes the keyguard report the device as locked, which is what lets the screen-on
		// broadcast add the lock-screen view.
		shadowOf((KeyguardManager) AppHost.app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		// The window count before screen-on, so the added view can be picked out as the last one.
		int windows = windows(service).size();

		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		AppHost.idle();
		List<View> views = windows(service);
		assertEquals(windows + 1, views.size());
		View lock = views.get(views.size() - 1);
		// All four controls must lie entirely inside the lock-screen window.
		for (int id : new int[] { R.id.left_ten_btn, R.id.servce_pause, R.id.right_ten_btn, R.id.btn_close }) {
			assertTrue(AppHost.wholeInWindow(lock.findViewById(id)));
		}
		lock.findViewById(R.id.right_ten_btn).performClick();
		AppHost.idle();
		assertPosition(30300);
		lock.findViewById(R.id.servce_pause).performClick();
		assertFalse(MusicService.mPlayer.isPlaying());
		lock.findViewById(R.id.servce_pause).performClick();
		assertTrue(MusicService.mPlayer.isPlaying());
		// Unlocking (USER_PRESENT) removes the lock-screen view again.
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		AppHost.idle();
		assertEquals(windows, windows(service).size());

		// NotiPauseActivity pauses the player and finishes at once, without staying on screen.
		assertTrue(Robolectric.buildActivity(NotiPauseActivity.class).setup().get().isFinishing());
		assertFalse(MusicService.mPlayer.isPlaying());

		// The lock-screen view comes back on the next screen-on even while paused, and its close
		// button releases the player and removes the view.
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		AppHost.idle();
		views = windows(service);
		lock = views.get(views.size() - 1);
		lock.findViewById(R.id.btn_close).performClick();
		AppHost.idle();
		assertNull(MusicService.mPlayer);
		assertFalse(windows(service).contains(lock));
	}

	@Test
	public void lockScreenWindowIsShownOnceAndNotAfterThePlayerEnds() throws Exception {
		stream(open(AppHost.openList()), 1);
		MusicService service = Services.get(MusicService.class);
		shadowOf((KeyguardManager) AppHost.app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		int windows = windows(service).size();

		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Two screen-on broadcasts in a row. A single unlock brings the count back to the start,
		// which shows that only one view was added.
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		AppHost.idle();
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		AppHost.idle();
		assertEquals(windows, windows(service).size());

		AppHost.shown(AppHost.notification(1)).findViewById(R.id.btn_close).performClick();
		AppHost.elapse(1000);
		Services.stopped();
		// Once the player has been closed and the service stopped, screen-on adds no lock-screen
		// view.
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		AppHost.idle();
		assertEquals(windows, windows(service).size());
	}

	@Test
	public void floatingWindowShowsWhenLeavingTheListAndControlsThePlayer() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		// The floating window shows only when this setting is ticked.
		settings(screen, R.id.floater_checkbox);
		stream(screen, 1);
		AppHost.elapse(20000);
		MusicService service = Services.get(MusicService.class);
		int windows = windows(service).size();

		// Leaving the list while playing adds the floating window.
		screen.pause().stop();
		AppHost.idle();
		List<View> views = windows(service);
		assertEquals(windows + 1, views.size());
		View floater = views.get(views.size() - 1);
		click(floater, R.id.servce_pause_btn);
		assertFalse(MusicService.mPlayer.isPlaying());
		click(floater, R.id.servce_pause_btn);
		assertTrue(MusicService.mPlayer.isPlaying());
		// The floater's back button also steps 10 s: 20300 to 10300.
		click(floater, R.id.left_ten_btn);
		assertPosition(10300);
		// Close hides the floater (GONE) rather than removing it.
		click(floater, R.id.closeBtn);
		assertEquals(View.GONE, floater.getVisibility());

		// Returning to the list and leaving again makes the same view visible again.
		screen.restart().start().resume();
		screen.pause().stop();
		AppHost.idle();
		assertEquals(View.VISIBLE, floater.getVisibility());
	}

	@Test
	public void ringingCallPausesUntilItEndsAndUnpluggingPauses() throws Exception {
		stream(open(AppHost.openList()), 1);
		AppHost.elapse(20000);
		TelephonyManager phone = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);

		// A ringing call pauses playback, and the call going idle resumes it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		AppHost.idle();
		assertFalse(MusicService.mPlayer.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		AppHost.idle();
		assertTrue(MusicService.mPlayer.isPlaying());

		// A headset unplug (state 0) pauses playback, and nothing resumes it.
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		AppHost.idle();
		assertFalse(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void episodeChosenDuringACallStaysPausedWhenTheCallEnds() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		stream(screen, 1);
		TelephonyManager phone = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		AppHost.idle();

		// Choosing another row during the call and pressing play leaves the player paused, and the
		// end of the call does not start it.
		stream(screen, 0);
		click(screen.get().findViewById(android.R.id.content), R.id.playButton);
		assertFalse(MusicService.mPlayer.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		AppHost.idle();
		assertFalse(MusicService.mPlayer.isPlaying());
	}

	// ---- rules ----

	@Test
	public void playerStartedWithNoEpisodeChosenStops() throws Exception {
		// Clears Mp3List's "service_fib" value, so the service finds no episode to play.
		AppHost.forget(Mp3List.class, "service_fib");
		AppHost.app().startService(new Intent(AppHost.app(), MusicService.class));
		MusicService service = Services.run(MusicService.class);
		AppHost.elapse(10);
		// Started this way, the service stops itself.
		AppHost.waitUntil(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void brokenDownloadedFileStopsThePlayer() throws Exception {
		PodCastList list = AppHost.openList();
		File file = download(EPISODES[2]);
		// Makes the media player throw IOException when given this file's path.
		ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("broken file"));
		tap(episodes(open(list)), 2);
		// The tap starts and binds the service asynchronously, so the test waits for both before
		// running it.
		AppHost.waitUntil(() -> shadowOf(AppHost.app()).peekNextStartedService() != null && Services.newBindings() > 0);
		MusicService service = Services.run(MusicService.class);
		AppHost.elapse(10);
		// Unlike waitUntil, this moves the clock while waiting, so delayed work in the service can
		// reach stopSelf.
		AppHost.waitMovingClock(() -> shadowOf(service).isStoppedBySelf());
		assertNull(AppHost.notification(1));
	}

	@Test
	public void secondStartOfThePlayerLeavesThePlaybackAsItIs() throws Exception {
		stream(open(AppHost.openList()), 1);
		AppHost.elapse(20000);
		// A second start while playing must not reset the player.
		AppHost.app().startService(new Intent(AppHost.app(), MusicService.class));
		Services.run(MusicService.class);
		AppHost.settle();
		AppHost.elapse(10000);
		assertTrue(MusicService.mPlayer.isPlaying());
		// 20 s plus 10 s plus the 300 ms lead gives 30300, showing playback carried on untouched.
		assertPosition(30300);
	}

	@Test
	public void continuousPlayGoesUpOrDownTheListOrStops() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		continueMode(screen, R.id.ll_repeat_dn);
		stream(screen, 1);
		// Down from row 1 goes to row 2 (1.mp3).
		AppHost.elapse(121000);
		assertEquals(DataSource.toDataSource("http://media.example/us-science/1.mp3"), source());
		// The finished episode's saved position is reset to "0", and the next one is flagged as
		// played.
		assertEquals("0", timerRow(EPISODES[1])[0]);
		assertEquals("Y", timerRow(EPISODES[2])[1]);

		// A mode change during playback applies at the next completion: up from row 2 goes back to
		// 2.mp3.
		continueMode(screen, R.id.ll_repeat_up);
		AppHost.elapse(121000);
		assertEquals(DataSource.toDataSource("http://media.example/us-science/2.mp3"), source());

		// With no continuation, the player stays on the same source and stops when it ends.
		continueMode(screen, R.id.ll_repeat_no);
		AppHost.elapse(121000);
		assertEquals(DataSource.toDataSource("http://media.example/us-science/2.mp3"), source());
		assertFalse(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void fileOnlyContinuousPlayTakesOnlyDownloadedEpisodes() throws Exception {
		PodCastList list = AppHost.openList();
		// Only row 1 is on the device.
		File file = download(EPISODES[1]);
		ActivityController<Mp3List> screen = open(list);
		continueMode(screen, R.id.ll_repeat_dn_file);
		stream(screen, 0);

		// Row 0 ends and is followed by row 1's downloaded file rather than a stream.
		AppHost.elapse(121000);
		assertEquals(DataSource.toDataSource(file.getPath()), source());
		assertTrue(MusicService.mPlayer.isPlaying());
		// No later row is downloaded, so when row 1 ends the player is released and its
		// notification removed.
		AppHost.elapse(121000);
		assertNull(MusicService.mPlayer);
		assertNull(AppHost.notification(1));
	}

	@Test
	public void positionIsSavedEachSecondAndPlaybackResumesThere() throws Exception {
		stream(open(AppHost.openList()), 1);
		AppHost.elapse(30000);
		int saved = Integer.parseInt(timerRow(EPISODES[1])[0]);
		// The position is saved about once a second, so after 30 s the stored value is above 29000
		// and never past the live position.
		assertTrue(saved > 29000 && saved <= position());

		// Ends the service, so the only record of the position is the TIMER row.
		Services.endAll();
		ActivityController<Mp3List> screen = open(AppHost.openList());
		assertEquals(saved, episode(episodes(screen), 1).getTimer());
		assertEquals("1%", AppHost.text(AppHost.row(episodes(screen), 1), R.id.tv_percentage));
		stream(screen, 1);
		// Playback resumes from the saved value, with the same 300 ms lead as a fresh start.
		assertEquals(saved + 300, position());
	}

	@Test
	public void droppedStreamStartsAgainWhereItStopped() throws Exception {
		stream(open(AppHost.openList()), 1);
		AppHost.elapse(30000);
		MediaPlayer dropped = MusicService.mPlayer;

		// A server-died error must make the service build a new player on the same stream.
		shadowOf(dropped).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		AppHost.idle();
		assertTrue(MusicService.mPlayer != dropped && MusicService.mPlayer.isPlaying());
		assertEquals(DataSource.toDataSource("http://media.example/us-science/2.mp3"), source());
		// The new player resumes near where the old one stopped, within a second of 30300.
		assertEquals(30300, position(), 1000);
	}

	@Test
	public void positionNearTheEndIsSavedAsTheStart() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		stream(screen, 1);
		AppHost.elapse(116000);
		assertTrue(Integer.parseInt(timerRow(EPISODES[1])[0]) > 110000);
		// At 118300 of the 120000 ms file the stored value has dropped to "0", so a nearly
		// finished episode starts again from the top.
		AppHost.elapse(2000);
		assertEquals("0", timerRow(EPISODES[1])[0]);
	}

	@Test
	public void timeIsShownAsHoursMinutesAndSeconds() {
		// timeCaculator turns milliseconds into HH:MM:SS, dropping the fraction of a second (999
		// gives 00:00:00). For example, 3725000 is 3600000 + 120000 + 5000, which gives 01:02:05.
		// Hours run past 12 without wrapping.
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
		AppHost.mediaPlayer(3600000);
		ActivityController<Mp3List> screen = open(AppHost.openList());
		View view = screen.get().findViewById(android.R.id.content);
		stream(screen, 1);
		((Spinner) episodeInfo(view).findViewById(R.id.spinner)).setSelection(1);
		// Spinner position 1 stores a 10-minute sleep timer.
		AppHost.idle();
		assertEquals("10", AppHost.property("KILLTIMER"));

		// After 480000 ms (8 minutes), below the 10 minutes, the status is still -1 and the player
		// keeps playing.
		assertEquals(-1, AppHost.exitStatus(() -> AppHost.elapse(480000)));
		assertTrue(MusicService.mPlayer.isPlaying());
		// Another 240000 ms brings the total to 12 minutes, past the timer. The status becomes 1,
		// the player is released and the notification goes.
		assertEquals(1, AppHost.exitStatus(() -> AppHost.elapse(240000)));
		assertNull(MusicService.mPlayer);
		assertNull(AppHost.notification(1));
	}

	@Test
	public void streamChoiceFollowsThePodcastsStreamingFlag() throws Exception {
		// With column1 "n" only the server download button is offered; with "o" only the stream
		// button is.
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
		// Feed type 4 is the long feed, which offers its full list once the last row comes into
		// view.
		rsslist("videotype", "4");
		ListView episodes = episodes(open(AppHost.openList()));
		// No offer appears before scrolling.
		AppHost.elapse(100);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		episodes.setSelection(2);
		AppHost.elapse(100);
		android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppHost.app().getString(R.string.showall), shadowOf(offer).getMessage().toString());

		// Accepting writes the podcast's _all.xml into the property directory; the test waits for
		// that file and for the loading dialog to close.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File full = new File(ReadPropertyFile.getInstance(AppHost.app()).getPropertyDIR() + PODCAST + "_all.xml");
		AppHost.waitUntil(() -> full.exists() && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, episodes.getAdapter().getCount());
	}

	@Test
	public void mediaButtonsPauseSeekAndStopThePlayer() throws Exception {
		stream(open(AppHost.openList()), 1);
		AppHost.elapse(20000);

		// Only ACTION_DOWN counts, so the key-up of play/pause leaves playback running.
		mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(MusicService.mPlayer.isPlaying());
		// PLAY while playing and a repeated PAUSE change nothing; only PLAY_PAUSE toggles.
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue(MusicService.mPlayer.isPlaying());
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(MusicService.mPlayer.isPlaying());
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(MusicService.mPlayer.isPlaying());
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(MusicService.mPlayer.isPlaying());
		// NEXT and PREVIOUS step ±10 s within the episode instead of changing episodes.
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
		assertPosition(30300);
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertPosition(20300);
		// STOP releases the player.
		mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
		assertNull(MusicService.mPlayer);
	}

	@Test
	public void episodeListThatFailsToLoadSaysSoAndStopsLoading() throws Exception {
		AppHost.subscribeFeed("Gone Hour", "http://feeds.example/gone.xml", "PC", "0");
		ListView episodes = episodes(AppHost.podcastScreen(AppHost.openList(), "Gone Hour"));

		// The adapter is set only after the load attempt finishes, so the test waits for it before
		// reading the count.
		AppHost.waitUntil(() -> episodes.getAdapter() != null);
		assertEquals(0, episodes.getAdapter().getCount());
		assertEquals(AppHost.app().getString(R.string.faile_download_list), ShadowToast.getTextOfLatestToast());
		// The loading dialog is dismissed even though the load failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tappingADownloadedEpisodeLeavesNoLocalPlayerUnreleased() throws Exception {
		PodCastList list = AppHost.openList();
		download(EPISODES[2]);
		ActivityController<Mp3List> screen = open(list);
		List<MediaPlayer> made = new ArrayList<>();
		// Collects every MediaPlayer created while the downloaded row is tapped twice.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
		tap(episodes(screen), 2);
		tap(episodes(screen), 2);
		// The listener is static on ShadowMediaPlayer, so it is cleared before players made later
		// are also collected.
		ShadowMediaPlayer.setCreateListener(null);

		screen.pause().stop().destroy();
		for (MediaPlayer player : made) {
			// END is the state after release(), so every player the taps created must have been
			// released by the time the screen is destroyed.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void progressPollingRunsOnceWhileShownAndEndsWithTheList() throws Exception {
		ActivityController<Mp3List> screen = open(AppHost.openList());
		// Reads Mp3List's private handler by reflection, to count the progress callbacks it has
		// queued.
		Handler progress = ReflectionHelpers.getField(screen.get(), "mProgressHandler");
		screen.pause().stop().restart().resume();
		// A full pause-to-resume cycle must leave exactly one pending callback, not one per
		// resume.
		assertEquals(1, AppHost.waiting(progress));

		screen.pause().stop().destroy();
		// After destroy nothing is left queued.
		assertEquals(0, AppHost.waiting(progress));
	}

	// ---- the user's part ----

	/** Taps the podcast's row in the user's list and runs the Mp3List it starts, up to its episodes. */
	private static ActivityController<Mp3List> open(PodCastList list) throws Exception {
		return AppHost.episodeScreen(list, PODCAST);
	}

	/** The podcast's row in the user's list, as the app stores such a podcast (streaming "n"/"o", a long feed's type 4). */
	private static void rsslist(String column, String value) {
		// A column name cannot be a bound parameter, so it is spliced into the text; the value and
		// the title are bound.
		DbManager.withDB(AppHost.app()).execSQL("UPDATE RSSLIST SET " + column + " = ? where rsstitle = ?",
				new Object[] { value, PODCAST });
	}

	/** Taps the row, chooses to stream it, and lets the player start. */
	private static void stream(ActivityController<Mp3List> screen, int row) throws Exception {
		tap(episodes(screen), row);
		// The latest dialog is the choice dialog opened by the tap; p2p_down_btn picks streaming.
		ShadowDialog.getLatestDialog().findViewById(R.id.p2p_down_btn).performClick();
		Services.startPlayer();
	}

	private static void tap(ListView episodes, int row) {
		AppHost.tapRow(episodes, row);
		// Runs the posted work the tap caused before the caller checks the result.
		AppHost.idle();
	}

	private static void click(View view, int id) {
		view.findViewById(id).performClick();
		AppHost.idle();
	}

	/** A finger on the seek bar at x, lifted at once. */
	private static void touch(View view, float x) {
		// Both events share one down time, as one touch gesture requires.
		long now = SystemClock.uptimeMillis();
		// The touch goes halfway down the view, so only x decides where the bar seeks.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}

	private static Dialog continueMode(ActivityController<Mp3List> screen, int choice) {
		click(screen.get().findViewById(android.R.id.content), R.id.continueButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ContinuetDialog);
		// The dialog is returned after the choice, so callers can check that it closed.
		dialog.findViewById(choice).performClick();
		AppHost.idle();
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
		// Menu item 1 opens the settings screen.
		shadowOf(screen.get()).clickMenuItem(1);
		SetupActivity setup = AppHost.follow(AppHost.nextStarted());
		setup.findViewById(checkbox).performClick();
		// Finishing it returns to the list with the ticked setting kept.
		setup.finish();
	}

	/** The system's delivery of a media button press to the registered receiver. */
	private static void mediaKey(int action, int code) {
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
		AppHost.idle();
	}

	/** The episode's file where a finished download leaves it. */
	private static File download(String episode) throws Exception {
		// Downloads go in a folder named after the podcast under the media_dir property.
		File dir = new File(ReadPropertyFile.getInstance(AppHost.app()).getProperty("media_dir") + PODCAST);
		dir.mkdirs();
		File file = new File(dir, PODCAST + "_" + episode + ".mp3");
		// Files.copy throws FileAlreadyExistsException if the file exists, so each episode can be
		// placed only once per test.
		Files.copy(new File("stubs/data/silence.mp3").toPath(), file.toPath());
		return file;
	}

	// ---- what the user sees ----

	private static ListView episodes(ActivityController<Mp3List> screen) {
		return (ListView) screen.get().findViewById(R.id.Mp3ListView);
	}

	private static FileInfoBean episode(ListView episodes, int row) {
		return (FileInfoBean) episodes.getAdapter().getItem(row);
	}

	private static List<View> windows(Service service) {
		WindowManager manager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		// The shadow window manager lists every view added to it, including the lock-screen and
		// floating windows.
		return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
	}

	private static DataSource source() {
		return shadowOf(MusicService.mPlayer).getDataSource();
	}

	/** The player's position, give or take the few milliseconds the host's clock moves on its own. */
	private static void assertPosition(int expected) {
		// Allows 100 ms either way.
		assertEquals(expected, position(), 100);
	}

	private static int position() {
		// Reads the static player, so it throws NullPointerException once the player has been
		// released.
		return MusicService.mPlayer.getCurrentPosition();
	}

	/** The episode's TIMER row: saved position and played flag. */
	private static String[] timerRow(String episode) {
		// Each row comes back with its columns joined by a bar: saved position, then played flag.
		List<String> rows = AppHost.rows("select timer, playflag from TIMER where podtitle = ? and filetitle = ?", PODCAST, episode);
		// Fails at once if the episode has no TIMER row yet.
		assertFalse(rows.isEmpty());
		return rows.get(0).split("\\|");
	}
}

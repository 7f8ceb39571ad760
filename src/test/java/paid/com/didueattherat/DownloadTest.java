/*
 * Drives the podcast app's download features end to end under Robolectric: choosing an episode for
 * download, DownloadService working through the shared queue, the queue screen, the
 * downloaded-episodes list, the auto-download observer and new-episode notices. Every AsyncTask
 * the app starts is caught in held by the executor set in setUp, so a test decides when download
 * work runs, through download() or by running entries one at a time. The CommonUtil singleton
 * holds the queue, queue map and downloaded map that all tests share. Observer services are
 * stepped through with observerPass and noticePass, which find their worker threads by stack
 * trace.
 */
package paid.com.didueattherat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.service.DownloadObserverService;
import paid.com.didueattherat.service.DownloadService;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.service.NewNotifyObserverService;
import paid.com.didueattherat.util.CommonUtil;

/** Downloads, the download queue, the downloaded list, auto-download and new-episode notices. */
@RunWith(AppTestRunner.class)
public class DownloadTest {

	/**
	 * SCIENCE is the podcast title every helper uses for file paths, queue keys and database
	 * lookups; SCIENCE_NEWEST_FIRST follows the episode list's row order, so chooseDownload(list,
	 * 0) picks element 0.
	 */
	private static final String SCIENCE = "Curious Science Hour";
	private static final String[] SCIENCE_NEWEST_FIRST = { "How Bees Find Their Way Home", "Why the Sky Looks Blue",
			"Inside a Volcano" };

	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
		AppHost.servers();
		AppHost.mediaPlayer();
		// Each AsyncTask handed to the executor is appended to held instead of running, so nothing
		// downloads until a test runs it; this has to be set before any screen or service starts a
		// task.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// CommonUtil is a singleton that outlives a test, so its queue, queue map and downloaded
		// map are emptied here or one test's entries would leak into the next.
		CommonUtil.getInstance().getDownloadQueue().clear();
		CommonUtil.getInstance().getDownloadQueueMap().clear();
		CommonUtil.getInstance().getDownloadedMap().clear();
		// Wi-Fi connected is the default; tests about wifi-only downloads switch it off
		// themselves.
		AppHost.network(ConnectivityManager.TYPE_WIFI, true);
		Services.bindable(MusicService.class);
	}

	@After
	public void tearDown() {
		Services.reset();
	}

	// ---- download an episode ----

	@Test
	public void downloadChoiceFetchesTheEpisodeShowsProgressAndRecordsIt() throws Exception {
		Mp3List list = episodes();
		chooseDownload(list, 0);
		// Choosing a download starts DownloadService; running it puts its task into held.
		DownloadService service = Services.run(DownloadService.class);

		// After 100 ms notification 2 shows one queued download with zero progress, since the held
		// task has not run yet.
		AppHost.elapse(100);
		Notification notice = AppHost.notification(2);
		assertEquals("Downloading (1)", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("0 Kbyte / 0 Kbyte", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Three seconds later the list row's subtitle, read through the adapter, shows the same
		// progress text.
		AppHost.elapse(3000);
		ListView lv = (ListView) list.findViewById(R.id.Mp3ListView);
		TextView status = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.subtitle);
		assertEquals("0 Kbyte / 0 Kbyte", status.getText().toString());

		// Running the held task must save a file equal to the stub audio byte for byte, remove its
		// .tmp, point the DOWNLOADED row at it, empty both queue structures and stop the service
		// by itself.
		download();
		assertArrayEquals(silence(), Files.readAllBytes(saved(SCIENCE_NEWEST_FIRST[0]).toPath()));
		assertFalse(tmp(SCIENCE_NEWEST_FIRST[0]).exists());
		assertEquals(saved(SCIENCE_NEWEST_FIRST[0]).getPath(), downloadedPath(SCIENCE_NEWEST_FIRST[0]));
		assertTrue(CommonUtil.getInstance().getDownloadQueue().isEmpty());
		assertTrue(CommonUtil.getInstance().getDownloadQueueMap().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void noDownloadNoticeStaysOnceTheQueueIsDone() throws Exception {
		queueFirstTwo();
		download();
		Services.run(DownloadService.class); // ends the service that stopped itself
		AppHost.elapse(1000);
		// A second after the queue is done, notification 2 must be gone.
		assertNull(AppHost.notification(2));
	}

	@Test
	public void partialTmpFileResumesFromItsLength() throws Exception {
		byte[] all = silence();
		// 1000 bytes of the stub audio sit in this episode's .tmp before the download is chosen.
		File tmp = tmp(SCIENCE_NEWEST_FIRST[0]);
		tmp.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(tmp)) {
			out.write(all, 0, 1000);
		}
		chooseDownload(episodes(), 0);
		Services.run(DownloadService.class);
		download();
		// The saved file must equal the whole stub audio, neither the rest alone nor the first
		// 1000 bytes twice.
		assertArrayEquals(all, Files.readAllBytes(saved(SCIENCE_NEWEST_FIRST[0]).toPath()));
	}

	@Test
	public void wifiOnlyDownloadIsRefusedWithoutWifi() throws Exception {
		// Started services are cleared before the choice, so the later check sees only what the
		// refused choice itself started.
		AppHost.setProperty("downloadonlyinwifi", "yes");
		AppHost.network(ConnectivityManager.TYPE_WIFI, false);
		Mp3List list = episodes();
		shadowOf(AppHost.app()).clearStartedServices();
		chooseDownload(list, 0);
		assertEquals("SETUP:" + list.getString(R.string.downinwifionly_txt), ShadowToast.getTextOfLatestToast());
		assertTrue(CommonUtil.getInstance().getDownloadQueue().isEmpty());
		assertNull(shadowOf(AppHost.app()).getNextStartedService());

		// With Wi-Fi back the same choice queues the episode and records the wifi-only setting on
		// it as 1.
		AppHost.network(ConnectivityManager.TYPE_WIFI, true);
		chooseDownload(list, 0);
		assertEquals(1, CommonUtil.getInstance().getDownloadQueue().get(0).getOnlyWifi());
	}

	@Test
	public void queueIsDownloadedInOrderAndEachEntryLeavesIt() throws Exception {
		Mp3List list = episodes();
		// Row 1 is chosen before row 0, each followed by Services.run, so two tasks wait in held
		// and the second service is the one that must finally stop itself.
		chooseDownload(list, 1);
		Services.run(DownloadService.class);
		chooseDownload(list, 0);
		DownloadService service = Services.run(DownloadService.class);
		// Before any task runs, the shared current episode is the first choice.
		assertEquals(SCIENCE_NEWEST_FIRST[1], CommonUtil.getInstance().getPodcast_episode());

		held.remove(0).run(); // the first service's task, stopped after its first chunk
		// After both held tasks have run once, the first choice is recorded as downloaded while
		// row 0's episode is still queued and now current.
		held.remove(0).run();
		AppHost.idle();
		assertEquals(Arrays.asList(SCIENCE_NEWEST_FIRST[0]), titles(CommonUtil.getInstance().getDownloadQueue()));
		assertEquals(SCIENCE_NEWEST_FIRST[0], CommonUtil.getInstance().getPodcast_episode());
		assertNotNull(downloadedPath(SCIENCE_NEWEST_FIRST[1]));
		assertNull(downloadedPath(SCIENCE_NEWEST_FIRST[0]));

		// download() then runs whatever the tasks held meanwhile, finishing row 0's episode.
		download();
		assertNotNull(downloadedPath(SCIENCE_NEWEST_FIRST[0]));
		assertTrue(CommonUtil.getInstance().getDownloadQueueMap().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void finishedDownloadLeavesTheQueueMapUnderTheKeyItWasQueuedUnder() throws Exception {
		// An item read from <media:content> only has an address but no origin guid.
		FileInfoBean fib = new FileInfoBean();
		// The bean is queued by hand under podcast title followed by address, the key queue()
		// uses; an empty map afterwards means the finished download removed it under that same
		// key.
		fib.setTitle("Inside a Volcano");
		fib.setPdocastTitle(SCIENCE);
		fib.setEnclosure_url("http://media.example/us-science/1.mp3");
		CommonUtil.getInstance().getDownloadQueueMap().put(fib.getPdocastTitle() + fib.getEnclosure_url(), fib);
		CommonUtil.getInstance().getDownloadQueue().add(fib);
		AppHost.app().startService(new Intent(AppHost.app(), DownloadService.class));
		Services.run(DownloadService.class);
		download();
		assertTrue(CommonUtil.getInstance().getDownloadQueueMap().isEmpty());
	}

	@Test
	public void finishedDownloadLeavesTheScreenFree() throws Exception {
		chooseDownload(episodes(), 0);
		Services.run(DownloadService.class);
		held.remove(0).run();
		// The main-thread work the finished task leaves behind must be done within 3000 ms of wall
		// time, and the episode must still be recorded.
		long start = System.currentTimeMillis();
		AppHost.idle();
		assertTrue(System.currentTimeMillis() - start < 3000);
		assertNotNull(downloadedPath(SCIENCE_NEWEST_FIRST[0]));
	}

	@Test
	public void episodeMissingOnTheServerLeavesTheQueueAndTheNextFollows() throws Exception {
		// The first address is one the server lacks and the second one it serves; the failed entry
		// must leave the queue while the next still downloads.
		queue(SCIENCE_NEWEST_FIRST[1], "http://media.example/us-science/9.mp3");
		queue(SCIENCE_NEWEST_FIRST[2], "http://media.example/us-science/1.mp3");
		DownloadService service = Services.run(DownloadService.class);
		download();
		assertNull(downloadedPath(SCIENCE_NEWEST_FIRST[1]));
		assertNotNull(downloadedPath(SCIENCE_NEWEST_FIRST[2]));
		assertTrue(CommonUtil.getInstance().getDownloadQueue().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void streamWithNoLengthIsDownloadedWhole() throws Exception {
		// This address serves the audio as a stream, and the saved file must still be complete.
		queue(SCIENCE_NEWEST_FIRST[2], "http://media.example/stream/us-science/1.mp3");
		DownloadService service = Services.run(DownloadService.class);
		download();
		assertArrayEquals(silence(), Files.readAllBytes(saved(SCIENCE_NEWEST_FIRST[2]).toPath()));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void partialTmpFileIsReplacedWhenTheServerSendsTheWholeFile() throws Exception {
		// Although 1000 bytes wait in the .tmp, the saved file must equal the stub audio with none
		// of those bytes left over.
		File tmp = tmp(SCIENCE_NEWEST_FIRST[2]);
		tmp.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(tmp)) {
			out.write(silence(), 0, 1000);
		}
		queue(SCIENCE_NEWEST_FIRST[2], "http://media.example/stream/us-science/1.mp3");
		Services.run(DownloadService.class);
		download();
		assertArrayEquals(silence(), Files.readAllBytes(saved(SCIENCE_NEWEST_FIRST[2]).toPath()));
	}

	// ---- the download queue ----

	@Test
	public void queueScreenFromTheNotificationRemovesPausesResumesAndClosesWhenEmpty() throws Exception {
		queueFirstTwo();
		// The queue screen is opened the way a tap on notification 2 would open it, from the
		// intent its contentIntent holds.
		Intent fromNotice = shadowOf(AppHost.notification(2).contentIntent).getSavedIntent();
		DownloadQueueActivity queue = AppHost.follow(fromNotice);
		ListView lv = (ListView) queue.findViewById(R.id.addrss_list_row);
		// The test waits for the list to have an adapter before it counts rows.
		AppHost.waitUntil(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Waiting......", rowText(lv, 1, R.id.downstatus));
		assertEquals(SCIENCE_NEWEST_FIRST[1], rowText(lv, 1, R.id.file_title));

		// Tapping row 1 and confirming removes that entry from both queue structures;
		// DownloadService is stopped and started again for the one entry left.
		shadowOf(lv).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(Arrays.asList(SCIENCE_NEWEST_FIRST[0]), titles(CommonUtil.getInstance().getDownloadQueue()));
		assertEquals(1, CommonUtil.getInstance().getDownloadQueueMap().size());
		assertEquals(DownloadService.class.getName(), shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(DownloadService.class.getName(), shadowOf(AppHost.app()).peekNextStartedService().getComponent().getClassName());
		Services.run(DownloadService.class);

		// The stop button toggles: the first press stops the service and starts none, the second
		// starts it again.
		queue.findViewById(R.id.stopbtn).performClick();
		assertEquals(DownloadService.class.getName(), shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(AppHost.app()).peekNextStartedService());
		queue.findViewById(R.id.stopbtn).performClick();
		DownloadService resumed = Services.run(DownloadService.class);

		// The auto-download checkbox must lie wholly in the window and start unchecked; checking
		// it stores autoDownload as yes and starts DownloadObserverService.
		CheckBox auto = (CheckBox) queue.findViewById(R.id.autodownload_checkbox);
		assertTrue(AppHost.wholeInWindow(auto));
		assertFalse(auto.isChecked());
		auto.performClick();
		assertTrue(auto.isChecked());
		assertEquals("yes", CommonUtil.getInstance().propertyGetter(DbManager.withDB(queue), "autoDownload"));
		assertEquals(DownloadObserverService.class.getName(), shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());

		// Once the resumed service saves the last entry, the queue screen closes itself within a
		// second.
		download();
		assertTrue(shadowOf(resumed).isStoppedBySelf());
		assertArrayEquals(silence(), Files.readAllBytes(saved(SCIENCE_NEWEST_FIRST[0]).toPath()));
		AppHost.elapse(1000);
		assertTrue(queue.isFinishing());
	}

	// ---- downloaded episodes ----

	@Test
	public void downloadedListPlaysAnEpisodeAndDeletesIt() throws Exception {
		// Row 2 is downloaded first, so the downloaded list has exactly one entry.
		chooseDownload(episodes(), 2);
		Services.run(DownloadService.class);
		download();
		File file = saved(SCIENCE_NEWEST_FIRST[2]);
		assertTrue(file.exists());

		AppHost.openList().findViewById(R.id.downloaded_btn2).performClick();
		Mp3ListForDownloaded downloaded = AppHost.follow(AppHost.nextStarted());
		ListView lv = (ListView) downloaded.findViewById(R.id.Mp3ListView);
		AppHost.waitUntil(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(SCIENCE_NEWEST_FIRST[2], rowText(lv, 0, R.id.title));

		// Tapping the row hands the file's local path to the player as its enclosure address, and
		// pressing play afterwards leaves the player not playing.
		shadowOf(lv).performItemClick(0);
		Services.startPlayer(); // the list's thread starts and binds MusicService
		assertEquals(file.getPath(), Mp3List.service_fib.getEnclosure_url());
		downloaded.findViewById(R.id.playButton).performClick();
		assertFalse(MusicService.mPlayer.isPlaying());

		// A long press and confirmation delete the file and its DOWNLOADED row, and the list
		// empties.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil(() -> lv.getAdapter().getCount() == 0);
		assertFalse(file.exists());
		assertNull(downloadedPath(SCIENCE_NEWEST_FIRST[2]));
	}

	@Test
	public void longPressOnADownloadedEpisodeOnlyAsksToDeleteIt() throws Exception {
		Mp3ListForDownloaded downloaded = downloadedList().get();
		ListView lv = (ListView) downloaded.findViewById(R.id.Mp3ListView);
		// A long press on the first shown row must only ask to delete: the dialog carries the
		// delete text and the eachinfo panel stays hidden.
		AppHost.longPress(lv, AppHost.shownRow(lv, 0));

		assertEquals(downloaded.getString(R.string.delete_file), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.GONE, downloaded.findViewById(R.id.eachinfo).getVisibility());
	}

	@Test
	public void downloadedListLeftTwiceWhilePausedLetsGoOfThePlayerOnce() throws Exception {
		ActivityController<Mp3ListForDownloaded> screen = downloadedList();
		shadowOf((ListView) screen.get().findViewById(R.id.Mp3ListView)).performItemClick(0);
		Services.startPlayer();
		screen.get().findViewById(R.id.playButton).performClick();
		// The first leave releases the player binding; with unbinding set to throw, the second
		// leave after a restart passes only if the screen does not unbind again.
		screen.pause().stop();
		// its binding is gone: the system refuses another unbind (the service it is asked to stop meanwhile not yet ended)
		shadowOf(AppHost.app()).setUnbindServiceShouldThrowIllegalArgument(true);
		screen.restart().resume();
		screen.pause().stop();
		shadowOf(AppHost.app()).setUnbindServiceShouldThrowIllegalArgument(false);
	}

	@Test
	public void downloadedListPollsTheProgressOnceWhileShownAndNotOnceClosed() throws Exception {
		ActivityController<Mp3ListForDownloaded> screen = downloadedList();
		// The progress handler is read from the screen's private field mProgressHandler.
		Handler progress = ReflectionHelpers.getField(screen.get(), "mProgressHandler");
		// After a pause and resume exactly one message waits, so resuming must not add a second
		// poll.
		screen.pause().stop().restart().resume();
		assertEquals(1, AppHost.waiting(progress));

		// Once the screen is destroyed nothing may wait on the handler.
		screen.pause().stop().destroy();
		assertEquals(0, AppHost.waiting(progress));
	}

	// ---- auto-download ----

	@Test
	public void autoDownloadQueuesTheNewestEpisodesOfEachSubscribedFeed() throws Exception {
		AppHost.setProperty("autoDownload", "yes");
		// autoDownload_cnt of 2 limits each subscribed feed to its two newest episodes.
		AppHost.setProperty("autoDownload_cnt", "2");
		AppHost.subscribe("us-science");
		AppHost.launch();
		Services.run(DownloadObserverService.class);
		// After 6000 ms the observer's pass queues the two newest, newest first, and starts
		// DownloadService.
		observerPass(6000);
		assertEquals(Arrays.asList(SCIENCE_NEWEST_FIRST[0], SCIENCE_NEWEST_FIRST[1]), titles(CommonUtil.getInstance().getDownloadQueue()));
		assertEquals(DownloadService.class.getName(), shadowOf(AppHost.app()).peekNextStartedService().getComponent().getClassName());
	}

	@Test
	public void autoDownloadSkipsPlayedAndStoredEpisodesAmongTheNewestAndWaitsForWifi() throws Exception {
		AppHost.setProperty("autoDownload", "yes");
		AppHost.setProperty("autoDownload_cnt", "2");
		AppHost.subscribe("us-science");
		AppHost.subscribe("us-tech"); // lists its oldest episode first
		// A TIMER row with playflag Y marks the newest episode played, and an empty file at the
		// second's saved path marks it stored.
		ContentValues played = new ContentValues();
		played.put("podtitle", SCIENCE);
		played.put("filetitle", SCIENCE_NEWEST_FIRST[0]);
		played.put("playflag", "Y");
		DbManager.withDB(AppHost.app()).insert("TIMER", null, played);
		saved(SCIENCE_NEWEST_FIRST[1]).getParentFile().mkdirs();
		saved(SCIENCE_NEWEST_FIRST[1]).createNewFile();
		// With Wi-Fi down the first pass must queue nothing.
		AppHost.network(ConnectivityManager.TYPE_WIFI, false);
		AppHost.app().startService(new Intent(AppHost.app(), DownloadObserverService.class));
		Services.run(DownloadObserverService.class);

		observerPass(6000);
		assertTrue(CommonUtil.getInstance().getDownloadQueue().isEmpty());

		AppHost.network(ConnectivityManager.TYPE_WIFI, true);
		// A pass 15 minutes later, with Wi-Fi up, queues the second feed's pair in the order that
		// feed lists them.
		observerPass(15 * 60000);
		// The two newest of each feed: both of the first are played or stored, none of the second is.
		assertEquals(Arrays.asList("Episode 2 Password Managers", "Episode 3 Smart Speakers"), titles(CommonUtil.getInstance().getDownloadQueue()));
	}

	// ---- new-episode notices ----

	@Test
	public void newEpisodeNoticeOpensTheApp() throws Exception {
		// prechecker_vibr set to yes is what makes each notice vibrate.
		AppHost.setProperty("prechecker_vibr", "yes");
		AppHost.subscribe("us-science");
		// NEWEPISODECHEKER holds the last title seen per podcast; seeding it with the
		// second-newest episode makes the newest one new.
		ContentValues seen = new ContentValues();
		seen.put("podtitle", SCIENCE);
		seen.put("episodetitle", SCIENCE_NEWEST_FIRST[1]);
		DbManager.withDB(AppHost.app()).insert("NEWEPISODECHEKER", null, seen);
		AppHost.launch();
		Services.run(NewNotifyObserverService.class);
		noticePass();

		// The notice is titled with New From and the podcast, carries the newest title, opens
		// StartActivity, updates the seen title and vibrates for 500 ms.
		Notification notice = notice("New From " + SCIENCE);
		assertEquals(SCIENCE_NEWEST_FIRST[0], notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(StartActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(SCIENCE_NEWEST_FIRST[0], seenTitle(SCIENCE));
		assertEquals(500, shadowOf(vibrator()).getMilliseconds());
	}

	@Test
	public void noticeOnlyForATitleOtherThanTheOneSeen() throws Exception {
		AppHost.setProperty("prechecker_vibr", "yes");
		AppHost.subscribe("us-science");
		AppHost.subscribe("us-tech");
		// The seen title already is the newest, so no notice follows; the second feed has no seen
		// row, and its title is only recorded, without a notice or vibration.
		ContentValues seen = new ContentValues();
		seen.put("podtitle", SCIENCE);
		seen.put("episodetitle", SCIENCE_NEWEST_FIRST[0]);
		DbManager.withDB(AppHost.app()).insert("NEWEPISODECHEKER", null, seen);
		AppHost.launch();
		Services.run(NewNotifyObserverService.class);
		noticePass();

		assertEquals(0, shadowOf(AppHost.notifications()).size());
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertEquals("Episode 3 Smart Speakers", seenTitle("Byte Sized Tech"));
	}

	@Test
	public void noticesTurnedOffStayOff() throws Exception {
		AppHost.setProperty("prechecker_sound", "yes");
		AppHost.launch();
		NewNotifyObserverService service = Services.run(NewNotifyObserverService.class);
		SetupActivity setup = AppHost.follow(new Intent(AppHost.app(), SetupActivity.class));
		// Unchecking the setup checkbox must make the running service stop itself within the
		// following 600 ms.
		setup.findViewById(R.id.prechecker_checkbox).performClick();
		AppHost.elapse(600);
		AppHost.waitUntil(() -> shadowOf(service).isStoppedBySelf());
		Services.run(NewNotifyObserverService.class);

		// Firing the next scheduled alarm must start no service and leave no further alarm behind.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm restart = alarms.peekNextScheduledAlarm();
		alarms.fireAlarm(restart);
		AppHost.idle();
		assertNull(shadowOf(AppHost.app()).getNextStartedService());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	// ---- the host's part ----

	/** Download tasks wait here until the test lets them run. */
	private final List<Runnable> held = new ArrayList<>();
	/** Runs the held download tasks one by one, with what each posts to the main thread. */
	private void download() throws Exception {
		// Tasks run in the order they were held; idling after each lets that task's main-thread
		// posts run first, and a task held meanwhile is taken up by the same loop.
		while (!held.isEmpty()) {
			held.remove(0).run();
			AppHost.idle();
		}
	}

	/** The observer's pass after the given delay, its 30 s waits cut short. */
	private static void observerPass(long delay) throws Exception {
		// Waiting first for a busy thread and then for none keeps the check from passing before
		// the pass has even begun.
		AppHost.elapse(delay);
		AppHost.waitUntil(() -> busyIn(DownloadObserverService.class));
		AppHost.waitUntil(() -> !busyIn(DownloadObserverService.class));
	}

	private static void noticePass() throws Exception {
		// Same two-step wait as observerPass, after 600 ms, for NewNotifyObserverService.
		AppHost.elapse(600);
		AppHost.waitUntil(() -> busyIn(NewNotifyObserverService.class));
		AppHost.waitUntil(() -> !busyIn(NewNotifyObserverService.class));
	}

	/**
	 * Whether a thread of the app is at work in this class; one that sleeps there is woken, as if
	 * its time had passed.
	 */
	private static boolean busyIn(Class<?> type) {
		boolean busy = false;
		// Every live thread's stack is scanned, the test's own thread skipped.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = thread.getValue();
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : stack) {
				// A prefix match also counts nested and anonymous classes, e.g. a frame in
				// DownloadObserverService$1 counts for DownloadObserverService.
				if (frame.getClassName().startsWith(type.getName())) {
					busy = true;
					// A thread whose top frame is Thread.sleep is interrupted so its wait ends
					// now; the outer loop goes on, so one call wakes every such thread.
					if (stack[0].getClassName().equals(Thread.class.getName()) && stack[0].getMethodName().startsWith("sleep")) {
						thread.getKey().interrupt();
					}
					// One matching frame settles a thread, so none is interrupted twice in a call.
					break;
				}
			}
		}
		return busy;
	}

	/** The episode list of Curious Science Hour, subscribed and opened from the podcast list. */
	private static Mp3List episodes() throws Exception {
		// Subscribing first lets episodeScreen find the feed by its title in the podcast list.
		AppHost.subscribe("us-science");
		return AppHost.episodeScreen(AppHost.openList(), SCIENCE).get();
	}

	/** The downloaded list, from the podcast list's button, once it lists the episode downloaded for it. */
	private ActivityController<Mp3ListForDownloaded> downloadedList() throws Exception {
		// Row 2's episode is downloaded first, and the wait for exactly one row lets callers use
		// row 0 at once.
		chooseDownload(episodes(), 2);
		Services.run(DownloadService.class);
		download();
		AppHost.openList().findViewById(R.id.downloaded_btn2).performClick();
		ActivityController<Mp3ListForDownloaded> screen = AppHost.screen(AppHost.nextStarted());
		ListView lv = (ListView) screen.get().findViewById(R.id.Mp3ListView);
		AppHost.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		return screen;
	}


	/** An episode of Curious Science Hour at that address put in the queue, and the downloader started, as the queue screen does. */
	private static void queue(String title, String address) {
		// The map key is the podcast title followed by the address, and the same bean goes into
		// the list so both structures stay in step.
		FileInfoBean fib = new FileInfoBean();
		fib.setTitle(title);
		fib.setPdocastTitle(SCIENCE);
		fib.setEnclosure_url(address);
		CommonUtil.getInstance().getDownloadQueueMap().put(fib.getPdocastTitle() + fib.getEnclosure_url(), fib);
		CommonUtil.getInstance().getDownloadQueue().add(fib);
		AppHost.app().startService(new Intent(AppHost.app(), DownloadService.class));
	}

	/** The first two episodes of Curious Science Hour chosen for download, one after the other. */
	private static void queueFirstTwo() throws Exception {
		// Each choice is followed by Services.run so both tasks wait in held; 100 ms more lets
		// notification 2 appear.
		Mp3List list = episodes();
		chooseDownload(list, 0);
		Services.run(DownloadService.class);
		chooseDownload(list, 1);
		Services.run(DownloadService.class);
		AppHost.elapse(100);
	}

	/** Taps an episode that is not on the device and picks the server download. */
	private static void chooseDownload(Mp3List list, int position) {
		// The tap opens a dialog for an episode not on the device, and its server download button
		// queues the episode.
		shadowOf((ListView) list.findViewById(R.id.Mp3ListView)).performItemClick(position);
		ShadowDialog.getLatestDialog().findViewById(R.id.server_downbtn).performClick();
	}

	private static String rowText(ListView lv, int position, int id) {
		return AppHost.text(AppHost.row(lv, position), id);
	}

	private static List<String> titles(List<FileInfoBean> beans) {
		List<String> titles = new ArrayList<>();
		for (FileInfoBean bean : beans) {
			titles.add(bean.getTitle());
		}
		return titles;
	}

	private static File saved(String title) {
		// For example, the title Inside a Volcano gives media_dir/Curious Science Hour/Curious
		// Science Hour_Inside a Volcano.mp3; tmp builds the same name ending in .tmp.
		return new File(media(), SCIENCE + "/" + SCIENCE + "_" + title + ".mp3");
	}

	private static File tmp(String title) {
		return new File(media(), SCIENCE + "/" + SCIENCE + "_" + title + ".tmp");
	}

	private static String media() {
		// media_dir comes from the app's property file, so the paths follow wherever the app
		// saves.
		return ReadPropertyFile.getInstance(AppHost.app()).getProperty("media_dir");
	}

	private static byte[] silence() throws Exception {
		// The audio a finished download must equal, read relative to the working directory.
		return Files.readAllBytes(new File("stubs/data/silence.mp3").toPath());
	}

	private static String downloadedPath(String title) {
		// Null when DOWNLOADED has no row for the episode, which the tests take as not downloaded.
		return AppHost.value("select fileposition from DOWNLOADED where podtitle = ? and filetitle = ?", SCIENCE, title);
	}

	private static String seenTitle(String podcast) {
		return AppHost.value("select episodetitle from NEWEPISODECHEKER where podtitle = ?", podcast);
	}

	private static Vibrator vibrator() {
		return (Vibrator) AppHost.app().getSystemService(Context.VIBRATOR_SERVICE);
	}

	private static Notification notice(String title) {
		// Failing with AssertionError instead of returning null names the missing title in the
		// test output.
		for (Notification n : shadowOf(AppHost.notifications()).getAllNotifications()) {
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return n;
			}
		}
		throw new AssertionError("no notice " + title);
	}
}

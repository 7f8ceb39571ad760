package paid.com.didueattherat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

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

	private static final String SCIENCE = "Curious Science Hour";
	private static final String[] SCIENCE_NEWEST_FIRST = { "How Bees Find Their Way Home", "Why the Sky Looks Blue",
			"Inside a Volcano" };

	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
		AppHost.servers();
		AppHost.mediaPlayer();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		CommonUtil.getInstance().getAr().clear();
		CommonUtil.getInstance().getArMap().clear();
		CommonUtil.getInstance().getDownloadedMap().clear();
		wifi(true);
		bindable(MusicService.class);
	}

	// ---- job 1: download an episode ----

	@Test
	public void downloadChoiceFetchesTheEpisodeShowsProgressAndRecordsIt() throws Exception {
		Mp3List list = episodes();
		chooseDownload(list, 0);
		DownloadService service = serve(DownloadService.class);

		idleFor(100);
		Notification notice = shadowOf(notifications()).getNotification(2);
		assertEquals("Downloading (1)", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("0 Kbyte / 0 Kbyte", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		idleFor(3000);
		ListView lv = (ListView) list.findViewById(R.id.Mp3ListView);
		TextView status = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.subtitle);
		assertEquals("0 Kbyte / 0 Kbyte", status.getText().toString());

		download();
		assertArrayEquals(silence(), Files.readAllBytes(saved(SCIENCE_NEWEST_FIRST[0]).toPath()));
		assertFalse(tmp(SCIENCE_NEWEST_FIRST[0]).exists());
		assertEquals(saved(SCIENCE_NEWEST_FIRST[0]).getPath(), downloadedPath(SCIENCE_NEWEST_FIRST[0]));
		assertTrue(CommonUtil.getInstance().getAr().isEmpty());
		assertTrue(CommonUtil.getInstance().getArMap().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void partialTmpFileResumesFromItsLength() throws Exception {
		byte[] all = silence();
		File tmp = tmp(SCIENCE_NEWEST_FIRST[0]);
		tmp.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(tmp)) {
			out.write(all, 0, 1000);
		}
		chooseDownload(episodes(), 0);
		serve(DownloadService.class);
		download();
		assertArrayEquals(all, Files.readAllBytes(saved(SCIENCE_NEWEST_FIRST[0]).toPath()));
	}

	@Test
	public void wifiOnlyDownloadIsRefusedWithoutWifi() throws Exception {
		setProperty("downloadonlyinwifi", "yes");
		wifi(false);
		Mp3List list = episodes();
		shadowOf(AppHost.app()).clearStartedServices();
		chooseDownload(list, 0);
		assertEquals("SETUP:" + list.getString(R.string.downinwifionly_txt), ShadowToast.getTextOfLatestToast());
		assertTrue(CommonUtil.getInstance().getAr().isEmpty());
		assertNull(shadowOf(AppHost.app()).getNextStartedService());

		wifi(true);
		chooseDownload(list, 0);
		assertEquals(1, CommonUtil.getInstance().getAr().get(0).getOnlyWifi());
	}

	@Test
	public void queueIsDownloadedInOrderAndEachEntryLeavesIt() throws Exception {
		Mp3List list = episodes();
		chooseDownload(list, 1);
		serve(DownloadService.class);
		chooseDownload(list, 0);
		DownloadService service = serve(DownloadService.class);
		assertEquals(SCIENCE_NEWEST_FIRST[1], CommonUtil.getInstance().getPodcast_episode());

		held.remove(0).run(); // the first service's task, stopped after its first chunk
		held.remove(0).run();
		idle();
		assertEquals(Arrays.asList(SCIENCE_NEWEST_FIRST[0]), titles(CommonUtil.getInstance().getAr()));
		assertEquals(SCIENCE_NEWEST_FIRST[0], CommonUtil.getInstance().getPodcast_episode());
		assertNotNull(downloadedPath(SCIENCE_NEWEST_FIRST[1]));
		assertNull(downloadedPath(SCIENCE_NEWEST_FIRST[0]));

		download();
		assertNotNull(downloadedPath(SCIENCE_NEWEST_FIRST[0]));
		assertTrue(CommonUtil.getInstance().getArMap().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void finishedDownloadLeavesTheQueueMapUnderTheKeyItWasQueuedUnder() throws Exception {
		// An item read from <media:content> only has an address but no origin guid.
		FileInfoBean fib = new FileInfoBean();
		fib.setTitle("Inside a Volcano");
		fib.setPdocastTitle(SCIENCE);
		fib.setEnclosure_url("http://media.example/us-science/1.mp3");
		CommonUtil.getInstance().getArMap().put(fib.getPdocastTitle() + fib.getEnclosure_url(), fib);
		CommonUtil.getInstance().getAr().add(fib);
		AppHost.app().startService(new Intent(AppHost.app(), DownloadService.class));
		serve(DownloadService.class);
		download();
		assertTrue(CommonUtil.getInstance().getArMap().isEmpty());
	}

	// ---- job 2: the download queue ----

	@Test
	public void queueScreenFromTheNotificationRemovesPausesResumesAndClosesWhenEmpty() throws Exception {
		Mp3List list = episodes();
		chooseDownload(list, 0);
		serve(DownloadService.class);
		chooseDownload(list, 1);
		serve(DownloadService.class);
		idleFor(100);
		Intent fromNotice = shadowOf(shadowOf(notifications()).getNotification(2).contentIntent).getSavedIntent();
		DownloadQueueActivity queue = AppHost.follow(fromNotice);
		ListView lv = (ListView) queue.findViewById(R.id.addrss_list_row);
		AppHost.waitUntil(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Waiting......", rowText(lv, 1, R.id.downstatus));
		assertEquals(SCIENCE_NEWEST_FIRST[1], rowText(lv, 1, R.id.file_title));

		shadowOf(lv).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList(SCIENCE_NEWEST_FIRST[0]), titles(CommonUtil.getInstance().getAr()));
		assertEquals(1, CommonUtil.getInstance().getArMap().size());
		assertEquals(DownloadService.class.getName(), shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(DownloadService.class.getName(), shadowOf(AppHost.app()).peekNextStartedService().getComponent().getClassName());
		serve(DownloadService.class);

		queue.findViewById(R.id.stopbtn).performClick();
		assertEquals(DownloadService.class.getName(), shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(AppHost.app()).peekNextStartedService());
		queue.findViewById(R.id.stopbtn).performClick();
		DownloadService resumed = serve(DownloadService.class);

		CheckBox auto = (CheckBox) queue.findViewById(R.id.autodownload_checkbox);
		assertFalse(auto.isChecked());
		auto.performClick();
		assertEquals("yes", CommonUtil.getInstance().propertyGetter(DbManager.withDB(queue), "autoDownload"));
		assertEquals(DownloadObserverService.class.getName(), shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());

		download();
		assertTrue(shadowOf(resumed).isStoppedBySelf());
		assertArrayEquals(silence(), Files.readAllBytes(saved(SCIENCE_NEWEST_FIRST[0]).toPath()));
		idleFor(1000);
		assertTrue(queue.isFinishing());
	}

	// ---- job 3: downloaded episodes ----

	@Test
	public void downloadedListPlaysAnEpisodeAndDeletesIt() throws Exception {
		chooseDownload(episodes(), 2);
		serve(DownloadService.class);
		download();
		File file = saved(SCIENCE_NEWEST_FIRST[2]);
		assertTrue(file.exists());

		AppHost.openList().findViewById(R.id.downloaded_btn2).performClick();
		Mp3ListForDownloaded downloaded = AppHost.follow(AppHost.nextStarted());
		ListView lv = (ListView) downloaded.findViewById(R.id.Mp3ListView);
		AppHost.waitUntil(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(SCIENCE_NEWEST_FIRST[2], rowText(lv, 0, R.id.title));

		shadowOf(lv).performItemClick(0);
		for (long end = System.currentTimeMillis() + 20000; shadowOf(AppHost.app()).getBoundServiceConnections().isEmpty();) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20); // the list's thread starts and binds MusicService; the binding connects once it runs
		}
		serve(MusicService.class);
		idleFor(10);
		AppHost.waitUntil(() -> MusicService.mPlayer != null && MusicService.mPlayer.isPlaying());
		assertEquals(file.getPath(), Mp3List.service_fib.getEnclosure_url());
		downloaded.findViewById(R.id.playButton).performClick();
		assertFalse(MusicService.mPlayer.isPlaying());

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil(() -> lv.getAdapter().getCount() == 0);
		assertFalse(file.exists());
		assertNull(downloadedPath(SCIENCE_NEWEST_FIRST[2]));
	}

	// ---- job 4: auto-download ----

	@Test
	public void autoDownloadQueuesTheNewestEpisodesOfEachSubscribedFeed() throws Exception {
		setProperty("autoDownload", "yes");
		setProperty("autoDownload_cnt", "2");
		AppHost.subscribe("us-science");
		AppHost.launch();
		serve(DownloadObserverService.class);
		observerPass(6000);
		assertEquals(Arrays.asList(SCIENCE_NEWEST_FIRST[0], SCIENCE_NEWEST_FIRST[1]), titles(CommonUtil.getInstance().getAr()));
		assertEquals(DownloadService.class.getName(), shadowOf(AppHost.app()).peekNextStartedService().getComponent().getClassName());
	}

	@Test
	public void autoDownloadSkipsPlayedAndStoredEpisodesAmongTheNewestAndWaitsForWifi() throws Exception {
		setProperty("autoDownload", "yes");
		setProperty("autoDownload_cnt", "2");
		AppHost.subscribe("us-science");
		AppHost.subscribe("us-tech"); // lists its oldest episode first
		ContentValues played = new ContentValues();
		played.put("podtitle", SCIENCE);
		played.put("filetitle", SCIENCE_NEWEST_FIRST[0]);
		played.put("playflag", "Y");
		DbManager.withDB(AppHost.app()).insert("TIMER", null, played);
		saved(SCIENCE_NEWEST_FIRST[1]).getParentFile().mkdirs();
		saved(SCIENCE_NEWEST_FIRST[1]).createNewFile();
		wifi(false);
		AppHost.app().startService(new Intent(AppHost.app(), DownloadObserverService.class));
		serve(DownloadObserverService.class);

		observerPass(6000);
		assertTrue(CommonUtil.getInstance().getAr().isEmpty());

		wifi(true);
		observerPass(15 * 60000);
		// The two newest of each feed: both of the first are played or stored, none of the second is.
		assertEquals(Arrays.asList("Episode 2 Password Managers", "Episode 3 Smart Speakers"), titles(CommonUtil.getInstance().getAr()));
	}

	// ---- job 5: new-episode notices ----

	@Test
	public void newEpisodeNoticeOpensTheApp() throws Exception {
		setProperty("prechecker_vibr", "yes");
		AppHost.subscribe("us-science");
		ContentValues seen = new ContentValues();
		seen.put("podtitle", SCIENCE);
		seen.put("episodetitle", SCIENCE_NEWEST_FIRST[1]);
		DbManager.withDB(AppHost.app()).insert("NEWEPISODECHEKER", null, seen);
		AppHost.launch();
		serve(NewNotifyObserverService.class);
		noticePass();

		Notification notice = notice("New From " + SCIENCE);
		assertEquals(SCIENCE_NEWEST_FIRST[0], notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(StartActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(SCIENCE_NEWEST_FIRST[0], seenTitle(SCIENCE));
		assertEquals(500, shadowOf(vibrator()).getMilliseconds());
	}

	@Test
	public void noticeOnlyForATitleOtherThanTheOneSeen() throws Exception {
		setProperty("prechecker_vibr", "yes");
		AppHost.subscribe("us-science");
		AppHost.subscribe("us-tech");
		ContentValues seen = new ContentValues();
		seen.put("podtitle", SCIENCE);
		seen.put("episodetitle", SCIENCE_NEWEST_FIRST[0]);
		DbManager.withDB(AppHost.app()).insert("NEWEPISODECHEKER", null, seen);
		AppHost.launch();
		serve(NewNotifyObserverService.class);
		noticePass();

		assertEquals(0, shadowOf(notifications()).size());
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertEquals("Episode 3 Smart Speakers", seenTitle("Byte Sized Tech"));
	}

	@Test
	public void noticesTurnedOffStayOff() throws Exception {
		setProperty("prechecker_sound", "yes");
		AppHost.launch();
		NewNotifyObserverService service = serve(NewNotifyObserverService.class);
		SetupActivity setup = AppHost.follow(new Intent(AppHost.app(), SetupActivity.class));
		setup.findViewById(R.id.prechecker_checkbox).performClick();
		idleFor(600);
		AppHost.waitUntil(() -> shadowOf(service).isStoppedBySelf());
		serve(NewNotifyObserverService.class);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm restart = alarms.peekNextScheduledAlarm();
		alarms.fireAlarm(restart);
		idle();
		assertNull(shadowOf(AppHost.app()).getNextStartedService());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	// ---- the host's part ----

	/** Download tasks wait here until the test lets them run. */
	private final List<Runnable> held = new ArrayList<>();
	private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
	private int starts = 0;

	/**
	 * The system's part for the app's services of these types: a stop the app asked for, or a
	 * service's own stopSelf, destroys the running one; a start creates one and hands it the start.
	 * Robolectric lists each bindService among the starts too: one for a service already running is
	 * passed over (the app stops its services before starting them again). Returns the one running
	 * last.
	 */
	@SuppressWarnings("unchecked")
	@SafeVarargs
	private final <T extends Service> T serve(Class<? extends T>... types) throws Exception {
		List<Class<? extends T>> hosted = Arrays.asList(types);
		Intent intent;
		while ((intent = shadowOf(AppHost.app()).getNextStoppedService()) != null) {
			destroy(Class.forName(intent.getComponent().getClassName()));
		}
		for (Class<?> type : new ArrayList<>(running.keySet())) {
			if (shadowOf(running.get(type).get()).isStoppedBySelf()) {
				destroy(type);
			}
		}
		while ((intent = shadowOf(AppHost.app()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			if (!hosted.contains(type)) {
				continue;
			}
			ServiceController<? extends Service> controller = running.get(type);
			if (controller != null) {
				continue;
			}
			controller = Robolectric.buildService(type, intent).create();
			running.put(type, controller);
			controller.startCommand(0, ++starts);
		}
		ServiceController<? extends Service> last = running.get(types[types.length - 1]);
		return last == null ? null : (T) last.get();
	}

	/** Binding to a service of this type reaches the running one's binder, as the system's binding does. */
	private void bindable(final Class<? extends Service> type) {
		IBinder system = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return running.get(type).get().onBind(null).transact(code, data, reply, flags);
			}
		};
		shadowOf(AppHost.app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(AppHost.app(), type),
				new ComponentName(AppHost.app(), type), system);
	}

	private void destroy(Class<?> type) {
		ServiceController<? extends Service> controller = running.remove(type);
		if (controller != null) {
			controller.destroy();
		}
	}

	/** Runs the held download tasks one by one, with what each posts to the main thread. */
	private void download() throws Exception {
		while (!held.isEmpty()) {
			held.remove(0).run();
			idle();
		}
	}

	/** The device's Wi-Fi, connected or not. */
	private static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** The observer's pass after the given delay, its 30 s waits cut short. */
	private static void observerPass(long delay) throws Exception {
		idleFor(delay);
		AppHost.waitUntil(() -> busyIn(DownloadObserverService.class));
		AppHost.waitUntil(() -> !busyIn(DownloadObserverService.class));
	}

	private static void noticePass() throws Exception {
		idleFor(600);
		AppHost.waitUntil(() -> busyIn(NewNotifyObserverService.class));
		AppHost.waitUntil(() -> !busyIn(NewNotifyObserverService.class));
	}

	/**
	 * Whether a thread of the app is at work in this class; one that sleeps there is woken, as if
	 * its time had passed.
	 */
	private static boolean busyIn(Class<?> type) {
		boolean busy = false;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = thread.getValue();
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(type.getName())) {
					busy = true;
					if (stack[0].getClassName().equals(Thread.class.getName()) && stack[0].getMethodName().startsWith("sleep")) {
						thread.getKey().interrupt();
					}
					break;
				}
			}
		}
		return busy;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The episode list of Curious Science Hour, subscribed and opened from the podcast list. */
	private static Mp3List episodes() throws Exception {
		AppHost.subscribe("us-science");
		Mp3List list = AppHost.openPodcast(SCIENCE);
		ListView lv = (ListView) list.findViewById(R.id.Mp3ListView);
		AppHost.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps an episode that is not on the device and picks the server download. */
	private static void chooseDownload(Mp3List list, int position) {
		shadowOf((ListView) list.findViewById(R.id.Mp3ListView)).performItemClick(position);
		ShadowDialog.getLatestDialog().findViewById(R.id.server_downbtn).performClick();
	}

	private static String rowText(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	private static List<String> titles(List<FileInfoBean> beans) {
		List<String> titles = new ArrayList<>();
		for (FileInfoBean bean : beans) {
			titles.add(bean.getTitle());
		}
		return titles;
	}

	private static File saved(String title) {
		return new File(media(), SCIENCE + "/" + SCIENCE + "_" + title + ".mp3");
	}

	private static File tmp(String title) {
		return new File(media(), SCIENCE + "/" + SCIENCE + "_" + title + ".tmp");
	}

	private static String media() {
		return ReadPropertyFile.getInstance(AppHost.app()).getProperty("media_dir");
	}

	private static byte[] silence() throws Exception {
		return Files.readAllBytes(new File("stubs/data/silence.mp3").toPath());
	}

	private static String downloadedPath(String title) {
		try (Cursor c = DbManager.withDB(AppHost.app()).rawQuery(
				"select fileposition from DOWNLOADED where podtitle = ? and filetitle = ?", new String[] { SCIENCE, title })) {
			return c.moveToNext() ? c.getString(0) : null;
		}
	}

	private static String seenTitle(String podcast) {
		try (Cursor c = DbManager.withDB(AppHost.app()).rawQuery(
				"select episodetitle from NEWEPISODECHEKER where podtitle = ?", new String[] { podcast })) {
			return c.moveToNext() ? c.getString(0) : null;
		}
	}

	private static void setProperty(String name, String value) {
		CommonUtil.getInstance().setProperty(DbManager.withDB(AppHost.app()), name, value);
	}

	private static Vibrator vibrator() {
		return (Vibrator) AppHost.app().getSystemService(Context.VIBRATOR_SERVICE);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification notice(String title) {
		for (Notification n : shadowOf(notifications()).getAllNotifications()) {
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return n;
			}
		}
		throw new AssertionError("no notice " + title);
	}
}

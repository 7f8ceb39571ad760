package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.lib.base.util.UCalendar;
import paid.com.didueattherat.lib.base.view.coverflow.FancyCoverFlow;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.service.RadioListDownloadService;
import paid.com.didueattherat.service.RadioService;
import paid.com.didueattherat.util.CommonUtil;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioTest {

	private static final String SCIENCE = "Curious Science Hour", SCIENCE_NEWEST = "How Bees Find Their Way Home";

	/** The radio's services the system runs, by class name, with the start id each got last. */
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	private final Map<String, Integer> startIds = new HashMap<>();
	/** The services the app asked to stop. */
	private final List<String> stopped = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
		// RadioService keeps a database handle of its own, and the radio's state is static: a new process.
		Field db = RadioService.class.getDeclaredField("db");
		db.setAccessible(true);
		if (db.get(null) != null) {
			((SQLiteDatabase) db.get(null)).close();
		}
		db.set(null, null);
		Field helper = RadioService.class.getDeclaredField("proDB");
		helper.setAccessible(true);
		helper.set(null, null);
		RadioService.mPlayer = null;
		RadioListDownloadService.isBringPodNameRunning = false;
		AppHost.servers();
		// The device's player: every episode plays, an hour long, so the radio's start at the clock's
		// minute and second lies inside it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	@After
	public void tearDown() {
		for (ServiceController<? extends Service> c : running.values()) {
			c.destroy();
		}
		running.clear();
	}

	/**
	 * The system's part for the radio's services: does the stops and starts the app asked for so far
	 * (a service's n-th start gets start id n), ends those that stopped themselves, and lists the
	 * running ones for ActivityManager.getRunningServices. Other services are only noted as stopped.
	 */
	private void services() throws Exception {
		ShadowApplication app = shadowOf(AppHost.app());
		for (Intent stop; (stop = app.getNextStoppedService()) != null;) {
			stopped.add(stop.getComponent().getClassName());
			end(stop.getComponent().getClassName());
		}
		for (Intent start; (start = app.getNextStartedService()) != null;) {
			String name = start.getComponent().getClassName();
			if (!name.equals(RadioService.class.getName()) && !name.equals(RadioListDownloadService.class.getName())) {
				continue;
			}
			ServiceController<? extends Service> c = running.get(name);
			if (c == null) {
				c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create();
				running.put(name, c);
				startIds.put(name, 0);
			}
			startIds.put(name, startIds.get(name) + 1);
			c.withIntent(start).startCommand(0, startIds.get(name));
		}
		for (String name : new ArrayList<>(running.keySet())) {
			if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
				end(name);
			}
		}
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
		for (String name : running.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(AppHost.app(), name);
			infos.add(info);
		}
		shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
	}

	private void end(String name) {
		ServiceController<? extends Service> c = running.remove(name);
		if (c != null) {
			c.destroy();
		}
	}

	/** The list, its drawer's radio entry tapped, and the list download it started run to its end. */
	private PodCastList openRadio(PodCastList list) throws Exception {
		list.findViewById(R.id.navigation_btn).performClick();
		list.findViewById(R.id.ll_navi_radio).performClick();
		AppHost.waitUntil(() -> {
			services();
			return !running.containsKey(RadioListDownloadService.class.getName());
		});
		return list;
	}

	/**
	 * The user drags the cover flow by that many items (to the left for more than 0), an item each
	 * 50 ms, holds it there and lets go: slowly enough that it does not fling, and with the item
	 * centred, for a fling or a snap animates with View.post, which a paused looper would run for
	 * ever at one instant. The clock runs with the drag, as the cover flow's own delays need.
	 */
	private static void swipe(FancyCoverFlow flow, int items) {
		int step = (flow.getChildAt(1).getLeft() - flow.getChildAt(0).getLeft()) * Integer.signum(items);
		int y = flow.getHeight() / 2;
		int x = items > 0 ? flow.getWidth() - 10 : 10;
		long down = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= Math.abs(items); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			flow.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - i * step, y, 0));
		}
		x -= Math.abs(items) * step;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		flow.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The radio shown, the cover flow moved to that category, the power button tapped, the radio playing. */
	private FancyCoverFlow playCategory(PodCastList list, int position) throws Exception {
		FancyCoverFlow flow = list.findViewById(R.id.fancyCoverFlow);
		swipe(flow, position);
		list.findViewById(R.id.imgbtnRadionPower).performClick();
		waitPlaying(list);
		return flow;
	}

	private void waitPlaying(PodCastList list) throws Exception {
		AppHost.waitUntil(() -> {
			services();
			return RadioService.mPlayer != null && RadioService.mPlayer.isPlaying()
					&& !text(list, R.id.tvEpisodeTitle).trim().equals("");
		});
	}

	private static String text(PodCastList list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	/** The title of the cover flow's centred item (its text above its image). */
	private static String selectedTitle(FancyCoverFlow flow) {
		ViewGroup item = (ViewGroup) ((ViewGroup) flow.getSelectedView()).getChildAt(0);
		return ((TextView) item.getChildAt(0)).getText().toString();
	}

	private static String category() {
		return CommonUtil.getInstance().propertyGetter(DbManager.withDB(AppHost.app()), "categoryType");
	}

	private static List<String> radioList(String category) {
		List<String> titles = new ArrayList<>();
		Cursor c = DbManager.withDB(AppHost.app()).rawQuery("select podtitle from RADIOLIST where category = ?", new String[] { category });
		while (c.moveToNext()) {
			titles.add(c.getString(0));
		}
		c.close();
		return titles;
	}

	/** The week's list holds only these titles for the category. */
	private static void radioList(String category, String... titles) {
		SQLiteDatabase db = DbManager.withDB(AppHost.app());
		db.execSQL("DELETE FROM RADIOLIST where category = ?", new Object[] { category });
		for (String title : titles) {
			db.execSQL("INSERT INTO RADIOLIST (podtitle, category) VALUES (?, ?)", new Object[] { title, category });
		}
	}

	private static int centre(ImageView image) {
		if (!(image.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		android.graphics.Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static View notificationView() {
		NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification n = shadowOf(nm).getNotification(2);
		return n == null ? null : n.contentView.apply(AppHost.app(), null);
	}

	@Test
	public void radioEntryFillsTheWeeklyListFromTheChartsOfTheListCountry() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_ratdion_frames).getVisibility());
		assertTrue(list.findViewById(R.id.fancyCoverFlow).isShown());
		assertEquals(List.of(SCIENCE, "Byte Sized Tech", "Weekend Sports Talk"), radioList("1"));
		assertEquals(List.of(SCIENCE), radioList("13"));
		assertEquals(List.of("Weekend Sports Talk"), radioList("15"));
		assertEquals(List.of("Byte Sized Tech"), radioList("17"));
		boolean progress = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress |= d instanceof UProgressDialog;
			assertFalse(d.isShowing());
		}
		assertTrue(progress);
	}

	@Test
	public void categoryChosenInTheCoverFlowIsStored() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		FancyCoverFlow flow = list.findViewById(R.id.fancyCoverFlow);
		swipe(flow, 13);
		assertEquals("Science & Medicine CHANNEL", selectedTitle(flow));
		assertEquals("13", category());
		swipe(flow, 2);
		assertEquals("Sports & Recreation CHANNEL", selectedTitle(flow));
		assertEquals("15", category());
	}

	@Test
	public void placeholderLeadsTheCoverFlowAndChoosesNothing() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		FancyCoverFlow flow = list.findViewById(R.id.fancyCoverFlow);
		assertEquals(18, flow.getCount());
		assertEquals(0, flow.getSelectedItemPosition());
		assertEquals("Scroll to select a CHANNEL", selectedTitle(flow));
		assertEquals("??", category());
		swipe(flow, 1);
		assertEquals("All Categories CHANNEL", selectedTitle(flow));
		assertEquals("1", category());
		swipe(flow, -1);
		assertEquals(0, flow.getSelectedItemPosition());
		assertEquals("1", category());
		// Power on with the placeholder centred: nothing to play.
		list.findViewById(R.id.imgbtnRadionPower).performClick();
		services();
		assertFalse(running.containsKey(RadioService.class.getName()));
		assertEquals("1", category());
	}

	@Test
	public void powerOnPlaysThisHoursPodcastOfTheCategoryFromTheClocksMinute() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		playCategory(list, 13);
		assertTrue(stopped.contains(MusicService.class.getName()));
		assertEquals(SCIENCE, text(list, R.id.tvRadioTitle));
		assertEquals(SCIENCE_NEWEST, text(list, R.id.tvEpisodeTitle));
		byte[] png = Files.readAllBytes(Paths.get("stubs/data/www/img.example/podcast/us-science.png"));
		int art = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(50, 50);
		ImageView image = list.findViewById(R.id.ivPodImg);
		AppHost.waitUntil(() -> {
			// Picasso hands its images on in batches, after a delay on the clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return centre(image) == art;
		});
		assertEquals(View.GONE, list.findViewById(R.id.roundProgress).getVisibility());
		Calendar now = Calendar.getInstance();
		int clock = (now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) * 1000;
		int off = Math.floorMod(clock - RadioService.mPlayer.getCurrentPosition(), 3600000);
		assertTrue(off + " ms from the clock", Math.min(off, 3600000 - off) < 30000);
		View notification = notificationView();
		assertEquals("Radio-" + SCIENCE, ((TextView) notification.findViewById(R.id.top_title)).getText().toString());
		assertEquals(SCIENCE_NEWEST, ((TextView) notification.findViewById(R.id.title_txt)).getText().toString());

		list.findViewById(R.id.tvRadioTitle).performClick();
		Intent info = AppHost.nextStarted();
		assertEquals(IndivitualPodcastInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("http://feeds.example/us-science.xml", CommonUtil.getInstance().getPodcastAddr());
		assertEquals(SCIENCE, CommonUtil.getInstance().getBeanstatic().getTitle());

		list.findViewById(R.id.imgbtnRadionPower).performClick();
		services();
		assertFalse(running.containsKey(RadioService.class.getName()));
		assertNull(RadioService.mPlayer);
		assertNull(notificationView());
		assertEquals("", text(list, R.id.tvRadioTitle));
	}

	@Test
	public void notificationsCloseButtonStopsTheRadio() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		playCategory(list, 13);
		notificationView().findViewById(R.id.btnclose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(RadioService.mPlayer);
		assertNull(notificationView());
	}

	@Test
	public void brokenEntriesAreRemovedAndTheNextTriedUntilTheChartIsFetchedAgain() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		radioList("13", "No Such Podcast", "Nowhere Radio");
		playCategory(list, 13);
		assertEquals(SCIENCE, text(list, R.id.tvRadioTitle));
		assertEquals(List.of(SCIENCE), radioList("13"));
	}

	@Test
	public void feedOfATitleTheAppServerDoesNotKnowIsFoundThroughItunesSearch() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		radioList("13", "Curious Science");
		playCategory(list, 13);
		assertEquals("Curious Science", text(list, R.id.tvRadioTitle));
		assertEquals(SCIENCE_NEWEST, text(list, R.id.tvEpisodeTitle));
	}

	@Test
	public void changingTheCategoryWhilePlayingPlaysFromThatCategoryOnly() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		FancyCoverFlow flow = playCategory(list, 13);
		swipe(flow, 2);
		waitPlaying(list);
		AppHost.waitUntil(() -> {
			services();
			return text(list, R.id.tvRadioTitle).equals("Weekend Sports Talk");
		});
		assertEquals("Playoff Preview", text(list, R.id.tvEpisodeTitle));
		assertEquals("15", category());
	}

	@Test
	public void eachHourOfTheWeekHasItsOwnPlaceInTheRepeatedList() {
		TimeZone zone = TimeZone.getDefault();
		Map<Integer, String> hours = new HashMap<>();
		Set<String> seen = new HashSet<>();
		try {
			// The clock moved on by 0 to 167 hours: every hour of the week once.
			for (int h = 0; h < 24 * 7; h++) {
				TimeZone.setDefault(new SimpleTimeZone(h * 3600000, "h" + h));
				String hour = UCalendar.with().dayOfWeek() + "/" + UCalendar.with().hourOfDay();
				int index = CommonUtil.getInstance().getRadioSequenceForNow();
				seen.add(hour);
				assertTrue(index >= 0 && index < 200);
				String other = hours.put(index, hour);
				assertTrue(hour + " and " + other + " share " + index, other == null || other.equals(hour));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
		assertTrue(seen.size() >= 24 * 7 - 1);
	}

	@Test
	public void newWeekDropsTheListAndFetchesItAgainTheSameWeekKeepsIt() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		SQLiteDatabase db = DbManager.withDB(AppHost.app());
		radioList("1", "Last Weeks Show");
		db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = ? where NAME_PROPERTY = 'year_week'",
				new Object[] { String.valueOf(UCalendar.with().weekOfYear() % 53 + 1) });
		list.findViewById(R.id.fixed_btn).performClick();
		openRadio(list);
		assertEquals(List.of(SCIENCE, "Byte Sized Tech", "Weekend Sports Talk"), radioList("1"));
		assertEquals(String.valueOf(UCalendar.with().weekOfYear()), CommonUtil.getInstance().propertyGetter(db, "year_week"));

		radioList("1", "This Weeks Show");
		list.findViewById(R.id.fixed_btn).performClick();
		list.findViewById(R.id.navigation_btn).performClick();
		list.findViewById(R.id.ll_navi_radio).performClick();
		services();
		assertFalse(running.containsKey(RadioListDownloadService.class.getName()));
		assertEquals(List.of("This Weeks Show"), radioList("1"));
	}
}

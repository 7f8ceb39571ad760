/*
 * Checks the radio that the drawer's radio entry brings up: the weekly RADIOLIST it fills from the
 * charts, the FancyCoverFlow used to pick a category, the power button, and what RadioService
 * plays and shows in its notification. It also calls RadioXmlpaser and
 * CommonUtil.getRadioSequenceForNow directly. The services do not run on their own here:
 * services() carries out the starts and stops the app has asked for, so the tests call it inside
 * waitUntil loops until the state they expect appears. setUp clears the static state the services
 * keep and gives every media source an hour's length; tearDown clears the Services record.
 */
package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.lib.base.util.UCalendar;
import paid.com.didueattherat.lib.base.view.coverflow.FancyCoverFlow;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.service.RadioListDownloadService;
import paid.com.didueattherat.service.RadioService;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.RadioXmlpaser;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioTest {

	/**
	 * SCIENCE_NEWEST is the episode the science feed puts first. Several tests expect it as the
	 * title of what is playing.
	 */
	private static final String SCIENCE = "Curious Science Hour", SCIENCE_NEWEST = "How Bees Find Their Way Home";

	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
		// RadioService keeps a database handle of its own, and the radio's state is static: a new process.
		AppHost.forget(RadioService.class, "db");
		AppHost.forget(RadioService.class, "proDB");
		RadioService.mPlayer = null;
		// The player and the download flag are static and so would otherwise carry over from an
		// earlier test.
		RadioListDownloadService.isBringPodNameRunning = false;
		AppHost.servers();
		// The device's player: every episode plays, an hour long, so the radio's start at the clock's
		// minute and second lies inside it.
		AppHost.mediaPlayer(3600000);
	}

	@After
	public void tearDown() {
		// Clears the recorded service starts and stops so that the next test begins with none.
		Services.reset();
	}

	/** The system's part for the radio's services (Services.run): the stops and starts the app asked for so far. */
	private static void services() {
		Services.run(RadioService.class, RadioListDownloadService.class);
	}

	/** The list, its drawer's radio entry tapped, and the list download it started run to its end. */
	private PodCastList openRadio(PodCastList list) throws Exception {
		list.findViewById(R.id.navigation_btn).performClick();
		list.findViewById(R.id.ll_navi_radio).performClick();
		AppHost.waitUntil(() -> {
			// services() is called on every round so that the download service's start, and later
			// its stop, are carried out. The radio is only ready once that service is gone.
			services();
			return Services.get(RadioListDownloadService.class) == null;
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
		// The step is the distance between two neighbouring items, with its sign giving the
		// direction. For example, with items 200 px apart and items = 2, the finger starts 10 px
		// from the right edge and moves left 200 px every 50 ms, ending 400 px further left.
		int step = (flow.getChildAt(1).getLeft() - flow.getChildAt(0).getLeft()) * Integer.signum(items);
		int y = flow.getHeight() / 2;
		int x = items > 0 ? flow.getWidth() - 10 : 10;
		long down = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= Math.abs(items); i++) {
			AppHost.elapse(50);
			flow.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - i * step, y, 0));
		}
		x -= Math.abs(items) * step;
		// The finger waits 500 ms in place and then sends one last move at the same x, so its
		// speed is close to zero when it lifts.
		AppHost.elapse(500);
		flow.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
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
			// The player being ready is not enough: the episode title must also be filled in
			// before the radio counts as playing.
			return RadioService.mPlayer != null && RadioService.mPlayer.isPlaying()
					&& !AppHost.text(list, R.id.tvEpisodeTitle).trim().equals("");
		});
	}

	/** The title of the cover flow's centred item (its text above its image). */
	private static String selectedTitle(FancyCoverFlow flow) {
		// The selected view holds a group whose first child is the title text, so this breaks if
		// the item's layout is changed.
		ViewGroup item = (ViewGroup) ((ViewGroup) flow.getSelectedView()).getChildAt(0);
		return ((TextView) item.getChildAt(0)).getText().toString();
	}

	private static String category() {
		return AppHost.property("categoryType");
	}

	private static List<String> radioList(String category) {
		// Titles come back in the order of the query, which the tests compare against the order in
		// which they were inserted.
		return AppHost.rows("select podtitle from RADIOLIST where category = ?", category);
	}

	/** The week's list holds only these titles for the category. */
	private static void radioList(String category, String... titles) {
		SQLiteDatabase db = DbManager.withDB(AppHost.app());
		// The category's old rows are deleted first, so the list holds exactly the given titles,
		// in the given order.
		db.execSQL("DELETE FROM RADIOLIST where category = ?", new Object[] { category });
		for (String title : titles) {
			db.execSQL("INSERT INTO RADIOLIST (podtitle, category) VALUES (?, ?)", new Object[] { title, category });
		}
	}

	/** The radio's notification as the status bar shows it, or null. */
	private static View notificationView() {
		// Id 2 is the notification the radio posts. It is gone once the radio stops, which is what
		// the null checks rely on.
		android.app.Notification n = AppHost.notification(2);
		return n == null ? null : AppHost.shown(n);
	}

	@Test
	public void radioEntryFillsTheWeeklyListFromTheChartsOfTheListCountry() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_ratdion_frames).getVisibility());
		assertTrue(list.findViewById(R.id.fancyCoverFlow).isShown());
		// Category "1" takes the whole chart, while 13, 15 and 17 each take only their one
		// podcast.
		assertEquals(List.of(SCIENCE, "Byte Sized Tech", "Weekend Sports Talk"), radioList("1"));
		assertEquals(List.of(SCIENCE), radioList("13"));
		assertEquals(List.of("Weekend Sports Talk"), radioList("15"));
		assertEquals(List.of("Byte Sized Tech"), radioList("17"));
		boolean progress = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress |= d instanceof UProgressDialog;
			// A progress dialog must have been shown while the list downloaded, and none of the
			// dialogs may still be showing afterwards.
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
		// The cover flow's position and the category number match: moving 13 items from position 0
		// gives category "13", and 2 more give "15".
		assertEquals("13", category());
		swipe(flow, 2);
		assertEquals("Sports & Recreation CHANNEL", selectedTitle(flow));
		assertEquals("15", category());
	}

	@Test
	public void placeholderLeadsTheCoverFlowAndChoosesNothing() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		FancyCoverFlow flow = list.findViewById(R.id.fancyCoverFlow);
		// Eighteen items: the placeholder at 0 and the 17 categories after it.
		assertEquals(18, flow.getCount());
		assertEquals(0, flow.getSelectedItemPosition());
		assertEquals("Scroll to select a CHANNEL", selectedTitle(flow));
		assertEquals("??", category());
		swipe(flow, 1);
		assertEquals("All Categories CHANNEL", selectedTitle(flow));
		assertEquals("1", category());
		swipe(flow, -1);
		// Going back to the placeholder does not overwrite the saved category, which stays "1".
		assertEquals(0, flow.getSelectedItemPosition());
		assertEquals("1", category());
		// Power on with the placeholder centred: nothing to play.
		list.findViewById(R.id.imgbtnRadionPower).performClick();
		services();
		assertNull(Services.get(RadioService.class));
		assertEquals("1", category());
	}

	@Test
	public void powerOnPlaysThisHoursPodcastOfTheCategoryFromTheClocksMinute() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		assertTrue(AppHost.wholeInWindow(list.findViewById(R.id.imgbtnRadionPower)));
		playCategory(list, 13);
		// Starting the radio asks MusicService to stop, so the two players are never on together.
		assertTrue(Services.askedToStop(MusicService.class));
		assertEquals(SCIENCE, AppHost.text(list, R.id.tvRadioTitle));
		assertEquals(SCIENCE_NEWEST, AppHost.text(list, R.id.tvEpisodeTitle));
		byte[] png = Files.readAllBytes(Paths.get("stubs/data/www/img.example/podcast/us-science.png"));
		// The expected colour is read from the same image file the server sends, taken at pixel
		// (50,50).
		int art = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(50, 50);
		ImageView image = list.findViewById(R.id.ivPodImg);
		// Picasso hands its images on in batches, after a delay on the clock.
		AppHost.waitMovingClock(() -> AppHost.centre(image) == art);
		assertEquals(View.GONE, list.findViewById(R.id.roundProgress).getVisibility());
		Calendar now = Calendar.getInstance();
		// This is the time into the current hour in milliseconds. For example, at 12:34:56 it is
		// (34*60+56)*1000 = 2096000.
		int clock = (now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) * 1000;
		// floorMod keeps the difference within one hour, and the min() below takes whichever way
		// round is shorter. For example, with clock 1000 and a position of 3599000 the difference
		// is 2000 ms and not almost an hour.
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

		// A second tap of the power button stops everything: the service, the static player, the
		// notification and the shown title.
		list.findViewById(R.id.imgbtnRadionPower).performClick();
		services();
		assertNull(Services.get(RadioService.class));
		assertNull(RadioService.mPlayer);
		assertNull(notificationView());
		assertEquals("", AppHost.text(list, R.id.tvRadioTitle));
	}

	@Test
	public void notificationsCloseButtonStopsTheRadio() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		playCategory(list, 13);
		// The notification's close button stops the radio just as the power button does, with no
		// tap on the screen itself.
		notificationView().findViewById(R.id.btnclose).performClick();
		AppHost.idle();
		assertNull(RadioService.mPlayer);
		assertNull(notificationView());
	}

	@Test
	public void powerOffWhileATrackIsPreparedPlaysNothingAndKeepsItsTitle() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		// Only one podcast is left in the category, so the track being prepared is known.
		radioList("13", "Byte Sized Tech");
		CountDownLatch preparing = new CountDownLatch(1), off = new CountDownLatch(1);
		// The provider counts down preparing and then blocks until off is released. Only the test
		// thread releases off, so the test can only continue if preparation runs on another
		// thread.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			preparing.countDown();
			try {
				off.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return new ShadowMediaPlayer.MediaInfo(3600000, 0);
		});
		swipe(list.findViewById(R.id.fancyCoverFlow), 13);
		list.findViewById(R.id.imgbtnRadionPower).performClick();
		AppHost.waitUntil(() -> {
			services();
			return preparing.getCount() == 0;
		});
		// The radio is switched off while the track is still being prepared, and only afterwards
		// is preparation allowed to finish.
		list.findViewById(R.id.imgbtnRadionPower).performClick();
		services();
		off.countDown();
		AppHost.settle();
		assertNull(RadioService.mPlayer);
		assertNull(notificationView());
		// Stopping during preparation does not count as a failure, so the title is kept in the
		// list.
		assertEquals(List.of("Byte Sized Tech"), radioList("13"));
	}

	@Test
	public void brokenEntriesAreRemovedAndTheNextTriedUntilTheChartIsFetchedAgain() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		// Neither title leads to a feed, so both are deleted one after the other, and the chart is
		// then fetched again for the category.
		radioList("13", "No Such Podcast", "Nowhere Radio");
		playCategory(list, 13);
		assertEquals(SCIENCE, AppHost.text(list, R.id.tvRadioTitle));
		assertEquals(List.of(SCIENCE), radioList("13"));
	}

	@Test
	public void feedOfATitleTheAppServerDoesNotKnowIsFoundThroughItunesSearch() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		radioList("13", "Curious Science");
		playCategory(list, 13);
		// The title shown is the one stored in the list, even though the feed was found under a
		// longer name.
		assertEquals("Curious Science", AppHost.text(list, R.id.tvRadioTitle));
		assertEquals(SCIENCE_NEWEST, AppHost.text(list, R.id.tvEpisodeTitle));
	}

	/** A feed address that no longer opens is looked up on iTunes by the podcast's title, and the feed found there is read. */
	@Test
	public void feedThatNoLongerOpensIsReadFromTheAddressItunesFinds() {
		FileInfoBean episode = new RadioXmlpaser(SCIENCE, "US", AppHost.app()).execute("http://feeds.example/gone.xml");
		assertEquals(SCIENCE_NEWEST, episode.getTitle());
	}

	@Test
	public void changingTheCategoryWhilePlayingPlaysFromThatCategoryOnly() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		FancyCoverFlow flow = playCategory(list, 13);
		// Moving from 13 two items on gives category 15 while the radio is playing. The next track
		// must come from that category.
		swipe(flow, 2);
		waitPlaying(list);
		AppHost.waitUntil(() -> {
			services();
			return AppHost.text(list, R.id.tvRadioTitle).equals("Weekend Sports Talk");
		});
		assertEquals("Playoff Preview", AppHost.text(list, R.id.tvEpisodeTitle));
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
				// Each SimpleTimeZone moves the local clock forward by h hours, so over the loop
				// UCalendar sees every day and hour of the week.
				TimeZone.setDefault(new SimpleTimeZone(h * 3600000, "h" + h));
				String hour = UCalendar.with().dayOfWeek() + "/" + UCalendar.with().hourOfDay();
				int index = CommonUtil.getInstance().getRadioSequenceForNow();
				seen.add(hour);
				assertTrue(index >= 0 && index < 200);
				// put() returns the hour that already held this index. A different hour there
				// means two hours of the week share one place in the list.
				String other = hours.put(index, hour);
				assertTrue(hour + " and " + other + " share " + index, other == null || other.equals(hour));
			}
		} finally {
			// The default zone is global to the JVM, so it is put back even when an assertion
			// fails.
			TimeZone.setDefault(zone);
		}
		// At least 167 of the 168 day-and-hour pairs must turn up; pairs that repeat were already
		// required above to share their index.
		assertTrue(seen.size() >= 24 * 7 - 1);
	}

	@Test
	public void newWeekDropsTheListAndFetchesItAgainTheSameWeekKeepsIt() throws Exception {
		PodCastList list = openRadio(AppHost.openList());
		SQLiteDatabase db = DbManager.withDB(AppHost.app());
		radioList("1", "Last Weeks Show");
		// weekOfYear % 53 + 1 always gives a different week in the range 1 to 53. For example,
		// week 10 gives 11 and week 53 gives 1, so the stored week no longer matches the current
		// one.
		db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = ? where NAME_PROPERTY = 'year_week'",
				new Object[] { String.valueOf(UCalendar.with().weekOfYear() % 53 + 1) });
		// Leaving the radio and opening it again makes it compare the stored week with the current
		// one once more.
		list.findViewById(R.id.fixed_btn).performClick();
		openRadio(list);
		assertEquals(List.of(SCIENCE, "Byte Sized Tech", "Weekend Sports Talk"), radioList("1"));
		assertEquals(String.valueOf(UCalendar.with().weekOfYear()), CommonUtil.getInstance().propertyGetter(db, "year_week"));

		radioList("1", "This Weeks Show");
		list.findViewById(R.id.fixed_btn).performClick();
		list.findViewById(R.id.navigation_btn).performClick();
		list.findViewById(R.id.ll_navi_radio).performClick();
		// In the same week the download service is never started, and the list set by hand is
		// kept.
		services();
		assertNull(Services.get(RadioListDownloadService.class));
		assertEquals(List.of("This Weeks Show"), radioList("1"));
	}
}

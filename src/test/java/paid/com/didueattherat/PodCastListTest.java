/*
 * Checks the main podcast list screen: its rows for each locale and subscription set, where each
 * row type leads when tapped, sort mode and how it is saved, long-press removal, the new-podcasts
 * tab with paging and search, the comment icon, the drawer entries and the tab kept between
 * starts. Each test subscribes through AppHost, opens PodCastList and reads the rows back from the
 * ListView's adapter with rows() and position(). Clicks on parts of a row go to views the list has
 * really laid out, taken from AppHost.shownRow, and whole-row taps go through AppHost.tapRow.
 * Whatever a tap hands to the next screen is read from the started Intent, from CommonUtil's
 * singleton and from PodCastList's static fields.
 */
package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.dialog.CommentDialog;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.util.CommonUtil;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PodCastListTest {

	@Before
	public void setUp() throws Exception {
		// Tests that call AppHost.fresh() again in the middle expect the sort order and the last
		// tab to survive it, so there it serves as a restart of the app.
		AppHost.fresh();
		AppHost.servers();
	}

	private static List<PodCastInfoBean> rows(PodCastList list) {
		// Reads the adapter's items and not the child views, so rows scrolled out of sight are
		// counted too, and the fixed menu, sort bar and add rows come back along with the
		// subscriptions.
		ListView lv = list.findViewById(R.id.podcast_ListView);
		List<PodCastInfoBean> rows = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Every item is cast to PodCastInfoBean, unlike newTitles below, so a null item here
			// would show up as a null entry rather than being skipped.
			rows.add((PodCastInfoBean) lv.getItemAtPosition(i));
		}
		return rows;
	}

	/**
	 * Returns the first row whose title matches exactly, so with two rows of the same title only
	 * the earlier one is found.
	 */
	private static int position(PodCastList list, String title) {
		List<PodCastInfoBean> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getTitle().equals(title)) {
				return i;
			}
		}
		// The error carries the title so a failing test names the row it could not find instead of
		// failing on a later index.
		throw new AssertionError("no row " + title);
	}

	/** The row's view as the list shows it (the list lays its rows out). */
	private static View rowView(PodCastList list, int position) throws Exception {
		return AppHost.shownRow(list.findViewById(R.id.podcast_ListView), position);
	}

	private static void tap(PodCastList list, int position) {
		AppHost.tapRow(list.findViewById(R.id.podcast_ListView), position);
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void myListShowsFixedMenuOwnPodcastsYouTubeAndAddRowsWithIcons() throws Exception {
		AppHost.subscribe("kr-tech");
		AppHost.subscribeYouTube("dailycats", "5");
		PodCastList list = AppHost.openList();

		List<Integer> types = new ArrayList<>();
		List<String> titles = new ArrayList<>();
		for (PodCastInfoBean row : rows(list)) {
			types.add(row.getType());
			titles.add(row.getTitle());
		}
		// Reading the codes together with the single-podcast and sort tests: the three 1s are the
		// fixed menu, which appears here under the ko-rKR locale; 20 is the sort bar, present
		// because there are two entries of the user's own; 2 is the feed and 3 the YouTube
		// channel; 10 and 30 are the two add rows.
		assertEquals(Arrays.asList(1, 1, 1, 20, 2, 3, 10, 30), types);
		assertEquals(Arrays.asList("아침 뉴스 브리핑", "웃음 라디오", "고양이 만화"), titles.subList(0, 3));
		// Index 3, the sort bar, is skipped, so only the feed and the channel titles are compared.
		assertEquals(Arrays.asList("테크 수다", "YouTube:dailycats"), titles.subList(4, 6));
		// the stand-in's icon (a 100 px square of this colour) shows through the image loader
		ImageView icon = rowView(list, 4).findViewById(R.id.podcast_rowicon);
		// Row 4 is the feed row by the type list above. The pixel is polled rather than read once
		// because the image loader delivers the bitmap some time after the row is drawn.
		AppHost.waitUntil(() -> AppHost.centre(icon) == Color.rgb(0x8c, 0xe5, 0x5b));
	}

	@Test
	public void newEpisodeMarksAreResolvedFromTheFeed() throws Exception {
		AppHost.subscribe("us-science");
		AppHost.subscribe("us-sports");
		AppHost.subscribe("us-tech");
		// as Mp3List's Xmlpaser leaves NEWEPISODECHEKER after each podcast was last opened
		seen("Curious Science Hour", "Why the Sky Looks Blue");
		seen("Weekend Sports Talk", "Playoff Preview");
		PodCastList list = AppHost.openList();

		// A feed or YouTube row still at 0 has not had its mark worked out yet, so the test waits
		// until none of them is left at 0 before reading any marks.
		AppHost.waitUntil(() -> {
			for (PodCastInfoBean row : rows(list)) {
				if ((row.getType() == 2 || row.getType() == 3) && row.getNewcheker() == 0) {
					return false;
				}
			}
			return true;
		});
		// The science feed was last seen at an older episode, so it is marked (1). The sports feed
		// was seen at "Playoff Preview", which RadioTest shows to be that feed's newest episode,
		// so it gets no mark (2).
		assertEquals(1, rows(list).get(position(list, "Curious Science Hour")).getNewcheker());
		assertEquals(2, rows(list).get(position(list, "Weekend Sports Talk")).getNewcheker());
		// never opened, and a feed listed oldest first: no mark
		assertEquals(2, rows(list).get(position(list, "Byte Sized Tech")).getNewcheker());
	}

	private static void seen(String podcast, String episode) {
		ContentValues row = new ContentValues();
		// Both titles go through stringRemover, so they match the stored form the list compares
		// against; raw titles could fail to match and the marks would come out differently.
		row.put("podtitle", CommonUtil.getInstance().stringRemover(podcast));
		row.put("episodetitle", CommonUtil.getInstance().stringRemover(episode));
		DbManager.withDB(AppHost.app()).insert("NEWEPISODECHEKER", null, row);
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void tappingARowOpensTheScreenItsTypeCallsFor() throws Exception {
		AppHost.subscribe("kr-tech");
		AppHost.subscribeYouTube("dailycats", "5");
		PodCastList list = AppHost.openList();

		tap(list, position(list, "테크 수다"));
		Intent intent = AppHost.nextStarted();
		// A feed row opens Mp3List and passes its bean under the extra "MyClass". An internet flag
		// of 1 means the app is in online mode.
		assertEquals(Mp3List.class.getName(), intent.getComponent().getClassName());
		PodCastInfoBean bean = intent.getParcelableExtra("MyClass");
		assertEquals("http://feeds.example/kr-tech.xml", bean.getGuid());
		assertEquals(1, bean.getInternetYN());
		// assertSame and not assertEquals: the list's static getPodCastInfo() must hold the tapped
		// row's own instance.
		assertSame(rows(list).get(position(list, "테크 수다")), PodCastList.getPodCastInfo());

		tap(list, position(list, "YouTube:dailycats"));
		intent = AppHost.nextStarted();
		assertEquals(VideoList.class.getName(), intent.getComponent().getClassName());
		// The 5 is the second argument given to subscribeYouTube above, carried through to the
		// channel's row.
		assertEquals(5, ((PodCastInfoBean) intent.getParcelableExtra("MyClass")).getVideoYM());

		tap(list, position(list, "고양이 만화"));
		assertEquals(CartoonCastList.class.getName(), AppHost.nextStarted().getComponent().getClassName());

		// The add rows are found by their localized titles, because their positions depend on how
		// many subscriptions come before them.
		tap(list, position(list, list.getString(R.string.add_rss_top0)));
		assertEquals(AddPodcastList.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		tap(list, position(list, list.getString(R.string.add_youTube_top0)));
		assertEquals(AddYouTubeList.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aSinglePodcastHasNoSortBarAndOpensOfflineInOfflineMode() throws Exception {
		AppHost.subscribe("us-science");
		PodCastList list = AppHost.openList();
		// one podcast of my own: nothing to put in order, so no sort bar
		assertEquals(Arrays.asList(2, 10, 30), Arrays.asList(rows(list).get(0).getType(), rows(list).get(1).getType(), rows(list).get(2).getType()));
		// The property is set after the list is already open and the tap still sees it (internet
		// flag 0), so offline mode is read when a row is tapped, not when the list is built.
		CommonUtil.getInstance().setProperty(DbManager.withDB(list), "offlineModeChecker", "yes");

		tap(list, position(list, "Curious Science Hour"));
		assertEquals(0, ((PodCastInfoBean) AppHost.nextStarted().getParcelableExtra("MyClass")).getInternetYN());
	}

	@Test
	public void theSortBarReordersMyPodcastsAndTheOrderStaysAfterARestart() throws Exception {
		AppHost.subscribe("us-science");
		AppHost.subscribe("us-sports");
		AppHost.subscribe("us-tech");
		PodCastList list = AppHost.openList();

		// Row 0 is the sort bar. Clicking it turns every row into its sort-mode type, 21 for the
		// bar and 22 for each podcast, and hides the add rows, as the four codes below show.
		rowView(list, 0).findViewById(R.id.ll_sort).performClick();
		List<Integer> types = new ArrayList<>();
		for (PodCastInfoBean row : rows(list)) {
			types.add(row.getType());
		}
		assertEquals(Arrays.asList(21, 22, 22, 22), types);
		// The podcasts start in the order they were subscribed (science, sports, tech). Moving the
		// first one down swaps it with sports, and every row's sort_value is written again as a
		// two-digit string in the new order.
		rowView(list, 1).findViewById(R.id.tv_sort_down).performClick();
		assertEquals(Arrays.asList("01", "02", "03"), Arrays.asList(sortValue("Weekend Sports Talk"),
				sortValue("Curious Science Hour"), sortValue("Byte Sized Tech")));
		// Tapping the sort bar again leaves sort mode, so row 0 goes back to type 20.
		tap(list, 0);
		assertEquals(20, rows(list).get(0).getType());

		AppHost.fresh();
		list = AppHost.openList();
		// After the restart the order follows the saved sort_value and not the order of
		// subscription.
		assertEquals(Arrays.asList("Weekend Sports Talk", "Curious Science Hour", "Byte Sized Tech"),
				Arrays.asList(rows(list).get(1).getTitle(), rows(list).get(2).getTitle(), rows(list).get(3).getTitle()));
	}

	private static String sortValue(String title) {
		// Reads the saved position straight from RSSLIST, matching on the title as it was stored.
		return AppHost.value("select sort_value from RSSLIST where rsstitle = ?", title);
	}

	@Test
	public void sortModeMovesStopAtTheEndsOfMyPodcasts() throws Exception {
		AppHost.subscribe("us-science");
		AppHost.subscribe("us-sports");
		PodCastList list = AppHost.openList();
		rowView(list, 0).findViewById(R.id.ll_sort).performClick();

		// Up on the first podcast and down on the last one both change nothing, so the order is
		// still the subscription order. Only the following up on the last row swaps the two.
		rowView(list, 1).findViewById(R.id.tv_sort_up).performClick();
		rowView(list, 2).findViewById(R.id.tv_sort_down).performClick();
		assertEquals("Curious Science Hour", rows(list).get(1).getTitle());
		assertEquals("Weekend Sports Talk", rows(list).get(2).getTitle());
		rowView(list, 2).findViewById(R.id.tv_sort_up).performClick();
		assertEquals("Weekend Sports Talk", rows(list).get(1).getTitle());
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void aLongPressRemovesMyPodcastButNotTheFixedMenu() throws Exception {
		AppHost.subscribe("kr-tech");
		PodCastList list = AppHost.openList();
		ListView lv = list.findViewById(R.id.podcast_ListView);

		// Position 0 is the fixed menu under ko-rKR. The listener returns false for it, which
		// means the press was not handled and no removal dialog opens.
		assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
		int row = position(list, "테크 수다");
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, row));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.del_rss), shadowOf(ask).getTitle().toString());
		// The positive button confirms the removal; idle() then lets the deletion and the list
		// refresh finish before the database and the rows are checked.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();

		Cursor cursor = DbManager.withDB(list).rawQuery("select * from RSSLIST", null);
		// Only one podcast was subscribed, so after the removal RSSLIST must be empty.
		assertEquals(0, cursor.getCount());
		cursor.close();
		for (PodCastInfoBean bean : rows(list)) {
			assertFalse(bean.getTitle().equals("테크 수다"));
		}
		assertEquals("아침 뉴스 브리핑", rows(list).get(0).getTitle());
	}

	@Test
	public void newPodcastsTabListsTheListCountryPagesSearchesAndOpensTheInfoScreen() throws Exception {
		PodCastList list = AppHost.openList();
		list.findViewById(R.id.newlist_btn).performClick();
		ListView lv = list.findViewById(R.id.podcast_new_ListView);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.podcast_ListView).getVisibility());

		// newest first; the end of the list is in view, so the next page is asked for and adds nothing twice
		AppHost.waitUntil(() -> lv.getCount() == 4 && list.findViewById(R.id.tv_country) != null);
		// settle() lets the request for the next page finish, so the three titles below also show
		// that it added no duplicates.
		AppHost.settle();
		assertEquals(Arrays.asList("Weekend Sports Talk", "Byte Sized Tech", "Curious Science Hour"), newTitles(lv));
		assertEquals("United States", ((TextView) list.findViewById(R.id.tv_country)).getText().toString());

		EditText word = list.findViewById(R.id.et_search);
		// A search word made only of spaces leaves all three podcasts listed, so a blank word does
		// not filter anything.
		word.setText("  ");
		list.findViewById(R.id.btn_newSearch).performClick();
		AppHost.settle();
		assertEquals(3, newTitles(lv).size());
		word.setText("웃음");
		list.findViewById(R.id.btn_newSearch).performClick();
		AppHost.waitUntil(() -> newTitles(lv).equals(Arrays.asList("웃음 라디오")));

		// Position 1 is the single search result. Position 0 holds a different kind of item, as
		// the four-item count above shows (four items against three titles).
		lv.performItemClick(null, 1, 1);
		Intent intent = AppHost.nextStarted();
		assertEquals(IndivitualPodcastInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://feeds.example/kr-comedy.xml", CommonUtil.getInstance().getPodcastAddr());
		assertEquals("웃음 라디오", CommonUtil.getInstance().getBeanstatic().getTitle());
		assertEquals("http://feeds.example/kr-comedy.xml", PodCastList.getPodCastInfo().getGuid());
		// Screen number 6 is also the value stored under last_screen for this tab in
		// theTabShownIsStoredAndShownAtTheNextStart.
		assertEquals(6, CommonUtil.getInstance().getScreenNO());
	}

	private static List<String> newTitles(ListView lv) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			Object item = lv.getItemAtPosition(i);
			// Items that are null, such as the extra fourth position above, are skipped, so only
			// real podcast rows are counted as titles.
			if (item != null) {
				titles.add(((PodCastInfoBean) item).getTitle());
			}
		}
		return titles;
	}

	@Test
	public void theCommentIconOfARowOpensCommentDialogForThatPodcast() throws Exception {
		AppHost.subscribe("us-science");
		PodCastList list = AppHost.openList();

		rowView(list, position(list, "Curious Science Hour")).findViewById(R.id.wall_id).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);
		// The comment icon puts its own title, with "To " in front, into the static rankingBean,
		// while the guid stays the feed's address.
		assertEquals("To Curious Science Hour", PodCastList.rankingBean.getTitle());
		assertEquals("http://feeds.example/us-science.xml", PodCastList.rankingBean.getGuid());
	}

	@Test
	public void theDrawerEntriesOpenTheirScreens() throws Exception {
		PodCastList list = AppHost.openList();

		// Both downloaded entries must open the same screen. Each call to entry() uses up one
		// started Intent, so the order of the assertions does not matter.
		assertEquals(Mp3ListForDownloaded.class.getName(), entry(list, R.id.ll_navi_downloaded).getComponent().getClassName());
		assertEquals(Mp3ListForDownloaded.class.getName(), entry(list, R.id.downloaded_btn2).getComponent().getClassName());
		Intent twitter = entry(list, R.id.twitter_btn);
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("twitter.com", twitter.getData().getHost());
		Intent mail = entry(list, R.id.ll_navi_mail);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		Intent share = entry(list, R.id.ll_navi_share);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals(SetupActivity.class.getName(), entry(list, R.id.ll_navi_settings).getComponent().getClassName());
		// follow() actually starts the screen, so the check is that Candle and About stay open
		// when nothing is done to them, unlike in the swipe test below.
		CandleActivity candle = AppHost.follow(entry(list, R.id.ll_navi_candle));
		assertFalse(candle.isFinishing());
		AboutActivity about = AppHost.follow(entry(list, R.id.ll_navi_about));
		assertFalse(about.isFinishing());
	}

	private static Intent entry(PodCastList list, int id) {
		// The next started Intent is returned as it is, so a click that starts nothing gives
		// whatever nextStarted() reports when no Intent is waiting.
		list.findViewById(id).performClick();
		return AppHost.nextStarted();
	}

	@Test
	public void theTabShownIsStoredAndShownAtTheNextStart() throws Exception {
		PodCastList list = AppHost.openList();
		assertEquals(View.VISIBLE, list.findViewById(R.id.podcast_ListView).getVisibility());
		list.findViewById(R.id.newlist_btn).performClick();
		// Switching tabs saves the tab at once: "6" for the new-podcasts tab and "5" for the fixed
		// tab, as checked further down.
		assertEquals("6", CommonUtil.getInstance().getProperty(DbManager.withDB(list), "last_screen"));

		AppHost.fresh();
		list = AppHost.openList();
		// After the restart the saved "6" opens the new-podcasts tab directly.
		assertEquals(View.VISIBLE, list.findViewById(R.id.podcast_new_ListView).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.podcast_ListView).getVisibility());
		list.findViewById(R.id.fixed_btn).performClick();
		assertEquals("5", CommonUtil.getInstance().getProperty(DbManager.withDB(list), "last_screen"));
	}

	@Test
	public void aboutAndCandleCloseOnAQuickSwipeToTheRight() throws Exception {
		PodCastList list = AppHost.openList();
		AboutActivity about = AppHost.follow(entry(list, R.id.ll_navi_about));
		swipeRight(about.findViewById(R.id.about));
		assertTrue(about.isFinishing());
		CandleActivity candle = AppHost.follow(entry(list, R.id.ll_navi_candle));
		swipeRight(candle.findViewById(R.id.candle_img));
		assertTrue(candle.isFinishing());
	}

	private static void swipeRight(View view) {
		// Both events share the same down time. The finger goes from (20,100) to (260,110) in 100
		// ms, which is 240 px right and only 10 px down: a fast, mostly horizontal swipe.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 260, 110, 0));
	}
}

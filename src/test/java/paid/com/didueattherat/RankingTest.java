/*
 * Checks the two ranking tabs on PodCastList: the iTunes chart with its category menus, and the
 * app's own weekly and monthly rankings built from counts that phones send. It also covers the
 * parsers' header text, opening a podcast from a row, and how failures are handled. Each tab's
 * fragment sits in frameCenter and frametop next to the other tab's hidden one, so shown() picks
 * the visible child and every lookup goes through it. page() finds the ViewPager child that is on
 * screen and waits for its progress bar to go. post() sends counts to the statistics server as the
 * app does, and titles get a System.nanoTime() suffix so that counts from other runs do not mix
 * in.
 */
package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.json.RankingEpisodeJsonPaser;
import paid.com.didueattherat.json.RankingJsonPaser;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.util.CommonUtil;

@RunWith(AppTestRunner.class)
public class RankingTest {

	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
		AppHost.servers();
	}

	/** The fragment view that a frame shows (the other tab's stays there, hidden). */
	private static View shown(PodCastList list, int frame) {
		ViewGroup group = list.findViewById(frame);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Returns the first visible child. The hidden tab's view stays in the frame, so
				// lookups without this could land in it.
				return group.getChildAt(i);
			}
		}
		throw new AssertionError("nothing shown");
	}

	private static ViewPager pager(PodCastList list) {
		return shown(list, R.id.frameCenter).findViewById(R.id.viewPager);
	}

	/** The list of the page the pager shows, once it is loaded (the progress bar shows while it loads). */
	private static ListView page(PodCastList list) throws Exception {
		final ViewPager pager = pager(list);
		// A one-item array lets the lambda pass the found list back out.
		final ListView[] found = new ListView[1];
		AppHost.waitUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View child = pager.getChildAt(i);
				// The page on screen is the child whose left edge equals the current item times
				// the pager's width. For example, item 13 on a 1080 px pager has its left edge at
				// 14040.
				if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
					found[0] = child.findViewById(R.id.title_list_row);
					return child.findViewById(R.id.pb).getVisibility() == View.GONE;
				}
			}
			return false;
		});
		return found[0];
	}

	private static List<String> titles(ListView lv) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Every item is cast to UnRegesteredPodcastBean, so this only works on ranking pages.
			titles.add(((UnRegesteredPodcastBean) lv.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	/** The menus of the tab shown that are marked as chosen. */
	private static List<Integer> selected(PodCastList list, int... menus) {
		List<Integer> chosen = new ArrayList<>();
		for (int menu : menus) {
			// A menu counts as chosen when its background is exactly this colour. The cast means
			// the background must be a ColorDrawable.
			if (((ColorDrawable) shown(list, R.id.frametop).findViewById(menu).getBackground()).getColor() == Color.rgb(0, 51, 102)) {
				chosen.add(menu);
			}
		}
		return chosen;
	}

	/** Taps a tab or a menu of the tab shown and waits for the page it shows. */
	private static ListView tap(PodCastList list, int id) throws Exception {
		(id == R.id.itunesranking_btn || id == R.id.rpranking_btn ? list.findViewById(id) : shown(list, R.id.frametop).findViewById(id)).performClick();
		// The two tab buttons sit on the activity itself, while menus are looked up only inside
		// the visible tab. Either way the call waits for the page that comes up.
		return page(list);
	}

	/** The user pages to that page. */
	private static ListView swipe(PodCastList list, int position) throws Exception {
		// setCurrentItem moves the pager the same way paging by hand would, and page() then waits
		// for the new page to load.
		pager(list).setCurrentItem(position);
		return page(list);
	}

	private static String header(PodCastList list) {
		return AppHost.text(shown(list, R.id.frameCenter), R.id.tv_position);
	}

	/** The rows' texts as the list draws them: the podcast, and on episode pages the episode under it. */
	private static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			View row = AppHost.row(lv, i);
			// Podcast-only pages have no episode view, so their rows are just the title, with no "
			// / " part.
			TextView episode = row.findViewById(R.id.episode_title);
			rows.add(((TextView) row.findViewById(R.id.title)).getText() + (episode == null ? "" : " / " + episode.getText()));
		}
		return rows;
	}

	/** Sends what the app sends when a podcast is added (IndivitualPodcastInfoActivity) or an episode first played (Mp3List). */
	private static void post(String what, String podcast, String episode, String country) {
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("podcastTitle", podcast));
		// Only "add" sends the address, author, locale and category. Any other value counts as an
		// episode play worth a score of 10.
		if (what.equals("add")) {
			params.add(new BasicNameValuePair("podcastAddr", "http://feeds.example/none.xml"));
			params.add(new BasicNameValuePair("podcastAuthor", "NON AUTHOR"));
			params.add(new BasicNameValuePair("podcastLocale", country));
			params.add(new BasicNameValuePair("podcastCategory", "Technology"));
			// run() is called directly, so the post has finished before the next line runs.
			new HttpSenderRunnable("http://stats.example:8080/statistic/addPlus.do", params).run();
		} else {
			params.add(new BasicNameValuePair("episodeTitle", episode));
			params.add(new BasicNameValuePair("locale", country));
			params.add(new BasicNameValuePair("score", "10"));
			new HttpSenderRunnable("http://stats.podcast-app.example/statistic/scorePlus.do", params).run();
		}
	}

	@Test
	public void itunesTabListsTheChartOfTheListCountryForEachCategory() throws Exception {
		// the list country as CountryListActivity stores it, on a phone in the US
		ContentValues row = new ContentValues();
		row.put("NAME_PROPERTY", "list_contry_code");
		row.put("VALUE_PROPERTY", "KR");
		DbManager.withDB(AppHost.app()).insert("PROPERTY", null, row);
		PodCastList list = AppHost.openList();

		ListView all = tap(list, R.id.itunesranking_btn);
		// The chart tab's scroll bar holds 17 category menus.
		assertEquals(17, ((ViewGroup) ((ViewGroup) list.findViewById(R.id.hsv)).getChildAt(0)).getChildCount());
		assertEquals(Arrays.asList(R.id.ll_itunes_all), selected(list, R.id.ll_itunes_all, R.id.ll_itunes_technology));
		assertEquals("All Categories", header(list));
		// With the list country stored as KR, the chart comes from that country and so lists the
		// Korean titles.
		assertEquals(Arrays.asList("아침 뉴스 브리핑", "웃음 라디오", "테크 수다"), titles(all));

		assertEquals(Arrays.asList("테크 수다"), titles(tap(list, R.id.ll_itunes_technology)));
		assertEquals("Technology", header(list));
		assertEquals(Arrays.asList(R.id.ll_itunes_technology), selected(list, R.id.ll_itunes_all, R.id.ll_itunes_technology));

		// the list country's entry, shown with the tab, opens the country list
		View country = list.findViewById(R.id.ll_ratdion_frames).findViewById(R.id.ll_country);
		assertEquals("South Korea", ((TextView) country.findViewById(R.id.tv_country)).getText().toString());
		country.performClick();
		assertEquals(CountryListActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void appRankingsFollowTheCountsThePhonesPosted() throws Exception {
		// In the US, a gets two adds and b one, so a ranks first for popularity. b gets three
		// plays against a's one, so b ranks first for downloads. Episode B1 is played twice, so it
		// ranks above A1 and B2. The KR adds must not count for the US.
		String a = "Probe A " + System.nanoTime(), b = "Probe B " + System.nanoTime();
		post("add", a, "", "US");
		post("add", a, "", "US");
		post("add", b, "", "US");
		post("score", a, "A1", "US");
		post("score", b, "B1", "US");
		post("score", b, "B1", "US");
		post("score", b, "B2", "US");
		// counted for another country only
		post("add", b, "", "KR");
		post("add", b, "", "KR");
		PodCastList list = AppHost.openList();

		List<String> popular = titles(tap(list, R.id.rpranking_btn));
		assertEquals("Popular this week", header(list));
		assertTrue(popular.indexOf(a) >= 0 && popular.indexOf(a) < popular.indexOf(b));

		List<String> downloads = titles(tap(list, R.id.ll_download_weekly));
		assertTrue(downloads.indexOf(b) >= 0 && downloads.indexOf(b) < downloads.indexOf(a));

		List<String> episodes = rows(tap(list, R.id.ll_episode_weekly));
		assertEquals("Episodes this week", header(list));
		int b1 = episodes.indexOf(b + " / B1");
		assertTrue(b1 >= 0 && b1 < episodes.indexOf(a + " / A1") && b1 < episodes.indexOf(b + " / B2"));
	}

	@Test
	public void menusAndPagesFollowEachOtherOnBothTabs() throws Exception {
		PodCastList list = AppHost.openList();
		int[] itunes = { R.id.ll_itunes_all, R.id.ll_itunes_science, R.id.ll_itunes_society, R.id.ll_itunes_technology };
		tap(list, R.id.itunesranking_btn);

		tap(list, R.id.ll_itunes_technology);
		// The Technology menu moves the pager to page 16, and page 12 is Science & Medicine, so
		// menu order and page order are the same.
		assertEquals(16, pager(list).getCurrentItem());
		assertEquals(Arrays.asList("Curious Science Hour"), titles(swipe(list, 12)));
		assertEquals("Science & Medicine", header(list));
		assertEquals(Arrays.asList(R.id.ll_itunes_science), selected(list, itunes));
		// the menu of the page shown, tapped again: the next page still marks its menu
		tap(list, R.id.ll_itunes_science);
		swipe(list, 13);
		assertEquals(Arrays.asList(R.id.ll_itunes_society), selected(list, itunes));

		int[] rp = { R.id.ll_popularity_weekly, R.id.ll_download_weekly, R.id.ll_episode_weekly, R.id.ll_popularity_monthly,
				R.id.ll_download_monthly, R.id.ll_episode_monthly };
		tap(list, R.id.rpranking_btn);
		assertEquals(Arrays.asList(R.id.ll_popularity_weekly), selected(list, rp));
		tap(list, R.id.ll_popularity_weekly);
		// Page 4 is the fifth entry in rp, downloads this month, so the ranking menus follow the
		// pages in the same order.
		swipe(list, 4);
		assertEquals("Downloads this month", header(list));
		assertEquals(Arrays.asList(R.id.ll_download_monthly), selected(list, rp));

		// back on the chart, it is where it was left
		tap(list, R.id.itunesranking_btn);
		// Each tab keeps its own pager position; the chart comes back at 13 and not at its first
		// page.
		assertEquals(13, pager(list).getCurrentItem());
		assertEquals("Society & Culture", header(list));
		assertEquals(Arrays.asList(R.id.ll_itunes_society), selected(list, itunes));
	}

	@Test
	public void monthlyPagesListTheMonthAndTheEpisodePagesTheEpisodes() throws Exception {
		String a = "Probe M " + System.nanoTime();
		post("score", a, "M1", "US");
		PodCastList list = AppHost.openList();
		tap(list, R.id.rpranking_btn);

		assertTrue(rows(tap(list, R.id.ll_episode_monthly)).contains(a + " / M1"));
		assertEquals("Episodes this month", header(list));
		assertTrue(rows(tap(list, R.id.ll_download_monthly)).contains(a));
		assertEquals("Downloads this month", header(list));

		// the parsers' header: the month for a monthly address, the week's first and last day for a weekly one
		String stats = "http://www.podcast-stats.example/statistic/";
		RankingEpisodeJsonPaser monthly = new RankingEpisodeJsonPaser();
		// The header text is checked on the parsers themselves, run on the monthly and weekly
		// addresses.
		monthly.execute(stats + "rankingEpisodeMonthly.do", "US");
		assertEquals(new SimpleDateFormat("yyyy.MM").format(new Date()), monthly.getTopTitle());
		RankingJsonPaser weekly = new RankingJsonPaser();
		weekly.execute(stats + "rankingDownloadWeekly.do", "US");
		// The weekly header ends with "   TO   " and today's date, so the week shown ends today.
		assertTrue(weekly.getTopTitle(), weekly.getTopTitle().endsWith("   TO   " + new SimpleDateFormat("yyyy.MM.dd").format(new Date())));
	}

	/** Taps the row of that title; returns the screen it opens once the lookup is done, or null when it asks to request the podcast. */
	private static IndivitualPodcastInfoActivity open(ListView lv, String title) throws Exception {
		AppHost.tapRow(lv, titles(lv).indexOf(title));
		final Intent[] next = new Intent[1];
		// Stops waiting at whichever comes first: a started screen, or an alert dialog showing
		// that asks whether to request the podcast.
		AppHost.waitUntil(() -> (next[0] = AppHost.nextStarted()) != null
				|| (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		if (next[0] == null) {
			return null;
		}
		final IndivitualPodcastInfoActivity info = AppHost.follow(next[0]);
		// The screen is only returned once the podcast name is filled in, which happens after its
		// lookup ends.
		AppHost.waitUntil(() -> ((TextView) info.findViewById(R.id.t_name)).getText().length() > 0);
		return info;
	}

	private static String name(IndivitualPodcastInfoActivity info) {
		return AppHost.text(info, R.id.t_name);
	}

	@Test
	public void aChartRowOpensItsPodcastAsTheAppServerKnowsIt() throws Exception {
		PodCastList list = AppHost.openList();

		IndivitualPodcastInfoActivity info = open(tap(list, R.id.itunesranking_btn), "Byte Sized Tech");
		assertEquals("Byte Sized Tech", name(info));
		assertEquals("http://feeds.example/us-tech.xml", CommonUtil.getInstance().getPodcastAddr());
		// the server's listing order, which iTunes does not give
		assertEquals(1, CommonUtil.getInstance().getBeanstatic().getReverse());
	}

	@Test
	public void aChartRowTappedThenTheListLeftBeforeItsLookupEndsOpensNothing() throws Exception {
		ActivityController<PodCastList> screen = AppHost.listScreen();
		ListView all = tap(screen.get(), R.id.itunesranking_btn);
		AppHost.tapRow(all, titles(all).indexOf("Byte Sized Tech"));
		// back twice: the wait closes, then the list
		ShadowDialog.getLatestDialog().cancel();
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
		AppHost.settle();
		// A lookup that ends after its list is gone must start nothing.
		assertNull(AppHost.nextStarted());
	}

	@Test
	public void aRankedTitleTheServerLacksIsLookedUpOnITunesElseItsAddIsRequested() throws Exception {
		// a title phones posted that the directory does not hold as such, and one that nobody knows
		String n = " " + System.nanoTime();
		// "Weekend Sports" exists only as a posted title. Looked up on iTunes it becomes "Weekend
		// Sports Talk", as the assertions below show.
		post("score", "Weekend Sports", "Kickoff" + n, "US");
		post("add", "Probe Y" + n, "", "US");
		post("add", "Probe Z" + n, "", "US");
		PodCastList list = AppHost.openList();
		tap(list, R.id.rpranking_btn);

		IndivitualPodcastInfoActivity info = open(tap(list, R.id.ll_episode_weekly), "Weekend Sports");
		assertEquals("Weekend Sports Talk", name(info));
		assertEquals("http://feeds.example/us-sports.xml", CommonUtil.getInstance().getPodcastAddr());
		info.finish();

		assertEquals(null, open(tap(list, R.id.ll_popularity_weekly), "Probe Z" + n));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message ends with a line break and the unknown title.
		assertTrue(shadowOf(ask).getMessage().toString().endsWith("\nProbe Z" + n));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the request counts as an add of that title in the list country: it now ranks above its equal
		AppHost.waitUntil(() -> {
			List<String> ranked = new ArrayList<>();
			for (UnRegesteredPodcastBean bean : new RankingJsonPaser().execute("http://www.podcast-stats.example/statistic/rankingPopularityWeekly.do", "US")) {
				ranked.add(bean.getTitle());
			}
			int z = ranked.indexOf("Probe Z" + n), y = ranked.indexOf("Probe Y" + n);
			return z >= 0 && (y < 0 || z < y);
		});
	}

	@Test
	public void aChartOrRankingThatFailsToLoadSaysSoAndClosesOnlyItsScreen() throws Exception {
		// The static rankingBean tells each ranking screen which address to load. Both addresses
		// lead to nothing, and only the guid is changed between the two checks.
		PodCastList.rankingBean = new PodCastInfoBean();
		PodCastList.rankingBean.setTitle("Nothing");
		PodCastList.rankingBean.setGuid("http://itunes.apple.com/us/rss/nothing/xml");
		assertEquals(-1, AppHost.exitStatus(() -> closesSayingItFailed(ItunesRankingActivity.class)));
		PodCastList.rankingBean.setGuid("http://www.podcast-stats.example/statistic/rankingNothing.do");
		assertEquals(-1, AppHost.exitStatus(() -> closesSayingItFailed(TitleRankingActivity.class)));
	}

	/** Opens the ranking screen as the system does and waits until it closes with the download failure's notice. */
	private static void closesSayingItFailed(Class<? extends Activity> type) {
		try {
			// The screen is started the way the system would start it, with nothing but the static
			// rankingBean telling it what to load.
			Activity screen = AppHost.follow(new Intent(AppHost.app(), type));
			AppHost.waitUntil(screen::isFinishing);
			AppHost.idle();
			// The failure toast must already be there by the time the screen has closed and the
			// looper has gone idle.
			assertEquals(screen.getString(R.string.faile_download_list), ShadowToast.getTextOfLatestToast());
		} catch (Exception e) {
			// Any exception is rethrown as an AssertionError, so the call fits inside the lambda
			// passed to exitStatus.
			throw new AssertionError(e);
		}
	}
}

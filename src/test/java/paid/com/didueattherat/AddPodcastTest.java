package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.util.CommonUtil;

/** Adding podcasts: the directory, a feed by address, the podcast info screen, YouTube feeds, the list country. */
@RunWith(AppTestRunner.class)
public class AddPodcastTest {

	private static final String SCIENCE = "Curious Science Hour", TECH = "Byte Sized Tech", SPORTS = "Weekend Sports Talk";

	/** The podcast list the test's screens were opened from. */
	private ActivityController<PodCastList> list;
	/** The MusicService the system runs for the app, if any. */
	private ServiceController<MusicService> music;

	@Before
	public void host() throws Exception {
		AppHost.fresh();
		AppHost.servers();
		AppHost.mediaPlayer();
	}

	/** The system ends the service with the test, so no player is left for the next one. */
	@After
	public void stopMusic() {
		if (music != null) {
			music.destroy();
		}
	}

	// ---- jobs ----

	@Test
	public void directoryListsTheCountrysPodcastsFiltersAndOpensOne() throws Exception {
		AddPodcastList directory = directory();
		assertEquals(List.of(TECH, SCIENCE, SPORTS), titles(directory, R.id.addrss_list_row));

		directory.findViewById(R.id.category_tecnologybtn).performClick();
		assertEquals(List.of(TECH), titles(directory, R.id.addrss_list_row));
		directory.findViewById(R.id.category_allbtn).performClick();
		((EditText) directory.findViewById(R.id.edit_search)).setText("science");
		assertEquals(List.of(SCIENCE), titles(directory, R.id.addrss_list_row));

		tapRow(directory, R.id.addrss_list_row, 0);
		Intent next = AppHost.nextStarted();
		assertEquals(IndivitualPodcastInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://feeds.example/us-science.xml", CommonUtil.getInstance().getPodcastAddr());
	}

	@Test
	public void infoScreenShowsTheFeedAndPlaysAnEpisodeThroughMusicService() throws Exception {
		IndivitualPodcastInfoActivity info = infoFromDirectory(SCIENCE);
		assertEquals(SCIENCE, text(info, R.id.t_name));
		assertEquals("Lab Notes Studio", text(info, R.id.t_author));
		assertEquals("Science & Medicine", text(info, R.id.t_category));
		assertEquals("en-us", text(info, R.id.t_language));
		assertEquals("us-science@feeds.example", text(info, R.id.t_email));
		ListView episodes = (ListView) info.findViewById(R.id.lv_episode);
		assertEquals(1 + 3, episodes.getCount());

		int bound = shadowOf(AppHost.app()).getBoundServiceConnections().size();
		tapRow(info, R.id.lv_episode, 1);
		serveMusicService(bound);
		waitUntil(() -> MusicService.mPlayer != null && MusicService.mPlayer.isPlaying());
		assertEquals("http://media.example/us-science/3.mp3", Mp3List.service_fib.getEnclosure_url());

		info.findViewById(R.id.playButton).performClick();
		assertFalse(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void addButtonStoresThePodcastPostsTheStatsAndRefusesItTwice() throws Exception {
		IndivitualPodcastInfoActivity info = infoFromDirectory(SPORTS);
		info.findViewById(R.id.btn_add).performClick();

		assertEquals(info.getString(R.string.added), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(SPORTS + "|Field Day Media|http://feeds.example/us-sports.xml|PC|http://img.example/podcast/us-sports.png|0"),
				rsslist("rsstitle, rsssubtitle, addr, typerss, column2, videotype"));
		waitUntil(() -> ranking("rankingPopularityWeekly.do", "US").contains(SPORTS));

		info.findViewById(R.id.btn_add).performClick();
		assertEquals(info.getString(R.string.rssexisted), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rsslist("rsstitle").size());
		assertTrue(backOnTheList().contains(SPORTS));
	}

	@Test
	public void addressDialogOpensTheInfoScreenOfTheFeedAndAddsIt() throws Exception {
		AddPodcastList directory = directory();
		Dialog dialog = addressDialog(directory, "http://feeds.example/kr-tech.xml");
		dialog.findViewById(R.id.btn_add).performClick();

		IndivitualPodcastInfoActivity info = AppHost.follow(AppHost.nextStarted());
		waitUntil(() -> ((ListView) info.findViewById(R.id.lv_episode)).getCount() > 1);
		assertEquals("테크 수다", text(info, R.id.t_name));
		info.findViewById(R.id.btn_add).performClick();
		assertEquals(List.of("테크 수다|http://feeds.example/kr-tech.xml|PC"), rsslist("rsstitle, addr, typerss"));
	}

	@Test
	public void youTubeListAddsTheChosenFeedAsUT() throws Exception {
		AddYouTubeList youtube = youTubeList();
		assertEquals(List.of("guitar", "guitarlab"), titles(youtube, R.id.addrss_list_row));

		tapRow(youtube, R.id.addrss_list_row, 1);
		confirm();
		assertEquals(List.of("YouTube:guitarlab|Guitar Lab|http://gdata.youtube.com/feeds/base/users/guitarlab/uploads|UT|5"),
				rsslist("rsstitle, rsssubtitle, addr, typerss, videotype"));
		assertEquals(youtube.getString(R.string.added), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void youTubeDialogAddsAChannelByItsName() throws Exception {
		AddYouTubeList youtube = youTubeList();
		Dialog dialog = youTubeDialog(youtube, "dailycats", R.id.radio_channel);
		dialog.findViewById(R.id.add_youtube_btn).performClick();

		assertFalse(dialog.isShowing());
		assertEquals(List.of("YouTube:dailycats|http://gdata.youtube.com/feeds/base/users/dailycats/uploads|UT|5"),
				rsslist("rsstitle, addr, typerss, videotype"));
	}

	@Test
	public void chosenCountryIsStoredAndTheListsUseItFromTheNextStart() throws Exception {
		AddPodcastList directory = directory();
		directory.findViewById(R.id.contry_btn).performClick();
		assertTrue(directory.isFinishing());
		CountryListActivity countries = AppHost.follow(AppHost.nextStarted());
		waitUntil(() -> ((ListView) countries.findViewById(R.id.country_row)).getAdapter() != null);
		assertEquals(List.of("South Korea", "United States"), titles(countries, R.id.country_row));

		assertEquals(0, exitStatus(() -> tapRow(countries, R.id.country_row, 0)));
		assertEquals("KR", CommonUtil.getInstance().propertyGetter(DbManager.withDB(AppHost.app()), "list_contry_code"));

		AppHost.fresh();
		AddPodcastList again = directory();
		assertEquals("South Korea", ((TextView) again.findViewById(R.id.contry_btn)).getText().toString());
		assertEquals(List.of("고양이 만화", "아침 뉴스 브리핑", "웃음 라디오", "테크 수다"), titles(again, R.id.addrss_list_row));
		AddYouTubeList youtube = youTubeList();
		assertEquals(List.of("dailycats", "고양이"), titles(youtube, R.id.addrss_list_row));
	}

	// ---- rules ----

	@Test
	public void categoryFilterKeepsOnlyItsKeyAndTheTypedSearch() throws Exception {
		AddPodcastList directory = directory();
		directory.findViewById(R.id.category_artbtn).performClick();
		assertEquals(List.of(), titles(directory, R.id.addrss_list_row));

		((EditText) directory.findViewById(R.id.edit_search)).setText("e");
		directory.findViewById(R.id.category_sportandrecreationbtn).performClick();
		assertEquals(List.of(SPORTS), titles(directory, R.id.addrss_list_row));
		((EditText) directory.findViewById(R.id.edit_search)).setText("tech");
		assertEquals(List.of(), titles(directory, R.id.addrss_list_row));
		directory.findViewById(R.id.category_allbtn).performClick();
		assertEquals(List.of(TECH), titles(directory, R.id.addrss_list_row));
	}

	@Test
	public void searchMatchesTitleOrAuthorIgnoringCase() throws Exception {
		AddPodcastList directory = directory();
		EditText search = (EditText) directory.findViewById(R.id.edit_search);
		search.setText("GADGET");
		assertEquals(List.of(TECH), titles(directory, R.id.addrss_list_row));
		search.setText("Talk");
		assertEquals(List.of(SPORTS), titles(directory, R.id.addrss_list_row));
		search.setText("nothing like this");
		assertEquals(List.of(), titles(directory, R.id.addrss_list_row));
		search.setText("");
		assertEquals(3, titles(directory, R.id.addrss_list_row).size());
	}

	@Test
	public void addressDialogRefusesAnAddressThatIsNotOneOrIsInTheDirectory() throws Exception {
		AddPodcastList directory = directory();
		Dialog dialog = addressDialog(directory, "feeds.example/kr-tech.xml");
		dialog.findViewById(R.id.btn_add).performClick();
		assertEquals(directory.getString(R.string.err_nothttp), ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.edittext)).setText("http://feeds.example/us-tech.xml");
		dialog.findViewById(R.id.btn_add).performClick();
		assertEquals(directory.getString(R.string.err_existed), ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.edittext)).setText("");
		dialog.findViewById(R.id.btn_add).performClick();
		assertTrue(dialog.isShowing());
		assertNull(AppHost.nextStarted());
	}

	@Test
	public void infoScreenOfAnAddressThatIsNoFeedClosesWithTheCodesMessage() throws Exception {
		AddPodcastList directory = directory();
		addressDialog(directory, "http://nowhere.example/feed.xml").findViewById(R.id.btn_add).performClick();
		IndivitualPodcastInfoActivity info = AppHost.follow(AppHost.nextStarted());
		waitUntil(info::isFinishing);
		assertEquals(info.getString(R.string.not_podcast_addr), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), rsslist("rsstitle"));
	}

	@Test
	public void youTubeWordAndChannelGetTheirFeedAddressesAndEachIsStoredOnce() throws Exception {
		AddYouTubeList youtube = youTubeList();
		tapRow(youtube, R.id.addrss_list_row, 0);
		confirm();
		tapRow(youtube, R.id.addrss_list_row, 0);
		confirm();
		assertEquals(youtube.getString(R.string.rssexisted), ShadowToast.getTextOfLatestToast());

		Dialog dialog = youTubeDialog(youtube, "funny cats", R.id.radio_word);
		dialog.findViewById(R.id.add_youtube_btn).performClick();
		Dialog again = youTubeDialog(youtube, "funny cats", R.id.radio_word);
		again.findViewById(R.id.add_youtube_btn).performClick();
		assertTrue(again.isShowing());
		assertEquals(youtube.getString(R.string.rssexisted), ShadowToast.getTextOfLatestToast());

		String words = "?orderby=published&alt=rss&client=ytapi-youtube-rss-redirect&v=2";
		assertEquals(List.of("YouTube:guitar|http://gdata.youtube.com/feeds/base/videos/-/guitar" + words + "|2",
				"YouTube:funny cats|http://gdata.youtube.com/feeds/base/videos/-/funnycats" + words + "|2"),
				rsslist("rsstitle, addr, videotype"));
	}

	@Test
	public void youTubeDialogLeavesAnEmptyNameAlone() throws Exception {
		AddYouTubeList youtube = youTubeList();
		Dialog dialog = youTubeDialog(youtube, "  ", R.id.radio_word);
		dialog.findViewById(R.id.add_youtube_btn).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(List.of(), rsslist("rsstitle"));
	}

	@Test
	@Config(qualifiers = "ja")
	public void countriesAreListedByTheirShownName() throws Exception {
		directory().findViewById(R.id.contry_btn).performClick();
		CountryListActivity countries = AppHost.follow(AppHost.nextStarted());
		waitUntil(() -> ((ListView) countries.findViewById(R.id.country_row)).getAdapter() != null);
		assertEquals(List.of("アメリカ合衆国", "韓国"), titles(countries, R.id.country_row));
	}

	// ---- the user's and the system's part ----

	/** The directory as the user opens it: the app started, the list's add-podcast row tapped. */
	private AddPodcastList directory() throws Exception {
		AddPodcastList directory = fromList(PodCastList.ROW_ADD_PODCAST);
		waitUntil(() -> ((ListView) directory.findViewById(R.id.addrss_list_row)).getAdapter() != null);
		return directory;
	}

	private AddYouTubeList youTubeList() throws Exception {
		AddYouTubeList youtube = fromList(PodCastList.ROW_ADD_YOUTUBE);
		waitUntil(() -> ((ListView) youtube.findViewById(R.id.addrss_list_row)).getAdapter() != null);
		return youtube;
	}

	/** The screen that the list's row of that type opens. */
	private <T extends Activity> T fromList(int rowType) throws Exception {
		AppHost.launch();
		list = Robolectric.buildActivity(PodCastList.class, AppHost.nextStarted()).setup();
		ListView rows = (ListView) list.get().findViewById(R.id.podcast_ListView);
		for (int i = 0; i < rows.getCount(); i++) {
			if (((PodCastInfoBean) rows.getItemAtPosition(i)).getType() == rowType) {
				tapRow(list.get(), R.id.podcast_ListView, i);
				list.pause().stop();
				return AppHost.follow(AppHost.nextStarted());
			}
		}
		throw new AssertionError("no row of type " + rowType);
	}

	/** Back on the podcast list, the rows it shows. */
	private List<String> backOnTheList() {
		list.restart().resume();
		ListView rows = (ListView) list.get().findViewById(R.id.podcast_ListView);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(((PodCastInfoBean) rows.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	private IndivitualPodcastInfoActivity infoFromDirectory(String title) throws Exception {
		AddPodcastList directory = directory();
		tapRow(directory, R.id.addrss_list_row, titles(directory, R.id.addrss_list_row).indexOf(title));
		IndivitualPodcastInfoActivity info = AppHost.follow(AppHost.nextStarted());
		waitUntil(() -> ((ListView) info.findViewById(R.id.lv_episode)).getCount() > 1);
		return info;
	}

	private static Dialog addressDialog(AddPodcastList directory, String address) {
		directory.findViewById(R.id.user_addbtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittext)).setText(address);
		return dialog;
	}

	private static Dialog youTubeDialog(AddYouTubeList youtube, String name, int radio) {
		youtube.findViewById(R.id.youtube_addbtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittext)).setText(name);
		dialog.findViewById(radio).performClick();
		return dialog;
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapRow(Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	private static List<String> titles(Activity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			titles.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** RSSLIST rows, the given columns joined by "|". */
	private static List<String> rsslist(String columns) {
		List<String> rows = new ArrayList<String>();
		Cursor cursor = DbManager.withDB(AppHost.app()).rawQuery("select " + columns + " from RSSLIST", null);
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.append(i == 0 ? "" : "|").append(cursor.getString(i));
			}
			rows.add(row.toString());
		}
		cursor.close();
		return rows;
	}

	/** The app's ranking list as the statistics stand-in computes it from the posts it got. */
	private static String ranking(String name, String country) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.podcast-stats.example/statistic/" + name).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("country_code=" + country).getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * What the system does for the MusicService the app has just started and bound: it creates
	 * the service, runs the start command and connects the app's bindings to it.
	 */
	private void serveMusicService(int boundBefore) throws Exception {
		waitUntil(() -> shadowOf(AppHost.app()).getBoundServiceConnections().size() > boundBefore);
		Intent intent = new Intent(AppHost.app(), MusicService.class);
		music = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
		MusicService service = music.get();
		for (ServiceConnection connection : shadowOf(AppHost.app()).getBoundServiceConnections()) {
			connection.onServiceConnected(new ComponentName(AppHost.app(), MusicService.class), service.onBind(intent));
		}
	}

	/** Like AppHost.waitUntil, but the main looper's clock moves on too, so delayed messages run. */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/**
	 * The tap's process end (System.exit) as the device would see it: the process goes, the
	 * test's JVM stays. Returns the exit status, or -1 when the app did not end the process.
	 */
	private static int exitStatus(Runnable tap) {
		final int[] status = { -1 };
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkPermission(Permission permission, Object context) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			tap.run();
		} catch (SecurityException e) {
			// the process ended here
		} finally {
			System.setSecurityManager(before);
		}
		return status[0];
	}
}

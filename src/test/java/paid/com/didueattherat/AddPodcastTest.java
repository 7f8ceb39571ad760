/*
 * Drives the add-podcast screens end to end under Robolectric. Each test opens the podcast list
 * through AppHost, taps the row leading to the directory or the YouTube list, and follows each
 * started intent to the next screen. Assertions read screen text, toasts, RSSLIST rows through
 * rsslist, the CommonUtil singleton and the stats server's ranking. Before each test the app, its
 * servers, a media player and a bindable MusicService are set up. The list field keeps the list
 * screen's controller so backOnTheList can bring that screen back.
 */
package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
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

	/**
	 * The US directory titles; the expected lists in this file are in alphabetical title order,
	 * which is why TECH comes before SCIENCE.
	 */
	private static final String SCIENCE = "Curious Science Hour", TECH = "Byte Sized Tech", SPORTS = "Weekend Sports Talk";

	/** The podcast list the test's screens were opened from. */
	private ActivityController<PodCastList> list;

	@Before
	public void host() throws Exception {
		// Also called in the middle of a test to start the app anew with the data stored so far.
		AppHost.fresh();
		AppHost.servers();
		AppHost.mediaPlayer();
		Services.bindable(MusicService.class);
	}

	/** The system ends the service with the test, so no player is left for the next one. */
	@After
	public void stopMusic() {
		Services.reset();
	}

	@Test
	public void directoryListsTheCountrysPodcastsFiltersAndOpensOne() throws Exception {
		AddPodcastList directory = directory();
		assertEquals(List.of(TECH, SCIENCE, SPORTS), titles(directory, R.id.addrss_list_row));

		// Selecting a category narrows the list; tapping the all category afterwards clears that
		// choice before the search is typed, so only the search filters the next check.
		directory.findViewById(R.id.category_tecnologybtn).performClick();
		assertEquals(List.of(TECH), titles(directory, R.id.addrss_list_row));
		directory.findViewById(R.id.category_allbtn).performClick();
		((EditText) directory.findViewById(R.id.edit_search)).setText("science");
		assertEquals(List.of(SCIENCE), titles(directory, R.id.addrss_list_row));

		tapRow(directory, R.id.addrss_list_row, 0);
		Intent next = AppHost.nextStarted();
		assertEquals(IndivitualPodcastInfoActivity.class.getName(), next.getComponent().getClassName());
		// Tapping a directory row stores its feed address in the CommonUtil singleton before the
		// info screen starts.
		assertEquals("http://feeds.example/us-science.xml", CommonUtil.getInstance().getPodcastAddr());
	}

	@Test
	public void infoScreenShowsTheFeedAndPlaysAnEpisodeThroughMusicService() throws Exception {
		IndivitualPodcastInfoActivity info = infoFromDirectory(SCIENCE);
		assertEquals(SCIENCE, AppHost.text(info, R.id.t_name));
		assertEquals("Lab Notes Studio", AppHost.text(info, R.id.t_author));
		assertEquals("Science & Medicine", AppHost.text(info, R.id.t_category));
		assertEquals("en-us", AppHost.text(info, R.id.t_language));
		assertEquals("us-science@feeds.example", AppHost.text(info, R.id.t_email));
		ListView episodes = (ListView) info.findViewById(R.id.lv_episode);
		// One row more than the three episodes; since episodes are tapped from position 1, the
		// extra row sits at position 0.
		assertEquals(1 + 3, episodes.getCount());

		tapRow(info, R.id.lv_episode, 1);
		// The tapped episode reaches Mp3List.service_fib only after Services.startPlayer runs; the
		// assertion below checks that row 1 handed over the third episode's enclosure.
		Services.startPlayer();
		assertEquals("http://media.example/us-science/3.mp3", Mp3List.service_fib.getEnclosure_url());

		info.findViewById(R.id.playButton).performClick();
		// A click on playButton after the episode has started leaves the MediaPlayer not playing.
		assertFalse(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void addButtonStoresThePodcastPostsTheStatsAndRefusesItTwice() throws Exception {
		IndivitualPodcastInfoActivity info = infoFromDirectory(SPORTS);
		info.findViewById(R.id.btn_add).performClick();

		assertEquals(info.getString(R.string.added), ShadowToast.getTextOfLatestToast());
		// Columns in the order asked for: a directory podcast is stored with typerss PC, its image
		// address in column2 and videotype 0.
		assertEquals(List.of(SPORTS + "|Field Day Media|http://feeds.example/us-sports.xml|PC|http://img.example/podcast/us-sports.png|0"),
				rsslist("rsstitle, rsssubtitle, addr, typerss, column2, videotype"));
		// Adding also posts to the statistics server; the weekly popularity ranking for US must
		// come to contain the title, so the test waits for it under a moving clock.
		AppHost.waitMovingClock(() -> ranking("rankingPopularityWeekly.do", "US").contains(SPORTS));

		// A second add of the same podcast answers rssexisted and stores no second row.
		info.findViewById(R.id.btn_add).performClick();
		assertEquals(info.getString(R.string.rssexisted), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rsslist("rsstitle").size());
		assertTrue(backOnTheList().contains(SPORTS));
	}

	@Test
	public void addressDialogOpensTheInfoScreenOfTheFeedAndAddsIt() throws Exception {
		AddPodcastList directory = directory();
		// This Korean feed is not in the US directory, so the dialog accepts it and opens the info
		// screen for it.
		Dialog dialog = addressDialog(directory, "http://feeds.example/kr-tech.xml");
		dialog.findViewById(R.id.btn_add).performClick();

		IndivitualPodcastInfoActivity info = AppHost.follow(AppHost.nextStarted());
		// The info screen loads the feed after it starts, so the test waits until at least one
		// episode follows the header row.
		AppHost.waitMovingClock(() -> ((ListView) info.findViewById(R.id.lv_episode)).getCount() > 1);
		assertEquals("테크 수다", AppHost.text(info, R.id.t_name));
		info.findViewById(R.id.btn_add).performClick();
		assertEquals(List.of("테크 수다|http://feeds.example/kr-tech.xml|PC"), rsslist("rsstitle, addr, typerss"));
	}

	/** A feed with a media:content of its own, ahead of its items, still lists its episodes. */
	@Test
	public void infoScreenListsTheEpisodesOfAFeedWithChannelMedia() throws Exception {
		addressDialog(directory(), "http://feeds.example/channel-media.xml").findViewById(R.id.btn_add).performClick();
		IndivitualPodcastInfoActivity info = AppHost.follow(AppHost.nextStarted());
		ListView episodes = (ListView) info.findViewById(R.id.lv_episode);
		// isFinishing also ends the wait, so a screen that closes on an unreadable feed fails on
		// the assertions below instead of waiting.
		AppHost.waitMovingClock(() -> episodes.getCount() > 1 || info.isFinishing());
		assertEquals("Picture Radio", AppHost.text(info, R.id.t_name));
		// The header row plus a single episode.
		assertEquals(1 + 1, episodes.getCount());
	}

	@Test
	public void infoScreenOpensAWebPdfOrEpubEpisodeAtItsAddress() throws Exception {
		addressDialog(directory(), "http://feeds.example/ebooks.xml").findViewById(R.id.btn_add).performClick();
		IndivitualPodcastInfoActivity info = AppHost.follow(AppHost.nextStarted());
		// The header row plus two episodes, a PDF at position 1 and an EPUB at position 2.
		AppHost.waitMovingClock(() -> ((ListView) info.findViewById(R.id.lv_episode)).getCount() == 3);

		tapRow(info, R.id.lv_episode, 1);
		Intent pdf = AppHost.nextStarted();
		// A document episode is handed on as an intent carrying its address as data and a MIME
		// type.
		assertEquals(Uri.parse("http://media.example/ebooks/guide.pdf"), pdf.getData());
		assertEquals("application/pdf", pdf.getType());
		tapRow(info, R.id.lv_episode, 2);
		Intent epub = AppHost.nextStarted();
		assertEquals(Uri.parse("http://media.example/ebooks/guide.epub"), epub.getData());
		assertEquals("application/epub+zip", epub.getType());
	}

	@Test
	public void youTubeListAddsTheChosenFeedAsUT() throws Exception {
		AddYouTubeList youtube = youTubeList();
		assertEquals(List.of("guitar", "guitarlab"), titles(youtube, R.id.addrss_list_row));

		// Row 1 is guitarlab; the positive button of the confirmation alert stores it with a
		// YouTube: prefix, its user uploads feed, typerss UT and videotype 5.
		tapRow(youtube, R.id.addrss_list_row, 1);
		confirm();
		assertEquals(List.of("YouTube:guitarlab|Guitar Lab|http://gdata.youtube.com/feeds/base/users/guitarlab/uploads|UT|5"),
				rsslist("rsstitle, rsssubtitle, addr, typerss, videotype"));
		assertEquals(youtube.getString(R.string.added), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void youTubeDialogAddsAChannelByItsName() throws Exception {
		AddYouTubeList youtube = youTubeList();
		// radio_channel makes the name a channel, so it gets the same user uploads address and
		// videotype 5 as the list entry.
		Dialog dialog = youTubeDialog(youtube, "dailycats", R.id.radio_channel);
		dialog.findViewById(R.id.add_youtube_btn).performClick();

		// A successful add closes the dialog; a refused one leaves it open, as the duplicate-word
		// check below shows.
		assertFalse(dialog.isShowing());
		assertEquals(List.of("YouTube:dailycats|http://gdata.youtube.com/feeds/base/users/dailycats/uploads|UT|5"),
				rsslist("rsstitle, addr, typerss, videotype"));
	}

	@Test
	public void chosenCountryIsStoredAndTheListsUseItFromTheNextStart() throws Exception {
		AddPodcastList directory = directory();
		directory.findViewById(R.id.contry_btn).performClick();
		// The country button finishes the directory, so the lists have to be opened again to see
		// the new country.
		assertTrue(directory.isFinishing());
		CountryListActivity countries = AppHost.follow(AppHost.nextStarted());
		AppHost.waitMovingClock(() -> ((ListView) countries.findViewById(R.id.country_row)).getAdapter() != null);
		assertEquals(List.of("South Korea", "United States"), titles(countries, R.id.country_row));

		// The tap on the first country, South Korea, is expected to end with exit status 0 as
		// AppHost.exitStatus reports it.
		assertEquals(0, AppHost.exitStatus(() -> tapRow(countries, R.id.country_row, 0)));
		// The choice is stored as the KR code under the list_contry_code property in the shared
		// database.
		assertEquals("KR", CommonUtil.getInstance().propertyGetter(DbManager.withDB(AppHost.app()), "list_contry_code"));

		// After a new start, both the directory and the YouTube list read KR and show the Korean
		// entries.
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
		// The US data has no podcast in the art category.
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
		// "GADGET" is in none of the titles, so it finds TECH through its author; "Talk" finds
		// SPORTS through its title.
		search.setText("GADGET");
		assertEquals(List.of(TECH), titles(directory, R.id.addrss_list_row));
		search.setText("Talk");
		assertEquals(List.of(SPORTS), titles(directory, R.id.addrss_list_row));
		search.setText("nothing like this");
		assertEquals(List.of(), titles(directory, R.id.addrss_list_row));
		// An empty search brings back all three.
		search.setText("");
		assertEquals(3, titles(directory, R.id.addrss_list_row).size());
	}

	@Test
	public void addressDialogRefusesAnAddressThatIsNotOneOrIsInTheDirectory() throws Exception {
		AddPodcastList directory = directory();
		// An address without an http scheme is refused with err_nothttp and opens nothing.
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
		// This address is no feed: the info screen opens, closes itself with not_podcast_addr, and
		// nothing is stored.
		addressDialog(directory, "http://nowhere.example/feed.xml").findViewById(R.id.btn_add).performClick();
		IndivitualPodcastInfoActivity info = AppHost.follow(AppHost.nextStarted());
		AppHost.waitMovingClock(info::isFinishing);
		assertEquals(info.getString(R.string.not_podcast_addr), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), rsslist("rsstitle"));
	}

	@Test
	public void youTubeWordAndChannelGetTheirFeedAddressesAndEachIsStoredOnce() throws Exception {
		AddYouTubeList youtube = youTubeList();
		tapRow(youtube, R.id.addrss_list_row, 0);
		confirm();
		// Tapping the same list entry again is refused with rssexisted.
		tapRow(youtube, R.id.addrss_list_row, 0);
		confirm();
		assertEquals(youtube.getString(R.string.rssexisted), ShadowToast.getTextOfLatestToast());

		Dialog dialog = youTubeDialog(youtube, "funny cats", R.id.radio_word);
		dialog.findViewById(R.id.add_youtube_btn).performClick();
		// A second dialog with the same words is refused and stays open.
		Dialog again = youTubeDialog(youtube, "funny cats", R.id.radio_word);
		again.findViewById(R.id.add_youtube_btn).performClick();
		assertTrue(again.isShowing());
		assertEquals(youtube.getString(R.string.rssexisted), ShadowToast.getTextOfLatestToast());

		// Word feeds search videos: the space is dropped from the address, "funny cats" becoming
		// funnycats, while the title keeps it, and videotype is 2 instead of 5.
		String words = "?orderby=published&alt=rss&client=ytapi-youtube-rss-redirect&v=2";
		assertEquals(List.of("YouTube:guitar|http://gdata.youtube.com/feeds/base/videos/-/guitar" + words + "|2",
				"YouTube:funny cats|http://gdata.youtube.com/feeds/base/videos/-/funnycats" + words + "|2"),
				rsslist("rsstitle, addr, videotype"));
	}

	@Test
	public void youTubeDialogLeavesAnEmptyNameAlone() throws Exception {
		AddYouTubeList youtube = youTubeList();
		// A name of only spaces counts as empty, so the dialog stays open and nothing is stored.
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
		AppHost.waitMovingClock(() -> ((ListView) countries.findViewById(R.id.country_row)).getAdapter() != null);
		// In Japanese the United States sorts first, while in English South Korea does, so the
		// order follows the shown name and not the country code.
		assertEquals(List.of("アメリカ合衆国", "韓国"), titles(countries, R.id.country_row));
	}

	// ---- the user's and the system's part ----

	/** The directory as the user opens it: the app started, the list's add-podcast row tapped. */
	private AddPodcastList directory() throws Exception {
		// The directory loads its list after it starts; the caller gets it only once its adapter
		// is set.
		AddPodcastList directory = fromList(PodCastList.ROW_ADD_PODCAST);
		AppHost.waitMovingClock(() -> ((ListView) directory.findViewById(R.id.addrss_list_row)).getAdapter() != null);
		return directory;
	}

	private AddYouTubeList youTubeList() throws Exception {
		AddYouTubeList youtube = fromList(PodCastList.ROW_ADD_YOUTUBE);
		AppHost.waitMovingClock(() -> ((ListView) youtube.findViewById(R.id.addrss_list_row)).getAdapter() != null);
		return youtube;
	}

	/** The screen that the list's row of that type opens. */
	private <T extends Activity> T fromList(int rowType) throws Exception {
		// Each call opens a new list screen and keeps its controller in list, replacing the one
		// kept before.
		list = AppHost.listScreen();
		ListView rows = (ListView) list.get().findViewById(R.id.podcast_ListView);
		for (int i = 0; i < rows.getCount(); i++) {
			if (((PodCastInfoBean) rows.getItemAtPosition(i)).getType() == rowType) {
				tapRow(list.get(), R.id.podcast_ListView, i);
				// Pausing and stopping the list matches it being covered by the screen it started;
				// backOnTheList later restarts and resumes it.
				list.pause().stop();
				return AppHost.follow(AppHost.nextStarted());
			}
		}
		// Fails the test when the list has no row of that type.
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
		// More than one row means at least one episode besides the header row.
		AppHost.waitMovingClock(() -> ((ListView) info.findViewById(R.id.lv_episode)).getCount() > 1);
		return info;
	}

	private static Dialog addressDialog(AddPodcastList directory, String address) {
		directory.findViewById(R.id.user_addbtn).performClick();
		// The latest dialog is the one the add button just opened.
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
		// Presses the positive button of the most recent alert, then lets AppHost.idle run before
		// the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private static void tapRow(Activity screen, int list, int position) {
		AppHost.tapRow((ListView) screen.findViewById(list), position);
	}

	private static List<String> titles(Activity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each row's title is read from its R.id.title view, as the user would see it.
			titles.add(AppHost.text(AppHost.row(view, i), R.id.title));
		}
		return titles;
	}

	/** RSSLIST rows, the given columns joined by "|". */
	private static List<String> rsslist(String columns) {
		return AppHost.rows("select " + columns + " from RSSLIST");
	}

	/** The app's ranking list as the statistics stand-in computes it from the posts it got. */
	private static String ranking(String name, String country) throws Exception {
		// Posts the country code to the named ranking page and returns the response as text, which
		// the caller searches for a title.
		return AppHost.post("http://www.podcast-stats.example/statistic/" + name, "country_code=" + country);
	}
}

/*
 * Robolectric tests of the video and cartoon screens and of the parsers behind them. setUp gives
 * each test AppHost.fresh() and AppHost.servers(); a test then subscribes to a feed or writes one,
 * opens a screen through AppHost, and calls listOf, which waits until the adapter has laid out
 * every row before titles, dates or icons are read. Taps go through the list shadow's
 * performItemClick, long presses call the list's listener directly, and the intent that was
 * started is read back with AppHost.nextStarted(). Parser tests skip the screens: saved writes a
 * feed's XML into the property directory, parsers built with false as their third argument read
 * it, and played marks are read from the TIMER table.
 */
package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import paid.com.didueattherat.bean.CartoonItemInFoNONbean;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.xml.CartoonCastDescToImgXmlpaser;
import paid.com.didueattherat.xml.CartoonCastXmlpaser;
import paid.com.didueattherat.xml.VideoXmlpaser;

/** VideoList and CartoonCastList as PodCastList opens them, against the stand-in's feeds. */
@RunWith(AppTestRunner.class)
public class VideoCartoonTest {

	/**
	 * Podcast title of the Korean cartoon feed; playflag also uses it as the TIMER podtitle, so it
	 * only reads marks of this feed.
	 */
	private static final String CARTOON = "고양이 만화";

	/**
	 * Runs before every test, so no test depends on rows or files left by an earlier one, and each
	 * has the servers up when it opens a feed.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
		AppHost.servers();
	}

	@Test
	public void videoListShowsAWordFeedAndOpensItsVideos() throws Exception {
		// Type 2 is a word search: Data.wordFeed keeps videos whose title or keywords contain the
		// word and sorts them newest first, which gives the two titles checked below.
		AppHost.subscribeYouTube("고양이", "2");
		VideoList screen = AppHost.openPodcast("YouTube:고양이");
		ListView list = listOf(screen);

		assertEquals(Arrays.asList("고양이 낮잠 모음", "새끼 고양이 첫 산책"), titles(list));
		View row = list.getChildAt(0);
		// The date is shown as the feed's RFC 822 text, unchanged, and the subtitle is the item's
		// author.
		assertEquals("Mon, 06 May 2024 10:00:00 +0000", AppHost.text(row, R.id.duration_pubdate));
		assertEquals("dailycats", AppHost.text(row, R.id.subtitle));
		final ImageView icon = (ImageView) row.findViewById(R.id.rowicon);
		// Icons load after the rows appear; a bitmap whose resource id is -1 was not made from a
		// drawable resource, so it is the one fetched from the item's image address.
		AppHost.waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable && shadowOf(icon.getDrawable()).getCreatedFromResId() == -1);

		// A tap opens the item's link page and puts its title into the videotitle view above the
		// list.
		shadowOf(list).performItemClick(0);
		assertView("http://video.example/watch?v=v1", AppHost.nextStarted());
		assertEquals("고양이 낮잠 모음", ((TextView) screen.findViewById(R.id.videotitle)).getText().toString());
		// A long press on a type 2 row opens the same kind of page, here for the second video
		// (v3).
		longPress(list, 1);
		assertView("http://video.example/watch?v=v3", AppHost.nextStarted());
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void cartoonListOpensAnEpisodesPagesAndMarksItPlayed() throws Exception {
		CartoonCastList screen = AppHost.openPodcast(CARTOON);
		ListView list = listOf(screen);

		// Data.cartoonFeed lists episodes newest first unless the podcast's reverse flag is 1, so
		// episode 3 comes first and episode 1 last.
		assertEquals(Arrays.asList("3화 비 오는 날", "2화 상자 속으로", "1화 창가의 고양이"), titles(list));
		assertEquals("Mon, 06 May 2024 12:00:00 +0900", AppHost.text(list.getChildAt(0), R.id.duration_pubdate));
		final ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.rowicon);
		AppHost.waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable && shadowOf(icon.getDrawable()).getCreatedFromResId() == -1);

		// Row 1 is episode 2; the tap starts CartoonImgActivity, which AppHost.follow brings up so
		// its WebView can be checked.
		shadowOf(list).performItemClick(1);
		CartoonImgActivity pages = AppHost.follow(AppHost.nextStarted());
		final WebView web = (WebView) pages.findViewById(R.id.webview1);
		AppHost.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String page = new String(Files.readAllBytes(new File(shadowOf(web).getLastLoadedUrl().substring(7)).toPath()), StandardCharsets.UTF_8);
		// Data.cartoonFeed names the pages <podcast id>-<episode>-<page>.png, so episode 2 with
		// two pages gives kr-cartoon-2-1 and kr-cartoon-2-2.
		assertTrue(page, page.contains("<img src=\"http://img.example/cartoon/kr-cartoon-2-1.png\"")
				&& page.contains("<img src=\"http://img.example/cartoon/kr-cartoon-2-2.png\""));
		// Opening the episode is enough to mark it played in TIMER.
		assertEquals("Y", playflag("2화 상자 속으로"));

		// A long press opens the item's own link, which the feed sets to
		// feeds.example/<id>/<episode>, here episode 3.
		longPress(list, 0);
		assertView("http://feeds.example/kr-cartoon/3", AppHost.nextStarted());
	}

	@Test
	public void aVideoOrCartoonFeedThatFailsToLoadSaysSoAndClosesOnlyItsScreen() throws Exception {
		// Neither address has data behind it: Data.videoFeed gives null for a user with no videos,
		// and feeds.example only answers ids from the podcast list, so route declines both
		// requests.
		AppHost.subscribeFeed("YouTube:nobody", "http://feeds.example/video/nobody.xml", "UT", null);
		AppHost.subscribeFeed("Gone toon", "http://feeds.example/gone-toon.xml", "PC", "30");
		PodCastList list = AppHost.openList();

		// Both feeds are opened from one PodCastList, so the second check also shows that the
		// first failure closed only its own screen and left the list usable.
		assertEquals(-1, AppHost.exitStatus(() -> closesSayingItFailed(list, "YouTube:nobody")));
		assertEquals(-1, AppHost.exitStatus(() -> closesSayingItFailed(list, "Gone toon")));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void cartoonListStopsRefreshingOnceClosed() throws Exception {
		// podcastScreen hands back the controller, so the test can drive the screen through pause,
		// stop and destroy itself.
		ActivityController<CartoonCastList> screen = AppHost.podcastScreen(AppHost.openList(), CARTOON);
		// A one-element array, because the anonymous observer cannot change a local int.
		final int[] refreshes = { 0 };
		listOf(screen.get()).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshes[0]++;
			}
		});
		// Two adapter notifications in 2500 ms of simulated time show the list refreshes on its
		// own; after destroy, another 3000 ms adds none.
		AppHost.elapse(2500);
		assertEquals(2, refreshes[0]);

		screen.pause().stop().destroy();
		AppHost.elapse(3000);
		assertEquals(2, refreshes[0]);
	}

	/** Type 5 reads a channel's Atom entries; any other type reads RSS items whose description embeds a player. */
	@Test
	public void feedTypeChoosesHowVideoItemsAreRead() throws Exception {
		// Type 5 reads a user's uploads: Data.channelFeed serves every dailycats video newest
		// first, including one without the word 고양이.
		AppHost.subscribeYouTube("dailycats", "5");
		ListView channel = listOf(AppHost.openPodcast("YouTube:dailycats"));
		assertEquals(Arrays.asList("고양이 낮잠 모음", "Cat meets cucumber", "새끼 고양이 첫 산책"), titles(channel));
		FileInfoBean first = (FileInfoBean) channel.getItemAtPosition(0);
		// The Atom published text is kept unchanged, and the image address is taken from the img
		// tag inside the entry's HTML content.
		assertEquals("2024-05-06T10:00:00Z", first.getPubDate());
		assertEquals("http://img.example/video/v1.png", first.getImgsrc());
		// Row 1 is the second entry, so the tap opens its alternate link (v2).
		shadowOf(channel).performItemClick(1);
		assertView("http://video.example/watch?v=v2", AppHost.nextStarted());

		// A video RSS feed in the user's list: a YouTube row (typerss UT) whose videotype is neither 2 nor 5.
		AppHost.subscribeFeed("YouTube:guitarlab", "http://feeds.example/video/guitarlab.xml", "UT", null);
		// Data.videoFeed gives each item its page as guid and a YouTube embed iframe in its
		// description.
		ListView rss = listOf(AppHost.openPodcast("YouTube:guitarlab"));
		assertEquals(Arrays.asList("Guitar basics lesson 1", "A song for my cat"), titles(rss));
		assertEquals("Sun, 05 May 2024 15:00:00 +0000", AppHost.text(rss.getChildAt(0), R.id.duration_pubdate));
		// In an RSS video feed, a tap opens the embedded player address from the description,
		// while a long press opens the guid page.
		shadowOf(rss).performItemClick(0);
		assertView("http://www.youtube.com/embed/v4", AppHost.nextStarted());
		longPress(rss, 0);
		assertView("http://video.example/watch?v=v4", AppHost.nextStarted());
	}

	/** A Vimeo player wins over a YouTube one in the same item; an item with neither keeps no player link. */
	@Test
	public void embeddedPlayerLinkOfAVideoRssItem() throws Exception {
		// Type 0, which is neither 2 nor 5, so VideoXmlpaser reads RSS items and looks for a
		// player in each description.
		PodCastInfoBean show = bean("Film club", 0);
		saved(show.getTitle() + ".xml", "<rss><channel><title>Film club</title>\n"
				+ "<item><title>Both</title>\n<guid>http://blog.example/1</guid>\n"
				+ "<description>&lt;embed src=\"http://www.youtube.com/v/a1\"/&gt;&lt;iframe src=\"http://player.vimeo.com/video/77\"&gt;&lt;/iframe&gt;</description>\n</item>\n"
				+ "<item><title>Plain</title>\n<guid>http://blog.example/3</guid>\n<description>see http://www.youtube.com/watch?v=a2 today</description>\n</item>\n"
				+ "<item><title>None</title>\n<guid>http://blog.example/2</guid>\n<description>&lt;p&gt;text&lt;/p&gt;</description>\n</item>\n"
				+ "</channel></rss>\n");
		List<FileInfoBean> items = new VideoXmlpaser(show.getGuid(), AppHost.app(), false, show).getList(0);

		// Item 0 holds a YouTube embed before a Vimeo iframe, yet the Vimeo address is kept; its
		// guid becomes the enclosure URL either way.
		assertEquals("http://player.vimeo.com/video/77", items.get(0).getOriginGuid());
		assertEquals("http://blog.example/1", items.get(0).getEnclosure_url());
		assertEquals(3, items.size());
		// A watch address written as plain text, outside any embed or iframe tag, is no player,
		// and a missing player gives an empty string rather than null.
		assertEquals("", items.get(1).getOriginGuid());
		assertEquals("", items.get(2).getOriginGuid());
	}

	/** A channel's Atom feed (type 5) with a link of its own ahead of its entries lists them. */
	@Test
	public void channelFeedWithItsOwnLinkListsItsEntries() throws Exception {
		PodCastInfoBean channel = bean("Cat channel", 5);
		// The channel's own alternate link comes before the entry, so the parser must not open an
		// item for it.
		saved("Cat channel.xml", "<feed><title>Uploads</title><openSearch:itemsPerPage>25</openSearch:itemsPerPage>\n"
				+ "<link rel=\"alternate\" type=\"text/html\" href=\"http://video.example/channel\"/>\n"
				+ "<entry>\n<title type=\"text\">Nap</title>\n<link rel=\"alternate\" type=\"text/html\" href=\"http://video.example/watch?v=v1\"/>\n</entry>\n</feed>\n");
		List<FileInfoBean> items = new VideoXmlpaser(channel.getGuid(), AppHost.app(), false, channel).getList(0);
		// Exactly one item, carrying the entry's link, shows that the channel link neither made an
		// extra item nor overwrote the entry's.
		assertEquals(1, items.size());
		assertEquals("http://video.example/watch?v=v1", items.get(0).getEnclosure_url());
	}

	/** Pages are each item's images but the licence badge; an item without images is left out; type 31 reads RDF. */
	@Test
	public void cartoonPagesAreTheImagesOfEachItem() throws Exception {
		String badge = "http://i1.daumcdn.net/cfs.tistory/v/0/static/admin/editor/ccl_black01.png";
		PodCastInfoBean blog = bean("Blog toon", 30);
		saved("Blog toon.xml", "<rss><channel><title>Blog toon</title>\n"
				+ "<item><title>Pages</title>\n<link>http://blog.example/1</link>\n<pubDate>Mon, 06 May 2024</pubDate>\n"
				+ "<description>&lt;div&gt;&lt;img src=\"http://img.example/a.png\"/&gt;&lt;p&gt;&lt;img src=\"" + badge
				+ "\"/&gt;&lt;/p&gt;&lt;img src=\"http://img.example/b.png\"/&gt;&lt;/div&gt;</description>\n</item>\n"
				+ "<item><title>Words only</title>\n<link>http://blog.example/2</link>\n<description>&lt;p&gt;no pictures&lt;/p&gt;</description>\n</item>\n"
				+ "</channel></rss>\n");
		// Item "Pages" has three img tags; the middle one is the badge and is dropped, leaving
		// a.png and b.png, and the first page doubles as the thumbnail. "Words only" has no
		// images, so one item remains.
		ArrayList<CartoonItemInFoNONbean> items = pages(blog);
		assertEquals(1, items.size());
		assertEquals(Arrays.asList("http://img.example/a.png", "http://img.example/b.png"), items.get(0).listofImg);
		assertEquals("http://img.example/a.png", items.get(0).thumbNail);
		assertEquals("http://blog.example/1", items.get(0).link_Comments_guid);

		// Type 31 reads RDF: pages come from content:encoded, the subtitle from the plain
		// description, and the date from dc:date.
		PodCastInfoBean rdf = bean("Rdf toon", 31);
		saved("Rdf toon.xml", "<rdf:RDF><channel><title>Rdf toon</title></channel>\n"
				+ "<item><title>Page</title>\n<link>http://blog.example/3</link>\n<description>Summary</description>\n"
				+ "<content:encoded>&lt;p&gt;&lt;img src=\"http://img.example/c.png\"/&gt;&lt;/p&gt;</content:encoded>\n<dc:date>2024-05-06T12:00:00+09:00</dc:date>\n</item>\n"
				+ "</rdf:RDF>\n");
		items = pages(rdf);
		assertEquals(Arrays.asList("http://img.example/c.png"), items.get(0).listofImg);
		assertEquals("2024-05-06T12:00:00+09:00", items.get(0).pubDate);
		assertEquals("Summary", items.get(0).subTitle);
	}

	/** A channel's own title, link, description and date, ahead of its items, go to no item (RSS, and RDF's type 31). */
	@Test
	public void channelElementsAheadOfTheItemsFillNoItem() throws Exception {
		saved("Dated toon.xml", "<rss><channel><title>Dated toon</title>\n<link>http://blog.example/</link>\n"
				+ "<description>A blog</description>\n<pubDate>Mon, 06 May 2024</pubDate>\n"
				+ "<item>\n<title>Pages</title>\n<link>http://blog.example/1</link>\n"
				+ "<description>&lt;img src=\"http://img.example/a.png\"/&gt;</description>\n<pubDate>Tue, 07 May 2024</pubDate>\n</item>\n"
				+ "</channel></rss>\n");
		// The channel's title, link, description and Mon date come first, yet the item keeps only
		// its own values, including the Tue date.
		CartoonItemInFoNONbean item = pages(bean("Dated toon", 30)).get(0);
		assertEquals("Pages", item.title);
		assertEquals("http://blog.example/1", item.link_Comments_guid);
		assertEquals("Tue, 07 May 2024", item.pubDate);

		saved("Dated rdf.xml", "<rdf:RDF><channel><title>Dated rdf</title>\n<link>http://blog.example/</link>\n<description>A blog</description>\n</channel>\n"
				+ "<item>\n<title>Page</title>\n<link>http://blog.example/3</link>\n<description>Summary</description>\n"
				+ "<content:encoded>&lt;img src=\"http://img.example/c.png\"/&gt;</content:encoded>\n</item>\n</rdf:RDF>\n");
		item = pages(bean("Dated rdf", 31)).get(0);
		assertEquals("http://blog.example/3", item.link_Comments_guid);
		assertEquals("Summary", item.subTitle);
		// The RDF channel's title made no TIMER row; only the one item, "Page", did.
		assertEquals(Arrays.asList("Page"), AppHost.rows("select filetitle from TIMER where podtitle = ?", "Dated rdf"));
	}

	/** Each item gets a TIMER row ("N") when first listed; an opened one ("Y") is shown played when the list opens again. */
	@Test
	@Config(qualifiers = "ko-rKR")
	public void playedMarkIsKeptInTimer() throws Exception {
		// Opening the list writes an N row for every episode before anything is tapped.
		ListView list = listOf(AppHost.openPodcast(CARTOON));
		assertEquals("N", playflag("1화 창가의 고양이"));
		assertEquals("N", playflag("3화 비 오는 날"));
		// Row 2 is episode 1, the oldest; the tap starts the page screen and flips its mark to Y.
		shadowOf(list).performItemClick(2);
		assertEquals(CartoonImgActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		assertEquals("Y", playflag("1화 창가의 고양이"));

		// Opening the list again reads the marks back from TIMER into each item's playflag.
		list = listOf(AppHost.openPodcast(CARTOON));
		assertEquals("Y", ((CartoonItemInFoNONbean) list.getItemAtPosition(2)).playflag);
		// A played title is drawn gray, and an unplayed one in rgb(200, 160, 155).
		assertEquals(Color.GRAY, ((TextView) list.getChildAt(2).findViewById(R.id.title)).getCurrentTextColor());
		assertEquals("N", ((CartoonItemInFoNONbean) list.getItemAtPosition(0)).playflag);
		assertEquals(Color.rgb(200, 160, 155), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
	}

	/** A feed read offline, from its saved copy. */
	private static PodCastInfoBean bean(String title, int videoYM) {
		// Only title and videoYM are set; the tests name each saved file after this title plus
		// .xml, and the parsers find that file from the bean.
		PodCastInfoBean b = new PodCastInfoBean();
		b.setTitle(title);
		b.setVideoYM(videoYM);
		return b;
	}

	/** Taps the list's row of that title and waits until the screen it opens closes with the download failure's notice. */
	private static void closesSayingItFailed(PodCastList list, String title) {
		// Checked exceptions are rethrown as AssertionError, so the helper has no throws clause
		// and can run inside the lambdas passed to exitStatus.
		try {
			Activity screen = AppHost.podcastScreen(list, title).get();
			// The screen closes itself after the failed download; idle() then runs pending
			// main-looper work before the latest toast is read.
			AppHost.waitUntil(screen::isFinishing);
			AppHost.idle();
			assertEquals(screen.getString(R.string.faile_download_list), ShadowToast.getTextOfLatestToast());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The screen's list once its feed is read and its rows are laid out. */
	private static ListView listOf(Activity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.VideoListView);
		// titles() walks laid-out children, not the adapter, so this waits until both exist and
		// the child count equals the adapter count; an earlier read could miss rows.
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	private static List<String> titles(ListView list) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			r.add(AppHost.text(list.getChildAt(i), R.id.title));
		return r;
	}

	private static void longPress(ListView list, int position) {
		// Calls the listener directly, passing the position as the row id as well.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	/**
	 * Every link a screen opens is checked the same way: an ACTION_VIEW intent whose data is the
	 * expected address.
	 */
	private static void assertView(String uri, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	private static String playflag(String item) {
		return AppHost.value("select playflag from TIMER where podtitle = ? and filetitle = ?", CARTOON, item);
	}

	/** A feed's saved copy, which the parsers read when they are offline. */
	private static void saved(String name, String xml) throws Exception {
		// Writes the XML as UTF-8 into ReadPropertyFile's property directory, replacing any
		// earlier copy with the same name.
		Files.write(new File(ReadPropertyFile.getInstance(AppHost.app()).getPropertyDIR(), name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	private static ArrayList<CartoonItemInFoNONbean> pages(PodCastInfoBean feed) {
		// Chains the two parsers: the items from CartoonCastXmlpaser.getList() go to
		// CartoonCastDescToImgXmlpaser, whose execute() returns the items with their page images
		// and leaves out those without any.
		return new CartoonCastDescToImgXmlpaser(new CartoonCastXmlpaser(feed.getGuid(), AppHost.app(), false, feed).getList()).execute();
	}
}

package paid.com.didueattherat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.util.CommonUtil;

/** The host's part in tests: starting the app as a launcher does and following what it starts. */
public class AppHost {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new process (call first: Robolectric keeps app statics between tests): DbManager's db, CommonUtil's screen and list country, PodCastList's podcasts. */
	public static void fresh() throws Exception {
		Field db = DbManager.class.getDeclaredField("db");
		db.setAccessible(true);
		try {
			((SQLiteDatabase) db.get(null)).close();
		} catch (RuntimeException e) {
			// none yet, or already closed with its test
		}
		db.set(null, null);
		CommonUtil.getInstance().setScreenNO(5);
		CommonUtil.getInstance().reSetCountryListCode();
		Field last = PodCastList.class.getDeclaredField("podCastInfo");
		last.setAccessible(true);
		last.set(null, null);
		PodCastList.rankingBean = null;
	}

	/** The stand-in servers (stubs/) answer from here on. */
	public static void servers() {
		stubs.StubServer.start();
	}

	/** The device's media player: every source it is given plays, two minutes long. */
	public static void mediaPlayer() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
	}

	/** The app started from the launcher, up to the podcast list it opens (in KR: fixed menu loaded, intro tapped). */
	public static PodCastList openList() throws Exception {
		StartActivity start = launch();
		Intent next = nextStarted();
		if (next == null) {
			waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
			start.findViewById(R.id.notification).performClick();
			next = nextStarted();
		}
		return follow(next);
	}

	/** Opens the list, taps the row of that title and runs the screen it starts (Mp3List, VideoList, CartoonCastList). */
	public static <T extends Activity> T openPodcast(String title) throws Exception {
		ListView list = openList().findViewById(R.id.podcast_ListView);
		for (int i = 0; i < list.getCount(); i++) {
			if (((PodCastInfoBean) list.getItemAtPosition(i)).getTitle().equals(title)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return follow(nextStarted());
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** A podcast of the stand-in (its id in stubs/data/podcasts.tsv) in the user's list, as the info screen's add button stores it. */
	public static void subscribe(String id) throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/data/podcasts.tsv"))) {
			String[] p = line.split("\t", -1);
			if (p[0].equals(id)) {
				ContentValues row = new ContentValues();
				row.put("rsstitle", p[7]);
				row.put("rsssubtitle", p[8]);
				row.put("addr", "http://feeds.example/" + id + ".xml");
				row.put("typerss", "PC");
				row.put("column1", "y");
				row.put("column2", "http://img.example/podcast/" + id + ".png");
				row.put("columns3", Integer.valueOf(p[4]));
				row.put("videotype", p[3]);
				row.put("donation_url", p[10].equals("-") ? "" : p[10]);
				DbManager.withDB(app()).insert("RSSLIST", null, row);
			}
		}
	}

	/** A YouTube feed in the user's list as AddUTubeRssDialog stores it: type "2" a search word, "5" a channel. */
	public static void subscribeYouTube(String name, String type) throws Exception {
		String enc = URLEncoder.encode(name, StandardCharsets.UTF_8.name());
		ContentValues row = new ContentValues();
		row.put("rsstitle", "YouTube:" + name);
		row.put("rsssubtitle", "                     ");
		row.put("addr", type.equals("5") ? "http://gdata.youtube.com/feeds/base/users/" + enc + "/uploads"
				: "http://gdata.youtube.com/feeds/base/videos/-/" + enc + "?orderby=published&alt=rss&client=ytapi-youtube-rss-redirect&v=2");
		row.put("typerss", "UT");
		row.put("videotype", type);
		DbManager.withDB(app()).insert("RSSLIST", null, row);
	}

	/** StartActivity, started as the phone's launcher starts it. */
	public static StartActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(app(), StartActivity.class.getName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Runs the activity the app started with this intent, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the app's own threads and posted work run for a while. */
	public static void settle() throws Exception {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Runs the main looper until the condition holds, while the app's own threads work. */
	public static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(50);
		}
	}
}

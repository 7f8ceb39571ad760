/*
 * Plays the device and the user around the app under Robolectric. fresh() resets the app statics
 * that outlive a test, servers() starts the stub servers, and launch, nextStarted and screen
 * follow the chain of activities the app starts. The clock helpers (idle, elapse, settle,
 * waitUntil, waitMovingClock) all drive the main looper from the test thread, so a test must call
 * one of them after any action whose effect is posted. The data helpers read and write the app's
 * SQLite database through DbManager.withDB, the same handle the app uses, and post() talks to the
 * stub servers over plain HTTP.
 */
package paid.com.didueattherat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.util.CommonUtil;

/**
 * The host's part in tests: starting the app as a launcher does and following what it starts; the
 * device's clock, network and process end; what the screens show; the app's data and the stand-in
 * servers. The system's part for the app's services is in Services.
 */
public class AppHost {

	/** The app's Application, as Robolectric runs it. */
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new process (call first: Robolectric keeps app statics between tests): DbManager's db, CommonUtil's screen and list country, PodCastList's podcasts. */
	public static void fresh() throws Exception {
		forget(DbManager.class, "db");
		CommonUtil.getInstance().setScreenNO(5);
		CommonUtil.getInstance().reSetCountryListCode();
		// podCastInfo is reset by reflection; rankingBean is assigned directly, since its field is
		// reachable from this package.
		forget(PodCastList.class, "podCastInfo");
		PodCastList.rankingBean = null;
	}

	/** A static field of the app as a new process has it: null, the database it held closed. */
	public static void forget(Class<?> owner, String name) throws Exception {
		// getDeclaredField looks only at owner itself, not its superclasses, so the field must be
		// declared there; an unknown name throws NoSuchFieldException.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		// get(null) works only for a static field; on an instance field it throws
		// NullPointerException.
		if (field.get(null) instanceof SQLiteDatabase) {
			try {
				((SQLiteDatabase) field.get(null)).close();
			} catch (RuntimeException e) {
				// already closed with its test
			}
		}
		// A value of any other type is dropped without any cleanup.
		field.set(null, null);
	}

	/** The stand-in servers (stubs/) answer from here on. */
	public static void servers() {
		stubs.StubServer.start();
	}

	/** The device's media player: every source it is given plays, two minutes long. */
	public static void mediaPlayer() {
		mediaPlayer(120000);
	}

	/** The device's media player: every source it is given plays, this many milliseconds long. */
	public static void mediaPlayer(int duration) {
		// The provider ignores the source, so every data source gets the same MediaInfo; the
		// second argument, 0, is the preparation delay in ms, so prepare completes at once. Being
		// a static provider, it holds for every player created afterwards in the sandbox.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
	}

	/** The device's network of that type (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE), connected or not. */
	public static void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// The shadow keeps one NetworkInfo per type, so a second call with the same type replaces
		// the first; availability, detailed state and coarse state all follow connected, and the
		// subtype is 0.
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected, state));
	}

	/** The app started from the launcher, up to the podcast list it opens (in KR: fixed menu loaded, intro tapped). */
	public static PodCastList openList() throws Exception {
		return listScreen().get();
	}

	/** The same, in its controller (to pause, stop and resume the list). */
	public static ActivityController<PodCastList> listScreen() throws Exception {
		// launch() runs StartActivity through setup, and by then it may already have asked for the
		// list.
		StartActivity start = launch();
		Intent next = nextStarted();
		// No started intent means StartActivity is waiting for the user: wait for its dialog to
		// close, then tap the notification view, which is expected to start the list.
		if (next == null) {
			// getLatestDialog is null when no dialog was ever shown, so in that case the wait ends
			// at once.
			waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
			start.findViewById(R.id.notification).performClick();
			next = nextStarted();
		}
		// If nextStarted is still null here, screen(null) throws NullPointerException from
		// getComponent.
		return screen(next);
	}

	/** Opens the list, taps the row of that title and runs the screen it starts (Mp3List, VideoList, CartoonCastList). */
	public static <T extends Activity> T openPodcast(String title) throws Exception {
		// The explicit type argument lets the caller choose T; a wrong T surfaces as a
		// ClassCastException where the result is assigned, because the cast in screen is
		// unchecked.
		return AppHost.<T>podcastScreen(openList(), title).get();
	}

	/** Taps the row of that title in the list and runs the screen it starts, in its controller. */
	public static <T extends Activity> ActivityController<T> podcastScreen(PodCastList list, String title) throws Exception {
		ListView rows = list.findViewById(R.id.podcast_ListView);
		// Rows are matched by exact title equality, so the first matching row is tapped; every
		// item must be a PodCastInfoBean, or the cast fails.
		for (int i = 0; i < rows.getCount(); i++) {
			if (((PodCastInfoBean) rows.getItemAtPosition(i)).getTitle().equals(title)) {
				tapRow(rows, i);
				// The tap is expected to start the activity synchronously; the intent it recorded
				// is run at once.
				return screen(nextStarted());
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The podcast's episode list (Mp3List), its row in the list tapped, once it lists the episodes. */
	public static ActivityController<Mp3List> episodeScreen(PodCastList list, String title) throws Exception {
		ActivityController<Mp3List> screen = podcastScreen(list, title);
		ListView episodes = screen.get().findViewById(R.id.Mp3ListView);
		// The adapter may arrive after the episodes load off the main thread, so the wait checks
		// both that an adapter exists and that it has rows.
		waitUntil(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() > 0);
		return screen;
	}

	/** A podcast of the stand-in (its id in stubs/data/podcasts.tsv) in the user's list, as the info screen's add button stores it. */
	public static void subscribe(String id) throws Exception {
		// The path is relative to the working directory, which must be the project root. The split
		// limit of -1 keeps trailing empty columns, but a matching line still needs at least
		// eleven columns for p[10].
		for (String line : Files.readAllLines(Paths.get("stubs/data/podcasts.tsv"))) {
			String[] p = line.split("\t", -1);
			// Every line with that id is inserted, so a duplicate id in the file gives duplicate
			// rows, and an unknown id inserts nothing.
			if (p[0].equals(id)) {
				ContentValues row = new ContentValues();
				row.put("rsstitle", p[7]);
				row.put("rsssubtitle", p[8]);
				row.put("addr", "http://feeds.example/" + id + ".xml");
				row.put("typerss", "PC");
				row.put("column1", "y");
				row.put("column2", "http://img.example/podcast/" + id + ".png");
				// Integer.valueOf throws NumberFormatException when column 4 is not a whole
				// number.
				row.put("columns3", Integer.valueOf(p[4]));
				row.put("videotype", p[3]);
				// A "-" in column 10 means no donation page and is stored as the empty string.
				row.put("donation_url", p[10].equals("-") ? "" : p[10]);
				DbManager.withDB(app()).insert("RSSLIST", null, row);
			}
		}
	}

	/** A YouTube feed in the user's list as AddUTubeRssDialog stores it: type "2" a search word, "5" a channel. */
	public static void subscribeYouTube(String name, String type) throws Exception {
		// Form encoding in UTF-8: a name such as "cat videos" goes into the address as
		// "cat+videos".
		String enc = URLEncoder.encode(name, StandardCharsets.UTF_8.name());
		ContentValues row = new ContentValues();
		row.put("rsstitle", "YouTube:" + name);
		row.put("rsssubtitle", "                     ");
		// Any type other than "5" gets the search form of the address, so "2" and any unknown type
		// store the same address.
		row.put("addr", type.equals("5") ? "http://gdata.youtube.com/feeds/base/users/" + enc + "/uploads"
				: "http://gdata.youtube.com/feeds/base/videos/-/" + enc + "?orderby=published&alt=rss&client=ytapi-youtube-rss-redirect&v=2");
		row.put("typerss", "UT");
		row.put("videotype", type);
		DbManager.withDB(app()).insert("RSSLIST", null, row);
	}

	/** A feed put in the user's list by its address, of that typerss ("PC" podcast, "UT" YouTube); a null videotype is left unset. */
	public static void subscribeFeed(String title, String address, String typerss, String videotype) {
		ContentValues row = new ContentValues();
		row.put("rsstitle", title);
		row.put("addr", address);
		row.put("typerss", typerss);
		// Without this branch the column is left out of the insert, and the row gets whatever the
		// table gives an omitted column.
		if (videotype != null) {
			row.put("videotype", videotype);
		}
		DbManager.withDB(app()).insert("RSSLIST", null, row);
	}

	/** A finger held on the row until the list takes it as a long press, then lifted. */
	public static void longPress(ListView list, View row) {
		// The point is the row's centre in the list's coordinates. getTop is relative to the
		// parent, so the row must be a laid-out child of this list, and x assumes the row starts
		// at the list's left edge.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// Both events take their times from the uptime clock that elapse moves, so the time the
		// list sees between down and up is the elapsed device time.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Tap timeout plus long-press timeout is when the pending long-press check fires, and the
		// extra 100 ms moves past it: with timeouts of 100 and 500 ms the clock moves 700 ms.
		elapse(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Runs what the up event posted before the caller looks at the result.
		idle();
	}

	/** StartActivity, started as the phone's launcher starts it. */
	public static StartActivity launch() {
		// ACTION_MAIN with CATEGORY_LAUNCHER, in a new task, is the intent a home screen sends, so
		// StartActivity sees the same intent as on a real launch.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(app(), StartActivity.class.getName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// already showing.
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		// getNextStartedActivity removes the intent it returns, so each started activity is seen
		// once; calling it only to discard an intent drops that intent for every later caller.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Runs the activity the app started with this intent, as the system would. */
	public static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
		return AppHost.<T>screen(intent).get();
	}

	/** The same, in its controller (to pause, stop and resume the activity). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> screen(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component, so the intent must be explicit: an implicit
		// intent has a null component and throws NullPointerException, and an unknown class throws
		// ClassNotFoundException.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	// ---- the device's clock and process ----

	/** Runs the main looper's messages that are due, the clock standing still. */
	public static void idle() {
		// Only messages already due run; delayed ones stay queued until elapse moves the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets this much time pass on the device's clock (players, handlers, alarms). */
	public static void elapse(long ms) {
		// idleFor moves the clock on by ms and runs each message that falls due on the way, in
		// time order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the app's own threads and posted work run for a while. */
	public static void settle() throws Exception {
		// 40 rounds of 50 ms give the app's worker threads about two seconds of real time; the
		// queue is drained each round so their posted results run, while the device clock stays
		// put.
		for (int i = 0; i < 40; i++) {
			idle();
			Thread.sleep(50);
		}
	}

	/** Runs the main looper until the condition holds, while the app's own threads work; the clock stands still. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		await(condition, 0);
	}

	/** Like waitUntil, but the clock moves on 50 ms a round, so the app's delayed messages (handlers, Picasso's batches) arrive. */
	public static void waitMovingClock(Callable<Boolean> condition) throws Exception {
		await(condition, 50);
	}

	/** waitUntil's loop: the clock moves on by step (ms) a round. */
	private static void await(Callable<Boolean> condition, long step) throws Exception {
		// The deadline is 20 s of real time, not device time: with a 50 ms step and 50 ms sleeps
		// that is roughly 200 rounds, or about 10 s of device time, before the AssertionError.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			// The check comes after the queue is drained, so a condition that already holds
			// returns without sleeping; an exception from the condition propagates out.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			if (step > 0) {
				// elapse runs the messages that fall due in this step at once, so the next check
				// sees their effect.
				elapse(step);
			}
			// The real sleep gives the app's worker threads time, and their results reach the main
			// looper only as posted messages.
			Thread.sleep(50);
		}
	}

	/** The exit status of the app's process end (System.exit) during the action, or -1: the process goes, the test's JVM stays. */
	public static int exitStatus(Runnable action) {
		// A one-element array, because the anonymous class can capture only effectively final
		// locals and must write the code back.
		final int[] status = { -1 };
		SecurityManager before = System.getSecurityManager();
		// The manager allows everything except exit: the empty checkPermission overrides keep
		// every other check from throwing.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkPermission(Permission permission, Object context) {
			}

			@Override
			public void checkExit(int code) {
				// The code is recorded first, then the throw makes System.exit return through the
				// caller's stack instead of halting the JVM.
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		// Only SecurityException is caught, so an exit ends the action at that point, and an
		// action that never exits leaves -1. The finally puts back the earlier manager, which may
		// be null.
		try {
			action.run();
		} catch (SecurityException e) {
			// the process ended here
		} finally {
			System.setSecurityManager(before);
		}
		return status[0];
	}

	/** How many of the handler's messages wait in the main looper's queue. */
	public static int waiting(Handler handler) {
		int count = 0;
		// mMessages is the head of the queue's linked list and next links each message to the
		// following one; reading them by reflection counts pending messages, delayed ones
		// included, without running any.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			// The comparison is by identity, so messages of other handlers on the same looper are
			// not counted.
			if (m.getTarget() == handler) {
				count++;
			}
		}
		return count;
	}

	// ---- what the user sees and does ----

	/** The row's view at that position, as the list's adapter makes it. */
	public static View row(ListView list, int position) {
		// getView with a null convertView builds a new, detached view on each call; it is not the
		// view on screen, so changes to it never show (shownRow returns that one).
		return list.getAdapter().getView(position, null, list);
	}

	/** The row's view at that position as the list shows it, once the list has laid it out. */
	public static View shownRow(ListView list, int position) throws Exception {
		// Children are indexed from the first visible position: for position 12 with 10 first
		// visible, this is child 2, and the wait ends once there are 3 children. A position before
		// the first visible one gives a negative index, for which getChildAt returns null.
		waitUntil(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Whether the control shows whole on the screen: shown, and no part of it outside its window or cut off by a parent. */
	public static boolean wholeInWindow(View control) {
		Rect shown = new Rect();
		// getGlobalVisibleRect returns false when nothing of the view is visible, and it clips the
		// rectangle by every parent, so equal sizes mean nothing is cut off: a 100×40 button with
		// 10 px hidden gives 100×30 and false.
		return control.isShown() && control.getGlobalVisibleRect(shown) && shown.width() == control.getWidth()
				&& shown.height() == control.getHeight();
	}

	/** A tap on the list's row at that position. */
	public static void tapRow(ListView list, int position) {
		// The view comes from a fresh getView, and the position is also passed as the item id, so
		// listeners reading either get these values.
		list.performItemClick(row(list, position), position, position);
	}

	/** The text of the view of that id in the view. */
	public static String text(View in, int id) {
		// The cast throws ClassCastException when the id is not a TextView, and findViewById gives
		// null (then NullPointerException) when the id is absent.
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The text of the view of that id on the screen. */
	public static String text(Activity in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The text of the view of that id in the dialog. */
	public static String text(Dialog in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The resource id of the view's background drawable. */
	public static int background(View view) {
		// Only a drawable inflated from a resource records its id; a null background throws
		// NullPointerException.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The colour at the centre of the image's bitmap, or 0 while it shows none. */
	public static int centre(ImageView image) {
		// A null drawable fails instanceof too; 0 is also a fully transparent pixel, so 0 alone
		// cannot tell no bitmap from a transparent centre.
		if (!(image.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Integer halves: a 100×60 bitmap is sampled at pixel (50, 30).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The device's notification manager. */
	public static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The app's notification of that id, or null. */
	public static Notification notification(int id) {
		// The lookup is by id with no tag, and gives null for a notification never posted or
		// already cancelled.
		return shadowOf(notifications()).getNotification(id);
	}

	/** The notification's view as the status bar shows it. */
	public static View shown(Notification notification) {
		// apply inflates the RemoteViews into real views; the FrameLayout serves only as the
		// parent for layout parameters, and the returned view is not added to it.
		return notification.contentView.apply(app(), new FrameLayout(app()));
	}

	// ---- the app's data and the stand-in servers ----

	/** A setting in the app's PROPERTY table ("??" when missing), as the app reads it. */
	public static String property(String name) {
		// Goes through the app's own reader and database handle, so it sees exactly what the app
		// wrote.
		return CommonUtil.getInstance().propertyGetter(DbManager.withDB(app()), name);
	}

	/** A setting stored in the app's PROPERTY table, as the app stores it. */
	public static void setProperty(String name, String value) {
		CommonUtil.getInstance().setProperty(DbManager.withDB(app()), name, value);
	}

	/** The rows a query of the app's database gives, each its columns joined by "|". */
	public static List<String> rows(String sql, String... args) {
		List<String> rows = new ArrayList<String>();
		// try-with-resources closes the cursor even when getString or a caller's assertion throws.
		try (Cursor cursor = DbManager.withDB(app()).rawQuery(sql, args)) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// A NULL column gives a null string, which StringBuilder appends as "null":
					// the row (1, NULL) reads "1|null".
					row.append(i == 0 ? "" : "|").append(cursor.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** The first column of the first row a query of the app's database gives, or null when it gives none. */
	public static String value(String sql, String... args) {
		try (Cursor cursor = DbManager.withDB(app()).rawQuery(sql, args)) {
			// Only the first row is read; an empty result and a NULL first column both give null
			// and can't be told apart.
			return cursor.moveToNext() ? cursor.getString(0) : null;
		}
	}

	/** What a stand-in server answers to a form posted to that address, as a phone posts it. */
	public static String post(String address, String form) throws Exception {
		// setDoOutput makes the request a POST; the form is sent byte for byte, so the caller must
		// encode it already.
		HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws IOException on an HTTP error status, so a failing stub shows up as
		// an exception rather than an error body.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}

package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.lib.base.view.coverflow.FancyCoverFlow;
import paid.com.didueattherat.service.RadioListDownloadService;
import paid.com.didueattherat.service.RadioService;
import paid.com.didueattherat.util.CommonUtil;

@RunWith(AppTestRunner.class)
public class RadioTest {

	/** The services the system runs for the app, by class name, with the last start id each got. */
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	private final Map<String, Integer> startIds = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
		// RadioService keeps a database handle of its own; a new process opens it again.
		for (String name : new String[] { "proDB", "db" }) {
			Field f = RadioService.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		RadioService.mPlayer = null;
		RadioListDownloadService.isBringPodNameRunning = false;
		AppHost.servers();
		AppHost.mediaPlayer();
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
	 * (a service's n-th start gets start id n), ends the services that stopped themselves, and lists
	 * the running ones for ActivityManager.getRunningServices. Other services are left alone.
	 */
	private void services() throws Exception {
		ShadowApplication app = shadowOf(AppHost.app());
		for (Intent stop; (stop = app.getNextStoppedService()) != null;) {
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
			info.service = new android.content.ComponentName(AppHost.app(), name);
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

	/** The list, its drawer's radio entry tapped; the list download it starts has run to its end. */
	private PodCastList openRadio() throws Exception {
		PodCastList list = AppHost.openList();
		list.findViewById(R.id.navigation_btn).performClick();
		list.findViewById(R.id.ll_navi_radio).performClick();
		services();
		AppHost.waitUntil(() -> {
			services();
			return !running.containsKey(RadioListDownloadService.class.getName());
		});
		return list;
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

	@Test
	public void radioEntryFillsTheWeeklyListFromTheChartsOfTheListCountry() throws Exception {
		PodCastList list = openRadio();
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_ratdion_frames).getVisibility());
		assertEquals(List.of("Curious Science Hour", "Byte Sized Tech", "Weekend Sports Talk"), radioList("1"));
		assertEquals(List.of("Curious Science Hour"), radioList("13"));
		assertEquals(List.of("Weekend Sports Talk"), radioList("15"));
		assertEquals(List.of("Byte Sized Tech"), radioList("17"));
		boolean progress = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress |= d instanceof UProgressDialog;
			assertFalse(d.isShowing());
		}
		assertTrue(progress);
	}

	/**
	 * The user drags the cover flow by that many items to the left, slowly enough that it does not
	 * fling, and lets go with the new item centred (a fling or a snap animates with View.post, which
	 * a paused looper never lets finish).
	 */
	private static void swipe(FancyCoverFlow flow, int items) {
		int step = flow.getChildAt(1).getLeft() - flow.getChildAt(0).getLeft();
		int y = flow.getHeight() / 2;
		int x = flow.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= items; i++) {
			flow.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
		}
		x -= items * step;
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + items * 50 + 500, MotionEvent.ACTION_MOVE, x, y, 0));
		System.out.println("BEFOREUP sel " + flow.getSelectedItemPosition() + " left " + flow.getSelectedView().getLeft());
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + items * 50 + 500, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void explore() throws Exception {
		PodCastList list = openRadio();
		FancyCoverFlow flow = list.findViewById(R.id.fancyCoverFlow);
		System.out.println("SEL " + flow.getSelectedItemPosition() + " cat " + CommonUtil.getInstance().getProperty(DbManager.withDB(AppHost.app()), "categoryType"));
		swipe(flow, 13);
		System.out.println("SEL " + flow.getSelectedItemPosition() + " cat " + CommonUtil.getInstance().getProperty(DbManager.withDB(AppHost.app()), "categoryType"));
		swipe(flow, 2);
		System.out.println("SEL " + flow.getSelectedItemPosition() + " cat " + CommonUtil.getInstance().getProperty(DbManager.withDB(AppHost.app()), "categoryType"));
	}
}

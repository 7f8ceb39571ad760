/*
 * Gives the app's services a working lifecycle in Robolectric tests, which on its own only records
 * the start, stop and bind requests the app makes. Static maps hold, by class name, the running
 * ServiceController, the last start id, the stops the app asked for, the bindings already counted
 * and the services made bindable. run() empties Robolectric's queues of stops, bindings and starts
 * and turns them into create, startCommand and destroy calls on the controllers, then refreshes
 * what ActivityManager lists. This state outlives a single test until reset() clears it, and
 * bindable() must be called before the app binds.
 */
package paid.com.didueattherat;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import paid.com.didueattherat.service.MusicService;

/**
 * The system's part for the app's services, which Robolectric only records: one running instance
 * per service class, created when the app starts it, each start handed on with that instance's next
 * start id, destroyed when the app stops it or it stops itself; a binding reaches the running
 * instance; ActivityManager lists the running ones. A test class that runs services calls reset()
 * in its @After.
 */
final class Services {
	/** The running instances by class name, with the start id each got last, and the stops the app asked for. */
	private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
	/**
	 * Reset to 0 when an instance is created and raised before each startCommand, so the first
	 * start of every new instance gets id 1.
	 */
	private static final Map<String, Integer> startIds = new HashMap<>();
	/**
	 * May hold a name more than once; it is only ever searched with contains.
	 */
	private static final List<String> askedToStop = new ArrayList<>();
	/** The bindings counted so far, and the services whose bindings reach their running instance. */
	private static final Set<ServiceConnection> seen = Collections.newSetFromMap(new IdentityHashMap<ServiceConnection, Boolean>());
	private static final Set<String> bindable = new HashSet<>();

	private Services() {
	}

	/** Bindings to this service reach its running instance; call before the app binds. */
	static void bindable(final Class<? extends Service> type) {
		// The same explicit intent registers the binding and is later handed to onBind on every
		// call.
		final Intent intent = new Intent(AppHost.app(), type);
		bindable.add(type.getName());
		// The Binder forwards each call to whichever instance is running when the call arrives, so
		// a binding made before the service starts still reaches it; with none running it throws
		// DeadObjectException.
		shadowOf(AppHost.app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				Service service = get(type);
				if (service == null) {
					throw new DeadObjectException();
				}
				return service.onBind(intent).transact(code, data, reply, flags);
			}
		});
	}

	/** The running instance of this service, or null. */
	@SuppressWarnings("unchecked")
	static <T extends Service> T get(Class<T> type) {
		ServiceController<? extends Service> c = running.get(type.getName());
		// The unchecked cast holds because the map is keyed by the class's own name.
		return c == null ? null : (T) c.get();
	}

	/** Bindings the app made since the last run. */
	static int newBindings() {
		// Only reads seen; run() is what marks connections as counted, so calling this repeatedly
		// returns the same number.
		int count = 0;
		for (ServiceConnection connection : shadowOf(AppHost.app()).getBoundServiceConnections()) {
			if (!seen.contains(connection)) {
				count++;
			}
		}
		return count;
	}

	/** Whether the app asked the system to stop this service (any service, run here or not) since the last reset. */
	static boolean askedToStop(Class<? extends Service> type) {
		return askedToStop.contains(type.getName());
	}

	/** Does what the app asked of the system so far: stops, then starts of these types (less one per new binding: Robolectric lists binds as starts), then ends self-stopped ones; returns the last type's instance or null. */
	@SafeVarargs
	static <T extends Service> T run(Class<? extends T>... types) {
		// Lets queued main-looper work run first, so the starts and stops it makes are recorded
		// before the queues are emptied.
		AppHost.idle();
		Set<String> names = new HashSet<>();
		for (Class<? extends Service> type : types) {
			names.add(type.getName());
		}
		ShadowApplication app = shadowOf(AppHost.app());
		// Stops are handled before starts, so a service stopped and started in the same round ends
		// with a new instance whose first start id is 1.
		for (Intent stop; (stop = app.getNextStoppedService()) != null;) {
			askedToStop.add(stop.getComponent().getClassName());
			destroy(stop.getComponent().getClassName());
		}
		// Destroys instances that called stopSelf since the last run, before any new start can
		// reach them.
		stopped();
		int binds = 0;
		for (ServiceConnection connection : app.getBoundServiceConnections()) {
			if (seen.add(connection)) {
				binds++;
			}
		}
		List<Intent> starts = new ArrayList<>();
		for (Intent start; (start = app.getNextStartedService()) != null;) {
			starts.add(start);
		}
		// Goes from the newest start backwards and drops one bindable start for each new binding.
		// Example: two MusicService starts and one new binding leave only the first start. Starts
		// of types that are not bindable are never dropped.
		for (int i = starts.size() - 1; i >= 0 && binds > 0; i--) {
			if (bindable.contains(starts.get(i).getComponent().getClassName())) {
				starts.remove(i);
				binds--;
			}
		}
		for (Intent start : starts) {
			String name = start.getComponent().getClassName();
			// Starts of types not named in the call have already been taken off the queue and are
			// discarded.
			if (names.contains(name)) {
				ServiceController<? extends Service> c = running.get(name);
				if (c == null) {
					c = Robolectric.buildService(serviceClass(name), start);
					Service service = c.get();
					// The base context is replaced before create(), so onCreate already runs on
					// ServiceContext.
					ReflectionHelpers.setField(ContextWrapper.class, service, "mBase", new ServiceContext(service));
					c.create();
					running.put(name, c);
					startIds.put(name, 0);
				}
				// A second start of a running instance gets id 2, a third gets id 3, and so on.
				startIds.put(name, startIds.get(name) + 1);
				c.withIntent(start).startCommand(0, startIds.get(name));
			}
		}
		// Repeated so that a service that stopped itself inside onStartCommand is destroyed in
		// this same run.
		stopped();
		listRunning();
		// Lets work that onCreate or onStartCommand posted run before the result is returned.
		AppHost.idle();
		@SuppressWarnings("unchecked")
		T last = (T) get(types[types.length - 1]);
		return last;
	}

	/** Waits for the app's start of and binding to MusicService, then runs the service up to playing. */
	static void startPlayer() throws Exception {
		// peekNextStartedService leaves the start in the queue, so run() still finds it.
		AppHost.waitUntil(() -> shadowOf(AppHost.app()).peekNextStartedService() != null && newBindings() > 0);
		run(MusicService.class);
		AppHost.elapse(10);
		// The service's own thread seeks to the saved position just after start: wait for that too.
		AppHost.waitUntil(() -> MusicService.mPlayer != null && MusicService.mPlayer.isPlaying()
				&& MusicService.mPlayer.getCurrentPosition() > 0);
		AppHost.idle();
	}

	/** Destroys the services that stopped themselves. */
	static void stopped() {
		// Copies the keys because destroy removes entries from running.
		for (String name : new ArrayList<>(running.keySet())) {
			if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
				destroy(name);
			}
		}
	}

	/** Destroys the running instance of that class, if any. */
	private static void destroy(String name) {
		ServiceController<? extends Service> c = running.remove(name);
		if (c != null) {
			c.destroy();
		}
		// Called even when nothing was removed, so the listed services always match running.
		listRunning();
	}

	/** What ActivityManager.getRunningServices lists (U.isServiceAlive): the running instances. */
	private static void listRunning() {
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
		// The list follows the LinkedHashMap's order, which is the order the services were
		// created.
		for (String name : running.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(AppHost.app(), name);
			infos.add(info);
		}
		shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
	}

	/** Ends every running service, as the system does when the app's process ends. */
	static void endAll() {
		for (String name : new ArrayList<>(running.keySet())) {
			destroy(name);
		}
	}

	/** After a test: no service left running, no binding, stop or bindable service remembered. */
	static void reset() {
		// endAll empties running, so only the bookkeeping is left to clear.
		endAll();
		startIds.clear();
		askedToStop.clear();
		seen.clear();
		bindable.clear();
	}

	/** A service's own context as a device gives it (Robolectric gives the application's): its views' android:onClick finds the service's method. */
	static final class ServiceContext extends ContextWrapper {
		private final LayoutInflater inflater;

		ServiceContext(Service service) {
			// Everything except the layout inflater goes to the service's own base context.
			super(service.getBaseContext());
			// Cloned with the service as its context, so the views it inflates carry the service
			// as their context.
			inflater = LayoutInflater.from(service.getBaseContext()).cloneInContext(service);
		}

		@Override
		public Object getSystemService(String name) {
			return LAYOUT_INFLATER_SERVICE.equals(name) ? inflater : super.getSystemService(name);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(String name) {
		try {
			// The name comes from an intent's component; an unknown class becomes an
			// IllegalStateException.
			return (Class<? extends Service>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Keeps a service running by pairing START_STICKY with a restart alarm. On destroy it schedules
 * repeating broadcasts to the receiver class a subclass names, and on create it cancels them.
 * Subclasses supply startService and endService, which run on create, on destroy, and around every
 * start after the first. Returning null from getServiceRestartReceiver turns the alarm off.
 */
package paid.com.didueattherat.lib.base.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import paid.com.didueattherat.lib.base.util.Log;

public abstract class PServiceAlive extends PService {

	public Class<?> mServiceRestartReceiver;

	@Override
	public void onCreate() {
		// startService runs before the receiver class is read and before super.onCreate.
		startService();
		Log.i("Mcu Project", "PServiceAlive onCreate");
		mServiceRestartReceiver = getServiceRestartReceiver();
		if (mServiceRestartReceiver != null) {
			unregisterRestartAlarm();
			Log.i("Mcu Project", "PServiceAlive unregisterRestartAlarm");
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start request after the first restarts the work with endService and then startService;
		// the first start relies on onCreate.
		if (startId > 1) {
			endService();
			startService();
		}

		// START_STICKY: Android recreates the service after killing it.
		return START_STICKY;

	}

	abstract public Class<?> getServiceRestartReceiver();

	abstract public void startService();

	abstract public void endService();

	@Override
	public void onDestroy() {
		endService();
		Log.i("Mcu Project", "PServiceAlive onDestroy");
		if (mServiceRestartReceiver != null) {
			registerRestartAlarm();
			Log.i("Mcu Project", "PServiceAlive registerRestartAlarm");
		}
		super.onDestroy();
	}

	private void registerRestartAlarm() {
		Intent intent = new Intent(this, mServiceRestartReceiver);
		intent.setAction(PServiceRestartReceiver.ACTION);
		// The cancel in unregisterRestartAlarm finds this alarm only because it builds a matching
		// intent with the same class, action and request code 0.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += 1000 * 10; // 10초후에 알람이벤트 발생
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The alarm first fires 10 s after destroy and then repeats every 600,000 ms (10 minutes)
		// until onCreate cancels it.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
				10 * 1000 * 60, sender);
	}

	private void unregisterRestartAlarm() {
		Intent intent = new Intent(this, mServiceRestartReceiver);
		intent.setAction(PServiceRestartReceiver.ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}
}

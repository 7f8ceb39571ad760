/*
 * Restarts a service from its repeating alarm. onReceive handles only ACTION broadcasts and asks
 * the subclass, through pOnReceiveIsOn, whether the service should run. On a false answer it
 * rebuilds the alarm's PendingIntent and cancels it with AlarmManager.
 */
package paid.com.didueattherat.lib.base.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the restart alarm that PServiceAlive sets when its service is destroyed. The subclass
 * restarts its service in pOnReceiveIsOn. When it answers false, the repeating alarm is cancelled,
 * since no restarted service will cancel it.
 */
public abstract class PServiceRestartReceiver extends BroadcastReceiver {

	public static final String ACTION = "paid.com.didueattherat.lib.base.service.ACTION_RESTART_SERVICE";

	public PServiceRestartReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION.equals(intent.getAction())) {
			if (!pOnReceiveIsOn(context)) {
				// Same receiver, action and request code as PServiceAlive's alarm.
				Intent alarmIntent = new Intent(context, getClass());
				alarmIntent.setAction(ACTION);
				// AlarmManager.cancel matches by Intent.filterEquals, so extras play no part; only
				// the receiver class, the action and request code 0 have to agree with the alarm
				// that was set.
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				am.cancel(sender);
			}
		}
	}

	abstract public boolean pOnReceiveIsOn(Context context);
}

/*
 * Tells whether a service is running by scanning every running service that ActivityManager
 * reports, with Integer.MAX_VALUE as the count so the list is not cut short, and comparing each
 * fully qualified class name exactly.
 */
package paid.com.didueattherat.lib.base.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

public class U {

	/** True when a service of the given class name is running. */
	public static boolean isServiceAlive(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}

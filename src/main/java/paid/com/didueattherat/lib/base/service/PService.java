/*
 * Base service that cannot be bound and offers wrappers for starting and stopping listeners,
 * observers, PIntent actions and broadcast receivers. The stop-side wrappers swallow the
 * exceptions they catch (pUnregisterReceiver catches only IllegalArgumentException), so teardown
 * can call them without guards. Of the start-side wrappers, only pStartObserver checks for null.
 */
package paid.com.didueattherat.lib.base.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public abstract class PService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void pEndListener(PListener pListener) {
		if (pListener != null) {
			try {
				pListener.endListener();
			} catch (Exception e) {

			}
		}
	}

	public void pStartListener(PListener pListener) {
		pListener.startListener();
	}

	public void pEndObserver(PObserver pObserver) {
		if (pObserver != null) {
			try {
				pObserver.stopObserver();
			} catch (Exception e) {

			}
		}
	}

	public void pStartObserver(PObserver pObserver) {
		if (pObserver != null)
			pObserver.startObserver();
	}

	public void pEndAction(PIntent pIntent, int intendId) {
		if (pIntent != null) {
			try {
				pIntent.cancelAction(intendId);
			} catch (Exception e) {

			}
		}
	}

	public void pRegisterReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		registerReceiver(receiver, filter);
	}

	public void pUnregisterReceiver(BroadcastReceiver receiver) {
		// Android throws IllegalArgumentException for a receiver that isn't registered, so a
		// second unregister is harmless.
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {

		}
	}

	public void pStartAction(PIntent pIntent, int intendId) {
		pIntent.startAction(intendId);
	}
	
	public void pStopSelf(){
		stopSelf();
	}
	
}

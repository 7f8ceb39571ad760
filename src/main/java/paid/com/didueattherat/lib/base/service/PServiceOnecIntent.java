/*
 * IntentService base that runs subclass setup in onCreate and again on repeat starts. It passes
 * each queued intent to abHandleIntent on the IntentService worker thread.
 */
package paid.com.didueattherat.lib.base.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class PServiceOnecIntent extends IntentService {

	public Context pCon;

	public PServiceOnecIntent(String name) {
		super(name);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		abHandleIntent(intent);
	}
	@Override
	public void onCreate() {
		pCon = abReturnThis();
		// abStartService runs before super.onCreate, which is where IntentService creates its
		// worker thread.
		abStartService();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (startId > 1) {
			abCloseService();
			abStartService();
		} 
		// IntentService's own onStartCommand queues the intent for onHandleIntent;
		// START_STICKY replaces its return value.
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}
	public void asCloseSelf(){
		stopSelf();
		
	}
	@Override
	public void onDestroy() {
		// IntentService stops itself once its queue drains, so this close also runs after the last
		// intent is handled.
		abCloseService();
		super.onDestroy();
		
	}

	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	abstract public void abCloseService();

	abstract public void abStartService();

	abstract public Context abReturnThis();
	abstract public void abHandleIntent(Intent  intent);
	
	abstract public Class<?> abClass_ReServiceReceiver();
	
}

/*
 * Non-sticky started-service base that hands each start intent to abStartService, closes the
 * previous run first on repeat starts, and calls abCloseService on destroy.
 */
package paid.com.didueattherat.lib.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

//한번 시작해야되는 서비스
public abstract class PServiceOnce extends Service {

	public Context pCon;

	@Override
	public void onCreate() {
		// pCon is set before super.onCreate so subclasses can use it from the first
		// abStartService.
		pCon = abReturnThis();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (startId > 1) {
			abCloseService();
			abStartService(intent);
		} else
			abStartService(intent);
		// With START_NOT_STICKY, Android does not recreate the service after killing it until
		// something starts it again.
		return START_NOT_STICKY;
	}
	public void forCloseSelf(){
		stopSelf();
		
	}
	@Override
	public void onDestroy() {
		abCloseService();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	abstract public void abCloseService();

	abstract public void abStartService(Intent intent);

	abstract public Context abReturnThis();
}

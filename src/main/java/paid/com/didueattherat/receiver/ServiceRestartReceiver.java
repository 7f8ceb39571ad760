package paid.com.didueattherat.receiver;

import android.content.Context;
import android.content.Intent;

import paid.com.didueattherat.lib.base.service.PServiceRestartReceiver;
import paid.com.didueattherat.service.NewNotifyObserverService;
import paid.com.didueattherat.util.CommonUtil;

public class ServiceRestartReceiver extends PServiceRestartReceiver {
	
	public ServiceRestartReceiver() {
	}

	/**
	 * Starts NewNotifyObserverService while the prechecker property is "yes". Otherwise it returns
	 * false, and the base receiver cancels the restart alarm.
	 */
	@Override
	public boolean pOnReceiveIsOn(Context context) {
		if (!CommonUtil.getInstance().propertyGetter(context, "prechecker").equals("yes")) {
			return false;
		}
		Intent serviceIntent = new Intent(context,
				NewNotifyObserverService.class);
		context.startService(serviceIntent);

		return true;
	}

}

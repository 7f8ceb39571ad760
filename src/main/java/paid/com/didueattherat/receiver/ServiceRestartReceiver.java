package paid.com.didueattherat.receiver;

import android.content.Context;
import android.content.Intent;

import paid.com.didueattherat.lib.base.service.PServiceRestartReceiver;
import paid.com.didueattherat.service.NewNotifyObserverService;

public class ServiceRestartReceiver extends PServiceRestartReceiver {
	
	public ServiceRestartReceiver() {
	}

	/**
	 * Starts NewNotifyObserverService every time the base receiver calls this, and always returns
	 * true.
	 */
	@Override
	public boolean pOnReceiveIsOn(Context context) {
		Intent nadWindowIntent = new Intent(context,
				NewNotifyObserverService.class);
		context.startService(nadWindowIntent);

		return true;
	}

}

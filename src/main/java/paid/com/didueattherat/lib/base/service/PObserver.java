/*
 * Content observer base that keeps a context and leaves registration to subclasses through
 * startObserver and stopObserver, which PService calls.
 */
package paid.com.didueattherat.lib.base.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public abstract class PObserver extends ContentObserver {

	public Context pContext;
	
	public PObserver(Context context, Handler handler) {
		super(handler);
		pContext = context;
	}

	abstract public void startObserver();
	
	abstract public void stopObserver();
}

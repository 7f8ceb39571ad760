package paid.com.didueattherat.lib.base.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Subclasses wrap an Intent aimed at class1. They decide how startAction and cancelAction use the
 * given id.
 */
public abstract class PIntent {

	public Context pContext;
	public PendingIntent pPendingIntent;
	public Intent pIntent;

	public PIntent(Context context, Class<?> class1) {
		pContext = context;
		pIntent = new Intent(context, class1);
	}

	public Intent getIntent() {
		return pIntent;
	}

	abstract public void startAction(int intendId);

	abstract public void cancelAction(int intendId);

}

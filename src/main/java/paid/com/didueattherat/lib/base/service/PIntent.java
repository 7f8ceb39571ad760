package paid.com.didueattherat.lib.base.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Subclasses wrap an Intent aimed at targetClass. They decide how startAction and cancelAction use the
 * given id.
 */
public abstract class PIntent {

	public Context pContext;
	public PendingIntent pPendingIntent;
	public Intent pIntent;

	public PIntent(Context context, Class<?> targetClass) {
		pContext = context;
		pIntent = new Intent(context, targetClass);
	}

	public Intent getIntent() {
		return pIntent;
	}

	abstract public void startAction(int intendId);

	abstract public void cancelAction(int intendId);

}

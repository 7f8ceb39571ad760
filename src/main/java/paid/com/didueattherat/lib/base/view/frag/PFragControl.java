/*
 * Lifecycle helper: pOnResume calls the fragment's pOnResume first, then both hooks run the
 * subclass's abCallback and return the fragment passed in.
 */
package paid.com.didueattherat.lib.base.view.frag;

import android.content.Context;

public abstract class PFragControl {

	public Context pCon;
	public PFragment pPFragment;

	public PFragControl(Context mCon) {
		pCon = mCon;
	}

	public PFragment pOnCreate(PFragment fragment) {
		abCallback();
		return fragment;
	}

	public PFragment pOnResume(PFragment fragment) {
		fragment.pOnResume();
		abCallback();
		return fragment;
	}

	public abstract void abCallback();

}

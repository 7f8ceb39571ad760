/*
 * Builds its view through abCreateView after pCon is set from getActivity, and asks
 * abResume_isRefresh at each onResume and each pOnResume. Only pOnResume acts on the answer. When
 * a view exists and the answer is true, it detaches and reattaches the fragment in one
 * transaction, which destroys the view and runs onCreateView, and so abCreateView, again.
 */
package paid.com.didueattherat.lib.base.view.frag;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the fragments built by the PFragControl subclasses. pCon is the hosting activity, set
 * before abCreateView runs.
 */
public abstract class PFragment extends Fragment {

	public Context pCon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pCon = getActivity();
		return abCreateView(inflater, container);
	}

	/**
	 * The view was just built, so the answer is not used here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		abResume_isRefresh();
	}

	/**
	 * Called by PFragControl when it reuses this fragment. Without a view there is nothing to
	 * refresh; onResume runs abResume_isRefresh once the view is built. A true answer rebuilds
	 * the view through abCreateView.
	 */
	public void pOnResume() {
		if (getView() != null && abResume_isRefresh()) {
			// commit is asynchronous, so the rebuilt view exists only after the fragment manager
			// runs the transaction.
			getFragmentManager().beginTransaction().detach(this).attach(this).commit();
		}
	}

	public abstract View abCreateView(LayoutInflater inflater, ViewGroup container);

	public abstract boolean abResume_isRefresh();
}

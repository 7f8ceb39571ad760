/*
 * Connects a ranking-menu fragment to a caller: it builds or rebinds RpRankingTopFrag with the
 * menu list and an event listener, and relays each menu selection to the ControlCallback given at
 * construction. forFragCreate or forFragResume must run before setMenuSelect, because frag is only
 * assigned there.
 */
package paid.com.didueattherat.rpranking.topmenufrag;

import android.content.Context;

import java.util.ArrayList;

import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.lib.base.view.frag.PFragControl;
import paid.com.didueattherat.lib.base.view.frag.PFragment;

public class RpRankingTopControl extends PFragControl {
	private RpRankingTopFrag frag;
	private ArrayList<RankingMenuBean> beans = new ArrayList<RankingMenuBean>();
	private ControlCallback mCallback;

	public RpRankingTopControl(Context con, ArrayList<RankingMenuBean> beans,
			ControlCallback mCallback) {
		super(con);

		this.beans = beans;
		this.mCallback = mCallback;
	}

	@Override
	public void abCallback() {
		
	}

	public PFragment forFragCreate() {
		reData();

		frag = RpRankingTopFrag.with(beans, event);
		return pOnCreate(frag);
	}

	/**
	 * On resume the existing fragment is reused with the same list and listener rebound; the first
	 * call falls back to a full create.
	 */
	public PFragment forFragResume() {
		if (frag == null) {
			return forFragCreate();
		} else {
			reData();

			return pOnResume(frag.withView(beans, event));
		}

	}

	private void reData() {

	}

	private RpRankingTopFrag.RPevent event = new RpRankingTopFrag.RPevent() {

		@Override
		public void selected(RankingMenuBean bean) {
			mCallback.selected(bean);
		}

	};

	public void setMenuSelect(RankingMenuBean bean) {
		frag.setMenuSelect(bean);
	}
	public interface ControlCallback {
        void selected(RankingMenuBean bean);
    }
}

/*
 * Builds or reuses one ItunesRankingPageFrag over the ranking menu list and passes its
 * page-selected and animation-ended events on to the owner's ControlCallback through the event
 * field. forFragCreate always makes a new page fragment, while forFragResume falls back to it when
 * none exists and otherwise rebinds the current list and listener to the existing one. setPage
 * uses frag directly, so it needs a create or resume call first.
 */
package paid.com.didueattherat.itunesranking.listfrag;

import android.content.Context;

import java.util.ArrayList;

import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.lib.base.view.frag.PFragControl;
import paid.com.didueattherat.lib.base.view.frag.PFragment;

public class ItunesRankingListControl extends PFragControl {

	private ItunesRankingPageFrag frag;

	private ControlCallback mControlCallback;

	private ArrayList<RankingMenuBean> beans;
	
	public ItunesRankingListControl(Context context, ArrayList<RankingMenuBean> beans, ControlCallback mControlCallback) {
		super(context);
		this.mControlCallback = mControlCallback;
		this.beans = beans;
	}

	@Override
	public void abCallback() {
		
	}

	public PFragment forFragCreate() {
		reData();
		frag = ItunesRankingPageFrag.with(beans, event);
		return pOnCreate(frag);
	}

	public PFragment forFragResume() {
		if(frag == null) {
			return forFragCreate();
		} else {
			reData();
			return pOnResume(frag.withView(beans, event));
		}
		
	}
	
	private void reData() {
		
	}

	/**
	 * Made once per control and handed to every page fragment it builds or rebinds, so events
	 * always reach the callback given to the constructor.
	 */
	private ItunesRankingPageFrag.Fevent event = new ItunesRankingPageFrag.Fevent() {
		@Override
		public void selectedPage(RankingMenuBean bean) {
			mControlCallback.selectedPage(bean);
		}

		@Override
		public void endAnimation() {
			mControlCallback.endAnimation();
		}
	};
	
	public void setPage(RankingMenuBean bean) {
		frag.setPage(bean);
	}
	
	public interface ControlCallback {
		void selectedPage(RankingMenuBean bean);
		void endAnimation();
	}


}

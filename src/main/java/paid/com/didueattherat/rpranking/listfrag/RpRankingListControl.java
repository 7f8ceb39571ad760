/*
 * Wraps RpRankingPageFrag for the fragment-control base class. It creates the page fragment with
 * the menu beans, or re-attaches it on resume, and relays the fragment's selectedPage and
 * endAnimation events to the ControlCallback given to the constructor.
 */
package paid.com.didueattherat.rpranking.listfrag;

import android.content.Context;

import java.util.ArrayList;

import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.lib.base.view.frag.PFragControl;
import paid.com.didueattherat.lib.base.view.frag.PFragment;

public class RpRankingListControl extends PFragControl{

	private ArrayList<RankingMenuBean> beans;
	private RpRankingPageFrag frag;
	private ControlCallback mControlCallback;

	/**
	 * Passes events straight through; mControlCallback must be non-null, because it is called
	 * without a check.
	 */
	private RpRankingPageFrag.Fevent event=new RpRankingPageFrag.Fevent() {
		@Override
		public void selectedPage(RankingMenuBean bean) {
			mControlCallback.selectedPage(bean);			
		}
		
		@Override
		public void endAnimation() {
			mControlCallback.endAnimation();
		}
	};

	public RpRankingListControl(Context context,ArrayList<RankingMenuBean> beans,ControlCallback mControlCallback) {
		super(context);
		this.mControlCallback = mControlCallback;
		this.beans = beans;
	}

	public interface ControlCallback {
		void selectedPage(RankingMenuBean bean);

		void endAnimation();
	}

	public PFragment forFragCreate() {
		reData();
		frag=RpRankingPageFrag.with(beans, event);
		return pOnCreate(frag);
	}

	/**
	 * The first call creates the fragment; later calls reuse it through withView.
	 */
	public PFragment forFragResume() {
		if(frag==null){
			return forFragCreate();
		}else{
			reData();
			return pOnResume(frag.withView(beans, event));
		}		
	}
	
	@Override
	public void abCallback() {
	}
	
	private void reData() {
		
	}
	
	/**
	 * Dereferences frag, so forFragCreate or forFragResume must have run first.
	 */
	public void setPage(RankingMenuBean bean) {
		frag.setPage(bean);
	}
}

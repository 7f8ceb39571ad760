/*
 * Wraps the top ranking menu fragment for its host: it builds or reuses an ItunesRankingTopFrag
 * over the menu beans and passes menu taps on through its ControlCallback. The host must call
 * forFragCreate or forFragResume before setMenuSelect, because only those two methods assign frag.
 */
package paid.com.didueattherat.itunesranking.topmenufrag;

import android.content.Context;

import java.util.ArrayList;

import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.lib.base.view.frag.PFragControl;
import paid.com.didueattherat.lib.base.view.frag.PFragment;

public class ItunesRankingTopControl extends PFragControl {

	private ArrayList<RankingMenuBean> beans = new ArrayList<RankingMenuBean>();
	private ItunesRankingTopFrag frag;

	public ItunesRankingTopControl(Context context, ArrayList<RankingMenuBean> beans, ControlCallback mCallback) {
		super(context);
		this.beans = beans;
		this.mCallback = mCallback;
	}




	@Override
	public void abCallback() {

	}

	public interface ControlCallback{
		void selected(RankingMenuBean bean);
	}
	private ControlCallback mCallback;

	/**
	 * Adapter handed to the fragment, so that a tapped menu reaches the callback given in the
	 * constructor.
	 */
	private ItunesRankingTopFrag.Fevent event = new ItunesRankingTopFrag.Fevent() {

		@Override
		public void selected(RankingMenuBean bean) {
			mCallback.selected(bean);
		}
	};

	public PFragment forFragCreate() {
		reData();
		frag = ItunesRankingTopFrag.with(beans, event);
		return pOnCreate(frag);
	}
	/**
	 * Reuses the existing fragment by binding the current beans and adapter to it again, and falls
	 * back to forFragCreate the first time, while frag is still null.
	 */
	public PFragment forFragResume() {
		if (frag == null) {
			return forFragCreate();
		}
		else {
			reData();
			frag = frag.withView(beans, event);
			return pOnResume(frag);
		}
	}



	private void reData() {

	}

	public void setMenuSelect(RankingMenuBean bean) {
		frag.setMenuSelect(bean);
	}
}

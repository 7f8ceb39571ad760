/*
 * Shows a strip of ranking menus inside a horizontal scroll view. abCreateView binds each bean to
 * an existing child layout through its menuLayoutId, highlights the first one, and on a tap
 * highlights that item and reports it through Fevent. setMenuSelect lets the owner select a menu
 * and scroll to it from outside. The highlight and scroll helpers both search the menus list
 * filled during view creation, matching each view id against the bean's menuLayoutId.
 */
package paid.com.didueattherat.itunesranking.topmenufrag;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.lib.base.view.frag.PFragment;
import paid.com.didueattherat.util.CommonUtil;

public class ItunesRankingTopFrag extends PFragment {
	private Fevent mFevent;
	private ArrayList<RankingMenuBean> beans;
	private HorizontalScrollView hsv;
	private ArrayList<LinearLayout> menus = new ArrayList<LinearLayout>();

	public static ItunesRankingTopFrag with(ArrayList<RankingMenuBean> beans, Fevent mFevent) {
		ItunesRankingTopFrag frag = new ItunesRankingTopFrag();
		frag.setBeans(beans);
		frag.setFevent(mFevent);
		return frag;
	}
	/**
	 * Binds new data and a new callback to an existing instance without recreating its views. The
	 * menu layouts already wired keep their listeners, which read mFevent at click time and so
	 * call the new callback.
	 */
	public ItunesRankingTopFrag withView(ArrayList<RankingMenuBean> beans, Fevent mFevent) {
		this.beans = beans;
		this.mFevent = mFevent;
		return this;
	}
	private void setBeans(ArrayList<RankingMenuBean> beans) {
		this.beans = beans;
	}
	@Override
	public View abCreateView(LayoutInflater inflater, ViewGroup container) {
		final View view = inflater.inflate(R.layout.itunes_ranking_top, container, false);
		hsv = (HorizontalScrollView)view.findViewById(R.id.hsv);
		// With no beans, the layout is returned with no listeners and menus stays empty, which
		// also keeps beans.get(0) below from running.
		if(beans == null || beans.size() <= 0) return view;
		for(final RankingMenuBean menu : beans){
			final LinearLayout menuLayout = (LinearLayout)view.findViewById(menu.menuLayoutId);
			menus.add(menuLayout);
			menuLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setBackgroundColor(menu);
					mFevent.selected(menu);
				}
			});
		}
		setBackgroundColor(beans.get(0));
		return view;
	}

	/**
	 *  Replaces the callback instance.
	 * @param newFevent
	 */
	public void setFevent(Fevent newFevent) {
		this.mFevent = newFevent;
	}

	public interface Fevent {
		void selected(RankingMenuBean bean);
	}

	@Override
	public boolean abResume_isRefresh() {

		return false;
	}
	public void setMenuSelect(RankingMenuBean bean) {
		setBackgroundColor(bean);
		autoScroll(bean);
	}
	private void setBackgroundColor(RankingMenuBean bean){
		for(LinearLayout menuLayout : menus){
			if(menuLayout.getId() == bean.menuLayoutId){
				menuLayout.setBackgroundColor( Color.rgb(0, 51, 102));
			}else{
				menuLayout.setBackgroundColor(Color.WHITE);
			}
		}
	}
	private void autoScroll(RankingMenuBean bean) {
		LinearLayout selectedLayout = null;
		for(LinearLayout menuLayout : menus){
			if(menuLayout.getId() == bean.menuLayoutId){
				selectedLayout = menuLayout;
			}
		}
		Rect scrollBounds = new Rect();
		hsv.getHitRect(scrollBounds);


		// scroll only when the selected menu is not visible
		if(!selectedLayout.getLocalVisibleRect(scrollBounds)){
			// Each menu is treated as 50 dp wide, so the target x is the bean's position times
			// that width; for example, at 100 px per menu, position 3 scrolls to x = 300.
			int menuWidth = (int) CommonUtil.getInstance().convertDpToPixel(50, pCon);
			hsv.smoothScrollTo(bean.position*menuWidth, 0);
		}

	}
}

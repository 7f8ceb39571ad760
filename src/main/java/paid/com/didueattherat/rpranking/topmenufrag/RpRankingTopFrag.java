/*
 * Fragment that shows a fixed row of ranking menus and keeps the selected one highlighted. Each
 * bean names a LinearLayout in the inflated layout. abCreateView wires a click handler on each of
 * these layouts. A click, or an outside setMenuSelect call, recolors every wired layout; a click
 * also reports its bean through RPevent.
 */
package paid.com.didueattherat.rpranking.topmenufrag;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.lib.base.view.frag.PFragment;

public class RpRankingTopFrag extends PFragment {
	private ArrayList<RankingMenuBean> beans;
	private ArrayList<LinearLayout> menus = new ArrayList<LinearLayout>();
	private RPevent mFevent;

	public static RpRankingTopFrag with(ArrayList<RankingMenuBean> beans,
			RPevent mFevent) {
		RpRankingTopFrag frag = new RpRankingTopFrag();
		frag.setBeans(beans);
		frag.setFevent(mFevent);

		return frag;
	}

	public RpRankingTopFrag withView(ArrayList<RankingMenuBean> beans,
			RPevent mFevent) {
		this.beans = beans;
		this.mFevent = mFevent;

		return this;
	}

	private void setBeans(ArrayList<RankingMenuBean> beans) {
		this.beans = beans;
	}

	@Override
	public View abCreateView(LayoutInflater inflater, ViewGroup container) {
		View root = inflater.inflate(R.layout.rp_ranking_top, container, false);

		// With a null or empty list the bare layout is returned, and no menu is wired or
		// highlighted.
		if (beans != null && 0 < beans.size()) {
			for (final RankingMenuBean menu : beans) {
				LinearLayout menuLayout = (LinearLayout) root
						.findViewById(menu.menuLayoutId);
				menus.add(menuLayout);
				menuLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setBackgroundColor(menu);
						mFevent.selected(menu);
					}
				});
			}

			// The first bean starts as the selected menu, before any click.
			setBackgroundColor(beans.get(0));

			return root;
		} else {

			return root;
		}
	}

	public void setFevent(RPevent mFevent) {
		this.mFevent = mFevent;
	}

	@Override
	public boolean abResume_isRefresh() {
		return false;
	}

	public void setMenuSelect(RankingMenuBean bean) {
		setBackgroundColor(bean);
	}

	private void setBackgroundColor(RankingMenuBean bean) {
		for (LinearLayout menuLayout : menus) {
			// Matching is by view id, so a bean's menuLayoutId must equal the id of a layout found
			// above; a bean with no matching layout leaves every menu white.
			if (menuLayout.getId() == bean.menuLayoutId) {
				menuLayout.setBackgroundColor(Color.rgb(0, 51, 102));
			} else {
				menuLayout.setBackgroundColor(Color.WHITE);
			}
		}
	}

	public interface RPevent {
		void selected(RankingMenuBean mBean);
	}
}

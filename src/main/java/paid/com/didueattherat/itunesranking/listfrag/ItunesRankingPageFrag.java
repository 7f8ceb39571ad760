/*
 * Hosts a ViewPager with one ItunesRankingListFrag per ranking menu and keeps the title label on
 * the current page's menu. Each page's parsed ranking is stored in resultHM under the menu's
 * position, so pages rebuilt on a later view creation reuse it instead of parsing again. Swipes
 * report the new menu through Fevent.selectedPage, while moves made by setPage raise
 * isMovedByButton so the next onPageSelected does not report back. endAnimation from any list page
 * is passed straight to Fevent.
 */
package paid.com.didueattherat.itunesranking.listfrag;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.lib.base.view.frag.PFragment;

public class ItunesRankingPageFrag extends PFragment {

	private RelativeLayout ll_empty;
	
	private Fevent mFevent;
	private ArrayList<RankingMenuBean> beans;

	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private ArrayList<ItunesRankingListFrag> frags;
	private TextView tv_position;
	/**
	 * True only between a setPage call that changes the page and the onPageSelected it causes.
	 */
	private boolean isMovedByButton = false;
	/**
	 * Synchronized because list pages write to it from their loader threads while the main thread
	 * reads it.
	 */
	private Map<Integer, List<UnRegesteredPodcastBean>> resultHM = Collections.synchronizedMap(new HashMap<Integer, List<UnRegesteredPodcastBean>>());
	
	/**
	 * Used for the first creation; withView rebinds an existing instance with fresh data and
	 * listener.
	 */
	public static ItunesRankingPageFrag with(ArrayList<RankingMenuBean> beans, Fevent mFevent) {
		ItunesRankingPageFrag frag = new ItunesRankingPageFrag();
		frag.setBeans(beans);
		frag.setFevent(mFevent);
		return frag;
	}
	
	public ItunesRankingPageFrag withView(ArrayList<RankingMenuBean> beans, Fevent mFevent) {
		this.beans = beans;
		this.mFevent = mFevent;
		return this;
	}
	
	private void setBeans(ArrayList<RankingMenuBean> beans) {
		this.beans = beans;
	}
	
	@Override
	public View abCreateView(LayoutInflater inflater, ViewGroup container) {
		View root = inflater.inflate(R.layout.ranking_list_viewpager, container, false);
		tv_position = (TextView) root.findViewById(R.id.tv_position);
		ll_empty = (RelativeLayout) root.findViewById(R.id.ll_empty);
		// The pager starts at page 0, so the label starts with the first menu's title.
		if(beans != null && beans.size() > 0) {
			tv_position.setText(beans.get(0).title);
		}
		mViewPager = (ViewPager) root.findViewById(R.id.viewPager);
		// ViewPager treats a limit below 1 as 1, so neighbouring pages are still created.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mViewPager.playSoundEffect(SoundEffectConstants.CLICK);
				if(!isMovedByButton) { mFevent.selectedPage(beans.get(position)); }
				isMovedByButton = false;
				tv_position.setText(beans.get(position).title);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		
		try {
			// A null list returns no view at all; an empty one shows the empty layout and no
			// pages.
			if(beans != null) {
				if(beans.size() == 0){
					ll_empty.setVisibility(View.VISIBLE);
				} else {
					ll_empty.setVisibility(View.GONE);
				}
				// Page fragments are rebuilt on each view creation while the adapter is made once
				// and set on each new pager, then notified.
				frags = new ArrayList<ItunesRankingListFrag>();
				for(RankingMenuBean bean : beans) {
					// resultHM.get returns null for a menu not loaded yet, which makes that page
					// parse its ranking when its view is created.
					frags.add(ItunesRankingListFrag.with(bean, resultHM.get(bean.position), new ItunesRankingListFrag.IListFevent() {
						@Override
						public void setResult(RankingMenuBean menu, List<UnRegesteredPodcastBean> searchResults) {
							// Keyed by menu.position; setPage uses the same value as the pager
							// index, so it must match the bean's index in beans.
							resultHM.put(menu.position, searchResults);
						}
						
						@Override
						public void endAnimation() {
							mFevent.endAnimation();
						}
					}));
					
				}
				
				// The adapter outlives view recreation; notifyDataSetChanged is needed because
				// frags was just replaced.
				if(mAdapter == null) {
					mAdapter = new PagerAdapter(this);
				}
				mViewPager.setAdapter(mAdapter);
				
				mAdapter.notifyDataSetChanged();
				
				return root; 
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return root;
	}
	
	
	public interface Fevent {
		void selectedPage(RankingMenuBean bean);
		void endAnimation();
	}
	
	public void setFevent(Fevent newFevent) {
		this.mFevent = newFevent;
	}
	
	/**
	 * Adapter
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Uses the child fragment manager, so the page fragments belong to this fragment rather
		 * than the activity.
		 */
		public PagerAdapter(Fragment fragment) {
			super(fragment.getChildFragmentManager());
		}

		@Override
		public int getCount() {
			return (frags != null)? frags.size() : 0;
		}

		@Override
		public Fragment getItem(int position) {
			return (frags != null)? frags.get(position) : null;
		}
	}
	
	/**
	 * Moves the pager to the menu's position without the move being reported back through
	 * selectedPage.
	 */
	protected void setPage(RankingMenuBean bean) {
		// The page already shown is not selected again, so no onPageSelected clears the flag.
		isMovedByButton = mViewPager.getCurrentItem() != bean.position;
		mViewPager.setCurrentItem(bean.position);
	}
	
	@Override
	public boolean abResume_isRefresh() {
		return false;
	}

}

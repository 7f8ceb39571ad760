/*
 * Hosts one ViewPager page per ranking menu bean. Menus at positions 2 and 5 get an episode-list
 * fragment; every other menu gets the podcast list fragment. The label above the pager follows the
 * selected page. Swipes are reported to the Fevent callback, but page changes made through setPage
 * are not. Results that children report through setResult are kept in resultHM by menu position
 * and handed back when the pages are rebuilt on the next view creation.
 */
package paid.com.didueattherat.rpranking.listfrag;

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
import java.util.HashMap;
import java.util.List;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.lib.base.view.frag.PFragment;

public class RpRankingPageFrag extends PFragment {

	// true if the page changes by 화면 전환버튼
	private boolean isMovedByButton = false;
	private ViewPager mViewPager;
	private ArrayList<RankingMenuBean> beans;
	private Fevent mFevent;
	private RelativeLayout ll_empty;
	private TextView tv_position;
	private PagerAdapter mAdapter;
	
	/**
	 * Kept as a fragment field, so it outlives view re-creation; a missing key yields null, which
	 * makes the child fetch its list.
	 */
	private HashMap<Integer, List<UnRegesteredPodcastBean>> resultHM = new HashMap<Integer, List<UnRegesteredPodcastBean>>();
	
	/**
	 * Rebuilt on every view creation; the adapter reads pages from it.
	 */
	private ArrayList<PFragment> frags;
	public static RpRankingPageFrag with(ArrayList<RankingMenuBean> beans, Fevent fevent) {
		RpRankingPageFrag frag = new  RpRankingPageFrag();
		frag.setBeans(beans);
		frag.setFevent(fevent);
		return frag;
		
	}
	/**
	 * Reuses this instance and returns it for chaining.
	 */
	public RpRankingPageFrag withView(ArrayList<RankingMenuBean> beans, Fevent fevent){
		this.beans=beans;
		this.mFevent = fevent;
		return this;
	}
	private void setBeans(ArrayList<RankingMenuBean> beans){
		
		this.beans=beans;		
	}
	@Override
	public View abCreateView(LayoutInflater inflater, ViewGroup container) {
		
		View root = inflater.inflate(R.layout.ranking_list_viewpager, container, false);		
		tv_position = (TextView) root.findViewById(R.id.tv_position);
		
		ll_empty = (RelativeLayout) root.findViewById(R.id.ll_empty);
		if(beans!=null && !beans.isEmpty()){
			tv_position.setText(beans.get(0).title);
		}
		mViewPager = (ViewPager) root.findViewById(R.id.viewPager);
	
		// ViewPager raises values below 1 to 1, so one page on each side is still kept alive.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setCurrentItem(0);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							
			@Override
			public void onPageSelected(int position) {
				mViewPager.playSoundEffect(SoundEffectConstants.CLICK);
				if(!isMovedByButton){
					// Page index and list index must match, since beans.get(position) picks the
					// menu for the shown page.
					mFevent.selectedPage(beans.get(position));
				}
				// Cleared after every selection, so only the one change started by setPage is kept
				// from the callback.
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
		try{
			if(beans != null){
				if(beans.size()==0){
					ll_empty.setVisibility(View.VISIBLE);
				}else{
					ll_empty.setVisibility(View.GONE);
				}
				frags = new ArrayList<PFragment>();
				for(RankingMenuBean bean : beans){
					
					
					// Menu positions 2 and 5 get the episode list; both kinds feed resultHM and
					// forward endAnimation the same way.
					if(bean.position == 2 || bean.position == 5){
						frags.add(
								RpRankingEpisodeListFrag.with( bean, this.resultHM.get(bean.position), new RpRankingEpisodeListFrag.IListFevent() {
									@Override
									public void setResult(RankingMenuBean menu, List<UnRegesteredPodcastBean> results) {
										resultHM.put(menu.position, results);
									}
									@Override
									public void endAnimation() {
										mFevent.endAnimation();
									}
								})
								);
						
					}else{
						frags.add(
						RpRankingListFrag.with( bean, this.resultHM.get(bean.position), new RpRankingListFrag.IListFevent() {
							
							@Override
							public void setResult(RankingMenuBean menu, List<UnRegesteredPodcastBean> results) {
								
								
								resultHM.put(menu.position, results);
								
							}
							@Override
							public void endAnimation() {
								mFevent.endAnimation();
							}
						})
						);
					}
				}
				// The adapter is created once, and later view creations set it on the new pager
				// and refresh it with the rebuilt frags list.
				if(mAdapter == null){
					mAdapter = new PagerAdapter(this);
				}
				// notifyDataSetChanged makes the adapter re-read the count from the rebuilt frags
				// list.
				mViewPager.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}else{
				// With no beans at all, no view is returned.
				root = null;
			}
		}catch(Exception e){
			e.printStackTrace();							
		}
		return root;
	}
	
	public void setFevent(Fevent newFevent){
		mFevent = newFevent;
		
	}
	

	
	/**
	 * Uses bean.position as the page index. For example, if page 1 is shown and bean.position is
	 * 4, the flag is set and the swipe callback is skipped.
	 */
	protected  void setPage(RankingMenuBean bean) {	
		// The page already shown is not selected again, so no onPageSelected clears the flag.
		isMovedByButton = mViewPager.getCurrentItem() != bean.position;		
		mViewPager.setCurrentItem(bean.position);	
		
	}
	public interface Fevent{
		public void selectedPage(RankingMenuBean bean);
		public void endAnimation();
	}
	@Override
	public boolean abResume_isRefresh(){
		
		return false;
	}
	
	
	/**
	 * Builds pages through this fragment's child fragment manager and returns the ready-made
	 * instances from frags rather than creating new ones.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(Fragment fragment) {
			super(fragment.getChildFragmentManager());
		}
		@Override
		public int getCount() {
			// Returns 0 until the first successful view creation has filled frags.
			return frags!=null?frags.size():0;
		}

		@Override
		public Fragment getItem(int position) {
			return frags!=null?frags.get(position):null;
		}
	}
	
}

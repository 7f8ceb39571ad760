/*
 * Shows one ranking list inside a pager page and opens a podcast from it. On view creation a
 * worker thread loads the ranking, unless results were handed in, and then signals
 * listLoadedHandler, which hides the progress bar and sets the adapter. Tapping a row starts
 * another thread that looks up the podcast's feed by title, first with one parser and then with a
 * second that uses the country code and menu. It signals lookupHandler, which opens the info
 * screen when a non-empty link came back and otherwise offers to send an add request. The fields
 * bean, searchResults and menubean are shared between these threads and the handlers.
 */
package paid.com.didueattherat.rpranking.listfrag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import paid.com.didueattherat.IndivitualPodcastInfoActivity;
import paid.com.didueattherat.R;
import paid.com.didueattherat.adapter.RankingBaseAdapter;
import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.json.RankingJsonPaser;
import paid.com.didueattherat.json.SinglePodcastAddrPaserPaser;
import paid.com.didueattherat.json.SinglePodcastAddrPaserToiTunes;
import paid.com.didueattherat.lib.base.view.frag.PFragment;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.util.CommonUtil;

@SuppressLint("SetJavaScriptEnabled") public class RpRankingListFrag extends PFragment {

	private RankingBaseAdapter adapter;
	private ListView podcastListView;
	private UProgressDialog loagindDialog;
	/**
	 * Holds the results handed in by with() or withView(), or those fetched by
	 * createThreadAndDialog(); when non-null and non-empty, the fetch is skipped.
	 */
	private List<UnRegesteredPodcastBean> searchResults;
	private RankingMenuBean menubean = null;
	/**
	 * Only endAnimation() is called in this class, by lookupHandler just before the info screen is
	 * started.
	 */
	private IListFevent resultCallback;
	private RankingJsonPaser rankingParser;
	private UnRegesteredPodcastBean bean = null;
	private ProgressBar pb;
	private UnRegesteredPodcastBean tappedBean = null;
	/**
	 * Starts at -1, so any first visible position of 0 or more counts as greater and the first
	 * scroll-state change sets mIsScrollingUp to false.
	 */
	private int mLastFirstVisibleItem = -1;
	/**
	 * Static, so this holds the last scroll state reported by any instance's list, not just this
	 * one's.
	 */
	public static int SCROLL_STATE = 0;
	public static boolean mIsScrollingUp = false;
	
	
	protected interface IListFevent{
		public void setResult(RankingMenuBean bean,List<UnRegesteredPodcastBean> mResult);
		public void endAnimation();
	}
	/**
	 * Null results leave searchResults null, so the ranking is fetched over the network when the
	 * view is created.
	 */
	public static RpRankingListFrag with(RankingMenuBean menubean, List<UnRegesteredPodcastBean> results, IListFevent resultCallback){
		RpRankingListFrag frag = new  RpRankingListFrag();
		frag.setBean(menubean, results,resultCallback);
		return frag;
		
	}
	/**
	 * Same as with() but reuses this instance and returns it for chaining; null results keep
	 * whatever list was already set.
	 */
	public RpRankingListFrag withView(RankingMenuBean menubean, List<UnRegesteredPodcastBean> results,IListFevent resultCallback){
		this.menubean=menubean;
		this.resultCallback = resultCallback;
		if(results != null){
			searchResults = results;
		}
		return this;
	}
	private void setBean(RankingMenuBean menubean, List<UnRegesteredPodcastBean> results,IListFevent resultCallback){
		this.menubean=menubean;
		this.resultCallback = resultCallback;
		if(results != null){
			searchResults = results;
		}
	}
	
	/**
	 * Replaces the list without touching the adapter; the change shows only on the next setList().
	 */
	protected void setResult(List<UnRegesteredPodcastBean> results){
		searchResults=results;
	}
	@Override
	public View abCreateView(LayoutInflater inflater, ViewGroup container) {
		
		View root = inflater.inflate(R.layout.title_lanking_list_inpager, container, false);		
				
		CommonUtil.getInstance().setSubmintYN(false);		
		pb = ((ProgressBar)root.findViewById(R.id.pb));
			 
		podcastListView = (ListView) root.findViewById(R.id.title_list_row);
		podcastListView.setFastScrollEnabled(true);
		
		podcastListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				 
				// bean gets replaced by the lookup result, which may be null. tappedBean keeps the
				// tapped row so the add-request dialog can still show its title.
				Object o = podcastListView.getItemAtPosition(position);					
				bean = (UnRegesteredPodcastBean) o;
				tappedBean = (UnRegesteredPodcastBean) o;
				
				// Shown here on the UI thread and dismissed in lookupHandler once the worker
				// thread posts.
				loagindDialog = new UProgressDialog(pCon);
				loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				loagindDialog.show();	
				
				Thread thread = new Thread(new Runnable() {
					
					public void run() {
								
						SinglePodcastAddrPaserPaser addrParser = new SinglePodcastAddrPaserPaser();					    
						// The title is saved first because the next line overwrites bean, possibly
						// with null, and the fallback lookup still needs the title.
						String title = bean.getTitle();
						bean = addrParser.execute(bean.getTitle());
					
							
						// 찾지 못하면 아이튠즈에 요청한다.
						if(bean==null || (bean!=null &&  bean.getLink().equals(""))){
							
							SinglePodcastAddrPaserToiTunes itunesAddrParser = null;
							
							// Second lookup, used when the first returned null or an empty link;
							// it is keyed by the device's country list code and the current menu.
							itunesAddrParser = new SinglePodcastAddrPaserToiTunes(CommonUtil.getInstance().getCountryListCode(pCon), menubean);
							
							bean = itunesAddrParser.execute(title);
						}
					
						
						// The worker thread touches no views; lookupHandler does the dialog and
						// navigation work.
						lookupHandler.sendEmptyMessage(0);
						
					}
					
				});
				
		    	thread.start();
				
			}
		});				
		podcastListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	         @Override
	         public void onScrollStateChanged(AbsListView view, int scrollState) {
	             RpRankingListFrag.SCROLL_STATE = scrollState;
	             
	             // Direction is tracked only for this fragment's own list.
	             if(view.getId() == podcastListView.getId()) {
					final int currentFirstVisibleItem = podcastListView.getFirstVisiblePosition();
					
					// Example: last first-visible row 3, now 7 means scrolling down (false); now 1
					// means up (true); an equal value leaves the flag as it was.
					if (currentFirstVisibleItem > mLastFirstVisibleItem) {
						mIsScrollingUp = false;
					} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
						mIsScrollingUp = true;
					}
	
					mLastFirstVisibleItem = currentFirstVisibleItem;
				}
	         }

	         @Override
	         public void onScroll(AbsListView view, int firstVisibleItem,
	                     int visibleItemCount, int totalItemCount) {

	         }
	     });
		// Runs on every view creation; a re-created view that still has results reuses them
		// instead of fetching again.
		createThreadAndDialog();
		
		
		return root;
	}
	
	

	
	private void createThreadAndDialog() {
		
		// progressDialog를 돌려준다.
		pb.setVisibility(View.VISIBLE);
		
		Thread thread = new Thread(new Runnable() {
			public void run() {
				 
				rankingParser = new RankingJsonPaser();
				// Fetches only when a menu is set and nothing is loaded; e.g. a list handed in
				// with 20 rows is shown as is.
				if(menubean!=null && ( searchResults==null || searchResults.size()==0)){
					searchResults = rankingParser.execute(menubean.addr, CommonUtil.getInstance().getCountryListCode(pCon));	 					
				}
				// Posted even when the fetch returned null or an empty list, so the progress bar
				// is always hidden.
				listLoadedHandler.sendEmptyMessage(0);
			}
		});
    	thread.start();
		
	}
	
	@SuppressLint("HandlerLeak") private Handler lookupHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			// The screen was left while the lookup ran: nothing to show it on.
			if(getActivity() == null) return;
			// progressbar dismiss
			loagindDialog.dismiss();
			
			// Same test as the worker's fallback: a null bean or empty link after both lookups
			// leads to the add-request dialog.
			if(bean!=null && !bean.getLink().equals("")){
				
				resultCallback.endAnimation();
				
				bean.setTypeRss("PC");
				Intent intent = new Intent(pCon, IndivitualPodcastInfoActivity.class);
					 
				// The address and the bean are passed through the CommonUtil singleton rather than
				// as Intent extras.
				CommonUtil.getInstance().setPodcastAddr(bean.getLink());
				CommonUtil.getInstance().setBeanstatic(bean);
				startActivity(intent);
					 
				// Called right after startActivity so the slide-in animation applies to this
				// transition.
				RpRankingListFrag.this.getActivity().overridePendingTransition(R.anim.leftin, R.anim.leftout);
			}else{
				wanntAddDialog();
			}
			
			
		}
	};//lookupHandler
	
	@Override
	public boolean abResume_isRefresh(){
		
		return false;
	}
	
	private void wanntAddDialog(){
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(pCon);
		String message = this.getResources().getString(R.string.itunes_add_request);					
		
		// tappedBean is used here because bean can be null when the lookup failed.
		message = message += "\n"+tappedBean.getTitle(); 
		
		String yes = this.getResources().getString(R.string.yes);
		String no = this.getResources().getString(R.string.no);
		
		alt_bld.setMessage(message).setCancelable(
				true).setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
								
						// Network work runs off the UI thread; this thread only builds the form
						// fields and starts a second thread for the HTTP send.
						Thread thread = new Thread(new Runnable(){
							@Override
							public void run(){
								
								List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
								
								// The address and author fields carry fixed markers because the
								// lookup found neither.
								params.add(new BasicNameValuePair("podcastAddr", "NON_ADDRESS_REQUEST"));		
								params.add(new BasicNameValuePair("podcastTitle", tappedBean.getTitle()));	
								params.add(new BasicNameValuePair("podcastAuthor", "NON AUTHOR"));
								params.add(new BasicNameValuePair("podcastLocale", CommonUtil.getInstance().getCountryListCode(pCon)));
								params.add(new BasicNameValuePair("podcastCategory", menubean.category));
								
								Thread senderThread = new Thread(new HttpSenderRunnable("http://podcast-stats.example/statistic/addPlus.do",params));
								senderThread.start();
							}
						});
						thread.start();															
					}
				}).setNegativeButton(no,
				
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.show();
		
	}
	
	@SuppressLint("HandlerLeak") private Handler listLoadedHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			// progressbar hide
			pb.setVisibility(View.GONE);
			// adapter
			setList();
		}
	};
	
	/**
	 * With null or empty results no adapter is set, so the list keeps its previous contents or
	 * stays blank.
	 */
	private void setList(){
		if(searchResults!=null && searchResults.size()>0){
			adapter = new RankingBaseAdapter(pCon, searchResults);
			podcastListView.setAdapter(adapter);
		}
	}
	
	public interface ToDialogCallback{
		public void newlyAdded();
	}
}

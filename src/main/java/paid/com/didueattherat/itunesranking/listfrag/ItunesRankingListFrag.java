/*
 * Shows one iTunes ranking inside a pager page: on view creation a worker thread parses the
 * ranking unless results were handed in, reports them through IListFevent, and listLoadedHandler
 * fills the ListView on the thread that created the handler. A row tap, unless the touch timings
 * mark it as a quick rightward swipe, looks up the podcast's address on another worker thread with
 * two parsers in turn. lookupHandler then either opens the podcast info screen or offers to send
 * an add request. The fields bean, tappedBean and the touch coordinates are shared between
 * listeners, worker threads and handlers.
 */
package paid.com.didueattherat.itunesranking.listfrag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import paid.com.didueattherat.IndivitualPodcastInfoActivity;
import paid.com.didueattherat.R;
import paid.com.didueattherat.adapter.ItunesRankingBaseAdapter;
import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.json.SinglePodcastAddrPaserPaser;
import paid.com.didueattherat.json.SinglePodcastAddrPaserToiTunes;
import paid.com.didueattherat.lib.base.view.frag.PFragment;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.ItunesXmlpaser;

@SuppressLint("SetJavaScriptEnabled")
public class ItunesRankingListFrag extends PFragment {

	private RankingMenuBean menubean = null;
	private List<UnRegesteredPodcastBean> searchResults;
	private ItunesRankingBaseAdapter adapter;
	private UProgressDialog loagindDialog;
	private ProgressBar pb;
	private ListView podcastListView;
	
	/**
	 * Set to the tapped row on the main thread, then overwritten by the lookup thread with its
	 * result and read by lookupHandler.
	 */
	private UnRegesteredPodcastBean bean = null;
	private UnRegesteredPodcastBean tappedBean = null;
	/**
	 * Written by the touch listener and read in onItemClick to tell a swipe from a tap.
	 */
	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0;
	private float upX = 0;
	private float downY = 0;
	private float upY = 0;
	private ItunesXmlpaser rankingParser=null;
	/**
	 * Static, so every list instance writes the same value and the last scroll event wins.
	 */
	public static int SCROLL_STATE = 0;
	public static boolean mIsScrollingUp = false;
	/**
	 * Starts at -1 so the first scroll state change always sees a larger position and sets
	 * mIsScrollingUp to false.
	 */
	private int mLastFirstVisibleItem = -1;

	private IListFevent resultCallback;
	/**
	 * A null searchResults leaves the list empty, which makes createThreadAndDialog parse the
	 * ranking when the view is created.
	 */
	public static ItunesRankingListFrag with(RankingMenuBean menubean, List<UnRegesteredPodcastBean> searchResults,  IListFevent resultCallback) {
		ItunesRankingListFrag frag = new ItunesRankingListFrag();
		frag.setBean(menubean, searchResults, resultCallback);
		return frag;
	}
	
	/**
	 * A null searchResults keeps the list already held instead of clearing it.
	 */
	public ItunesRankingListFrag withView( RankingMenuBean menubean, List<UnRegesteredPodcastBean> searchResults,  IListFevent resultCallback) {
		this.menubean = menubean;
		this.resultCallback = resultCallback;
		if(searchResults != null)
			this.searchResults = searchResults;
		return this;
	}
	
	private void setBean(RankingMenuBean menubean, List<UnRegesteredPodcastBean> searchResults,  IListFevent resultCallback) {
		this.menubean = menubean;
		this.resultCallback = resultCallback;
		if(searchResults != null)
			this.searchResults = searchResults;
	}
	
	/**
	 * new xml handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler listLoadedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Always sent once per load, also when nothing was parsed, so the progress bar is
			// hidden in every case.
			pb.setVisibility(View.GONE);
			setList("ALL");
		}
	};
	
	/**
	 * onclick
	 */
	@SuppressLint("HandlerLeak")
	private Handler lookupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The screen was left while the lookup ran: nothing to show it on.
			if (getActivity() == null) return;
			loagindDialog.dismiss();
			// The lookup counts as found only with a non-null result that has a non-empty link;
			// otherwise the user is offered an add request.
			if (bean != null && !bean.getLink().equals("")) {
				resultCallback.endAnimation();
				
				bean.setTypeRss("PC");
				// The intent carries no extras, so the podcast must be placed in the CommonUtil
				// singleton before the activity starts.
				CommonUtil.getInstance().setPodcastAddr(bean.getLink());
				CommonUtil.getInstance().setBeanstatic(bean);
				Intent intent = new Intent(pCon,IndivitualPodcastInfoActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.leftin, R.anim.leftout);
				
			} else {
				wanntAddDialog();
			}
		}
	};
	
	public interface ToDialogCallback {
		void newlyAdded();
	}

	@SuppressLint("HandlerLeak")
	private Handler offlineToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(pCon, getResources().getString(R.string.offline_call),
					Toast.LENGTH_LONG).show();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler failedDownloadToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(pCon, getResources().getString(R.string.faile_download_list),
				Toast.LENGTH_LONG).show();
		}
	};
	
	
	/**
	 * Only stores the list; the ListView shows it after the next setList call.
	 */
	protected void setResult(List<UnRegesteredPodcastBean> searchResults) {
			this.searchResults = searchResults;
	}

	/**
	 * setResult is called from the loader thread, not the main thread.
	 */
	protected interface IListFevent{
		void setResult(RankingMenuBean menubean, List<UnRegesteredPodcastBean> searchResults);
		void endAnimation();
	}
	
	@Override
	public View abCreateView(LayoutInflater inflater, ViewGroup container) {
		View root = inflater.inflate(R.layout.title_lanking_list_inpager, container, false);
		CommonUtil.getInstance().setSubmintYN(true);
		pb = (ProgressBar) root.findViewById(R.id.pb);
		podcastListView = (ListView) root.findViewById(R.id.title_list_row);
		// fast scroll setting
		podcastListView.setFastScrollEnabled(true);

		// ITUNES_JSON_List_Row의 클릭이벤트 생성자
		/**
		 * list normal touch
		 */
		podcastListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A swipe here means under 300 ms, more than 190 px rightward and under 100 px
				// vertical drift: down at x=20 and up at x=250 after 200 ms with 40 px drift is
				// ignored, while the same move leftward gives a negative difference and counts as
				// a click.
				if(upTime - downTime < 300 && 
					     upX - downX > 190 && Math.abs(upY - downY) < 100) {
					// a quick horizontal swipe is not a click
				} else {
					Object o = podcastListView.getItemAtPosition(position);
					// tappedBean keeps the tapped item because the worker overwrites bean with the
					// lookup result, which may be null.
					bean = (UnRegesteredPodcastBean) o;
					tappedBean = (UnRegesteredPodcastBean) o;
					loagindDialog = new UProgressDialog(pCon);
					loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					loagindDialog.show();
					// Tries the first address parser by title and, if it finds nothing usable, the
					// iTunes parser with the country code and the menu, then always signals
					// lookupHandler so the dialog is dismissed.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							SinglePodcastAddrPaserPaser addrParser = new SinglePodcastAddrPaserPaser();
							// Read before the next line, because after it bean may be null.
							String title = bean.getTitle();
							bean = addrParser.execute(title);
							if( bean==null || bean.getLink().equals("")) {
								SinglePodcastAddrPaserToiTunes itunesAddrParser = new SinglePodcastAddrPaserToiTunes(
										CommonUtil.getInstance()
												.getCountryListCode(pCon), menubean);
								bean = itunesAddrParser
										.execute(title);
							}
							lookupHandler.sendEmptyMessage(0);
						}
					});
					thread.start();
				}
			}
		});
		
		/**
		 * touch event-- start/end timing detect for click event
		 */
		podcastListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list keep handling the touch, so onItemClick still
				// fires after ACTION_UP and finds upTime already set.
				switch (( event.getAction() )) {
		        case MotionEvent.ACTION_DOWN: {
		        		downTime = 0;
		        		downX = 0;
		        		upTime = 0;
		        		upX = 0;
		        		
		               downTime = System.currentTimeMillis();
		               downX = event.getX();
		       		   downY = event.getY();
		               
		               break;
		             }
		        case MotionEvent.ACTION_UP: {
	        	       upTime = System.currentTimeMillis();
	            	   upX = event.getX(); 
	            	   upY = event.getY();
	            	   
		               break;
		             }
		        }
				return false;
			}
		});
		
		podcastListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 SCROLL_STATE = scrollState;
				if (view.getId() == podcastListView.getId()) {
				        final int currentFirstVisibleItem = podcastListView.getFirstVisiblePosition();

				        // A larger first visible position means the list moved toward later rows;
				        // an equal position leaves the flag as it was, and the check runs only on
				        // scroll state changes.
				        if (currentFirstVisibleItem > mLastFirstVisibleItem) {
				            mIsScrollingUp = false;
				        } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
						           mIsScrollingUp = true;
				        }

				        mLastFirstVisibleItem = currentFirstVisibleItem;
				    }// end of if				

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	    createThreadAndDialog();
		return root;
	}
	
	/**
	 * Loads the ranking once per view creation unless results are already held, so a page rebuilt
	 * with its cached results skips the network parse.
	 */
	private void createThreadAndDialog() {
		// main xml 파싱
		pb.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				if(menubean == null)
					listLoadedHandler.sendEmptyMessage(0);
				else {
					// 검색할 결과가 없을 때만 필요
						if(searchResults == null || searchResults.size() == 0){
							rankingParser = new ItunesXmlpaser(menubean.addr);
							if(menubean!= null) {
								searchResults = rankingParser.execute();
								// Hands the parsed list to the page fragment, which caches it so a
								// rebuilt page gets it back through with.
								resultCallback.setResult(menubean, searchResults);
							}
						}
					listLoadedHandler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	
		
	}
	
	/**
	 * ADD request dialog..
	 */
	private void wanntAddDialog() {
		// Asks whether to request the tapped title; on yes an outer thread builds a form with
		// fixed marker values for address and author plus the title, country code and menu
		// category, and starts a second thread that posts it through HttpSenderRunnable without
		// reading the reply.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(pCon);
		String message = getResources().getString(R.string.itunes_add_request);
		// Uses tappedBean, since bean may be null after a failed lookup.
		message += "\n" + tappedBean.getTitle();
		String yes = getResources().getString(R.string.yes);
		String no = getResources().getString(R.string.no);
		alt_bld.setMessage(message).setCancelable(true)
				.setPositiveButton(yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Thread thread = new Thread(new Runnable() {

									@Override
									public void run() {
										List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
										params.add(new BasicNameValuePair(
												"podcastAddr", "NON_ADDRESS_REQUEST"));
										params.add(new BasicNameValuePair(
												"podcastTitle", tappedBean.getTitle()));
										params.add(new BasicNameValuePair(
												"podcastAuthor", "NON AUTHOR"));
										params.add(new BasicNameValuePair(
												"podcastLocale", CommonUtil
														.getInstance()
														.getCountryListCode(pCon)));
										params.add(new BasicNameValuePair(
												"podcastCategory", menubean.category));
										new Thread(
												new HttpSenderRunnable(
														"http://stats.example/statistic/addPlus.do",
														params)).start();

									}
								});
								thread.start();

							}
						})
				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	/**
	 * A null or empty list leaves the current adapter in place; otherwise a new adapter is made on
	 * each call.
	 */
	private void setList(String key) {
		if ((searchResults != null) && (searchResults.size() > 0)) {
				adapter = new ItunesRankingBaseAdapter(pCon, searchResults);
				podcastListView.setAdapter(adapter);
		}
	}

	@Override
	public boolean abResume_isRefresh() {
		return false;
	}

}

/*
 * Shows the ranked episode list for one ranking menu, and opens a podcast's details when a row is
 * tapped. The list comes either from the factory or from a background fetch through
 * RankingEpisodeJsonPaser. listLoadedHandler then hides the progress bar and binds a
 * RankingEpisodeAdapter on the main thread. A tap resolves the podcast address on a worker thread,
 * first by title with SinglePodcastAddrPaserPaser and then with SinglePodcastAddrPaserToiTunes.
 * lookupHandler then either opens IndivitualPodcastInfoActivity or offers to send an add request.
 * bean, tappedBean and searchResults are written on worker threads and read on the main thread
 * after the handler message arrives.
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
import paid.com.didueattherat.adapter.RankingEpisodeAdapter;
import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.json.RankingEpisodeJsonPaser;
import paid.com.didueattherat.json.SinglePodcastAddrPaserPaser;
import paid.com.didueattherat.json.SinglePodcastAddrPaserToiTunes;
import paid.com.didueattherat.lib.base.view.frag.PFragment;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.util.CommonUtil;

public class RpRankingEpisodeListFrag extends PFragment {

	/**
	 * A non-null, non-empty list here skips the network fetch in createThreadAndDialog.
	 */
	private List<UnRegesteredPodcastBean> searchResults;
	private RankingEpisodeAdapter adapter;
	private ListView episodeListView;
	private ProgressBar pb;
	/**
	 * If this stays null, no fetch is made and the list stays empty. The add request also reads
	 * its category field.
	 */
	private RankingMenuBean menubean = null;
	private RankingEpisodeJsonPaser rankingParser;
	/**
	 * Static, so every instance writes it and the value is whichever list last changed scroll
	 * state.
	 */
	public static int SCROLL_STATE = 0;
	private UProgressDialog loagindDialog;
	private UnRegesteredPodcastBean bean = null;
	private UnRegesteredPodcastBean tappedBean = null;
	public static boolean mIsScrollingUp = false;
	/**
	 * Starts at -1 so that the first scroll event, with first visible item 0, counts as scrolling
	 * down.
	 */
	private int mLastFirstVisibleItem = -1;
	private IListFevent resultCallback;

	/**
	 * Factory that hands over the menu, an optional preloaded list and the callback before the
	 * view exists.
	 */
	public static RpRankingEpisodeListFrag with(RankingMenuBean menu, List<UnRegesteredPodcastBean> result, IListFevent callBack) {
		RpRankingEpisodeListFrag frag = new RpRankingEpisodeListFrag();
		frag.setBean(menu,result,callBack);
		return frag;
	}

	/**
	 * Re-initialises an existing instance. A null result keeps the previous list rather than
	 * clearing it.
	 */
	public RpRankingEpisodeListFrag withView(RankingMenuBean menu, List<UnRegesteredPodcastBean> result, IListFevent callBack){
		menubean = menu;
		resultCallback = callBack;
		if(result != null){
			searchResults = result;
		}
		return this;
	}
	
	private void setBean(RankingMenuBean menu, List<UnRegesteredPodcastBean> result, IListFevent callBack) {
		menubean = menu;
		resultCallback = callBack;
		if(result != null){
			searchResults = result;
		}
	}
	
	/**
	 * Unlike setBean, this assigns null as well, which forces a refetch on the next view creation.
	 */
	protected void setResult(List<UnRegesteredPodcastBean> result) {
		searchResults = result;
	}
	
	@Override
	public boolean abResume_isRefresh() {
		return false;
	}

	@Override
	public View abCreateView(LayoutInflater inflater, ViewGroup container) {
		View v;
		v = inflater.inflate(R.layout.title_lanking_list_inpager, container, false);
		CommonUtil.getInstance().setSubmintYN(false);
		pb = (ProgressBar) v.findViewById(R.id.pb);
		episodeListView = (ListView) v.findViewById(R.id.title_list_row);
		episodeListView.setFastScrollEnabled(true);

		// set listener
		episodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns the adapter's item, which is always an UnRegesteredPodcastBean here.
				Object o = episodeListView.getItemAtPosition(position);
				// bean is overwritten by the lookup thread and may become null. tappedBean keeps the
				// tapped row so the add-request dialog can still show its title.
				bean = (UnRegesteredPodcastBean) o;
				tappedBean = (UnRegesteredPodcastBean) o;
				// The progress dialog stays up until lookupHandler dismisses it.
				loagindDialog = new UProgressDialog(pCon);
				loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				loagindDialog.show();
				Thread thread = new Thread(new Runnable() {
					public void run() {
						SinglePodcastAddrPaserPaser addrParser = new SinglePodcastAddrPaserPaser();
						// The title is saved before the first parser replaces bean, so the
						// fallback can still search by it when bean comes back null.
						String title = bean.getTitle();
						bean = addrParser.execute(bean.getTitle());
						// A bean whose link is empty counts as not found, like a null bean.
						if (bean == null || bean.getLink().equals(""))
						{ 
							// The fallback also gets the country code and the current menu.
							SinglePodcastAddrPaserToiTunes itunesAddrParser = new SinglePodcastAddrPaserToiTunes(CommonUtil
																	.getInstance().getCountryListCode(pCon), menubean);
							bean = itunesAddrParser.execute(title);
						}
						// Views may only be touched on the main thread, so the result is passed on
						// through the handler.
						lookupHandler.sendEmptyMessage(0);
					}
				});
				thread.start();
			}
		});

		episodeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				SCROLL_STATE = scrollState;
				// Compares positions: with last 3 and current 5, mIsScrollingUp becomes false;
				// with current 2 it becomes true; an equal position leaves it unchanged.
				if (view.getId() == episodeListView.getId()) {
					final int currentFirstVisibleItem = episodeListView.getFirstVisiblePosition();
					if (currentFirstVisibleItem > mLastFirstVisibleItem) {
						mIsScrollingUp = false;
					} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
						mIsScrollingUp = true;
					}
					mLastFirstVisibleItem = currentFirstVisibleItem;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		// Runs on every view creation, but only fetches when searchResults is empty.
		createThreadAndDialog();

		return v;
	}

	private void createThreadAndDialog() {
		pb.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				rankingParser = new RankingEpisodeJsonPaser();
				if (menubean != null) {
					// Nested checks: without a menu, or with a list already present, no request is
					// made.
					if (searchResults == null || searchResults.size() == 0) {
						searchResults = rankingParser.execute(menubean.addr, CommonUtil.getInstance().getCountryListCode(pCon));
					}
				}
				// Sent even when nothing was fetched, so the progress bar is always hidden.
				listLoadedHandler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler lookupHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The screen was left while the lookup ran: nothing to show it on.
			if (getActivity() == null) return;
			// Dismissed before branching, so both outcomes close the spinner.
			loagindDialog.dismiss();
			if (bean != null && !bean.getLink().equals("")) {
				resultCallback.endAnimation();
				// The bean and its address reach the next screen through CommonUtil, not through
				// the Intent, which carries no extras.
				bean.setTypeRss("PC");
				CommonUtil.getInstance().setPodcastAddr(bean.getLink());
				CommonUtil.getInstance().setBeanstatic(bean);
				Intent intent = new Intent(pCon, IndivitualPodcastInfoActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.leftin, R.anim.leftout);

			} else {
				// Reached when both parsers failed to find a link.
				wanntAddDialog();
			}
		}
	};

	private void wanntAddDialog() {
		final AlertDialog.Builder alt_bld = new AlertDialog.Builder(pCon);

		String message = getResources().getString(R.string.itunes_add_request);
		// Uses tappedBean because bean may be null at this point.
		message = message + "\n" + tappedBean.getTitle();
		String yes = getResources().getString(R.string.yes);
		String no = getResources().getString(R.string.no);
		alt_bld.setMessage(message).setCancelable(true)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The request carries fixed placeholder values for the address and author,
						// the tapped title, the country code and the menu's category. It is sent
						// from another nested thread running HttpSenderRunnable.
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
								params.add(new BasicNameValuePair("podcastAddr", "NON_ADDRESS_REQUEST"));
								params.add(new BasicNameValuePair("podcastTitle", tappedBean.getTitle()));
								params.add(new BasicNameValuePair("podcastAuthor", "NON AUTHOR"));
								params.add(new BasicNameValuePair("podcastLocale", CommonUtil.getInstance().getCountryListCode(pCon)));
								params.add(new BasicNameValuePair("podcastCategory", menubean.category));
								new Thread(new HttpSenderRunnable("http://podcast-stats.example/statistic/addPlus.do", params)).start();
							}
						});
						thread.start();
					}
				}).setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler listLoadedHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Hidden before setList, so it disappears even when no adapter is set.
			pb.setVisibility(View.GONE);
			setList();
		}
	};

	private void setList() {
		// A null or empty list sets no adapter, so the view keeps whatever it showed before.
		if (searchResults != null && searchResults.size() > 0) {
			adapter = new RankingEpisodeAdapter(pCon, searchResults);
			episodeListView.setAdapter(adapter);
		}
	}

	public interface ToDialogCallback {
		void newlyAdded();
	}
	
	/**
	 * endAnimation is called just before the detail activity starts.
	 */
	protected interface IListFevent{
		void setResult(RankingMenuBean bean,List<UnRegesteredPodcastBean> result);
		void endAnimation();
	}
}

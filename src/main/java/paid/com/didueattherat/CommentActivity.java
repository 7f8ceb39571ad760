/*
 * Shows the comment list for the podcast in PodCastList.rankingBean and loads it a page at a time
 * on a background thread as the user scrolls to the bottom. The scroll listener starts a load only
 * while loaderFlag is 0. The worker fills searchResults_temp and posts to the handler, which
 * appends the page, advances pagetotal and resets the flag, or hides the footer when a page comes
 * back empty. Touch tracking lets a quick rightward swipe close the screen. Tapping one of the
 * device's own comments offers deletion, which sends a request and then reloads from the first
 * page.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import paid.com.didueattherat.adapter.CommentListAdapter;
import paid.com.didueattherat.bean.CommentNONbean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.json.CommentJsonPaser;
import paid.com.didueattherat.paginglistview.PagingListRefresableListView;
import paid.com.didueattherat.runnable.HttpSenderRunnable;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class CommentActivity extends Activity implements DialogInterface.OnDismissListener {

	public static String podcastAddr ="";

	private CommentListAdapter adapter;
	private PagingListRefresableListView listView;
	// The adapter holds this same list object, so the handler's addAll plus notifyDataSetChanged
	// updates the rows; the delete path replaces both the list and the adapter together.
	private List<CommentNONbean> searchResults = new ArrayList<CommentNONbean>();
	// Written by the worker thread and read by the handler only after the worker's message
	// arrives.
	private List<CommentNONbean> searchResults_temp = new ArrayList<CommentNONbean>();


	private TextView top_title = null;

	public View view = null;

	private String android_id;
	private boolean internetYN = true;

	private Button sayMessageBtn = null;

	// Gesture state is shared by the touch listener, which records it, and the click listener,
	// which tests it again.
	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0;
	private float upX = 0;

	private float downY = 0;
	private float upY = 0;

	private CommentJsonPaser commentParser = null;
	private PodCastInfoBean podcastBean = null;
	private CommentNONbean bean= null;
	
	// 0 means no load is running. The scroll listener increments it on every callback at the list
	// end, so only the first of these callbacks loads. The handler sets 0 after a non-empty page
	// and 999 after an empty one, so later scrolling starts no load.
	private int loaderFlag = 0;
	private int pagesize = 20;
	// Offset sent to the parser as a string; it grows by pagesize per non-empty page: 0, 20, 40.
	private int pagetotal = 0;


	@Override
	public void onStop() {
		super.onStop();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		top_title = (TextView) findViewById(R.id.podcast_title);

		android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);

		// PodCastList must set rankingBean before this screen starts; without it the process
		// exits.
		podcastBean = PodCastList.rankingBean;
		if (podcastBean != null) {
			top_title.setText("\t" + podcastBean.getTitle());
		} else {
			System.exit(1);
		}

		listView = (PagingListRefresableListView) findViewById(R.id.comment_row);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Swipe test: under 300 ms, more than 190 px to the right, under 100 px of
				// vertical drift. For example, down at x=50 and up at x=260 within 200 ms closes
				// the screen.
				if (upTime - downTime < 300
						&& (upX - downX) > 190
						&& Math.abs(upY - downY) < 100) {
					
					finish();
					
				} else {
					// Reads the row after the clicked position and offers deletion only when its
					// android_id_NON_ equals this device's ANDROID_ID.
					bean = (CommentNONbean) listView.getItemAtPosition(position+1);
					if(bean != null && bean.android_id_NON_.equals(android_id)){
						wanntDeleteDialog();
					}
				}

			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Zeroing upTime and upX makes upX - downX zero or negative during a down
					// event, so the swipe test below cannot fire on the previous gesture's values.
					downTime = 0;
					downX = 0;
					upTime = 0;
					upX = 0;
					downTime = System.currentTimeMillis();
					downX = event.getX();
					downY = event.getY();

					break;

				case MotionEvent.ACTION_UP:
					upTime = System.currentTimeMillis();
					upX = event.getX();
					upY = event.getY();

					break;

				default:
					break;
				}

				if (upTime - downTime < 300 && (upX - downX) > 190
						&& Math.abs(upY - downY) < 100) {
					finish();
				}
				// Returning false leaves scrolling and item clicks to the list itself.
				return false;
			}
		});

		listView.setOnScrollListener(new ListOnScrollListener());
		adapter = new CommentListAdapter(this, searchResults, android_id);
		listView.setAdapter(adapter);

		sayMessageBtn = (Button) findViewById(R.id.say_comment_btn);
		sayMessageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 옵션
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One settings item; onOptionsItemSelected opens SetupActivity whichever item is chosen.
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "").setIcon(R.drawable.settings_icon);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent(this, SetupActivity.class);
		startActivity(myIntent);
		return true;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	// ListViewScroll Listener
	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (totalItemCount > 0) {
				// Example: firstVisibleItem 10, visibleItemCount 10 and totalItemCount 20 give 20,
				// meaning the last row is on screen.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen == totalItemCount)) {
					if (loaderFlag == 0) {
						createThreadAndDialog();
					}
					loaderFlag ++;
				}
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Http Connection ---> Thread Start
	 * 
	 */
	private void createThreadAndDialog()  {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				// Runs off the UI thread and hands the page over through searchResults_temp and an
				// empty message.
				commentParser = new CommentJsonPaser(CommentActivity.this);
				if (PodCastList.rankingBean != null) {
					searchResults_temp = commentParser.execute(podcastBean.getGuid(), podcastBean,pagetotal+"");
				}

				if (!internetYN
						&& searchResults == null) {
					System.exit(1);
				}

				// The handler was created on the main thread with the activity, so handleMessage
				// touches the views there.
				handler.sendEmptyMessage(0);
			}
		});
		t.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// A null or empty page ends paging.
			if(searchResults_temp == null || searchResults_temp.size() == 0){
				listView.hideFooter();
				loaderFlag = 999;
			}else{
				pagetotal = pagetotal+pagesize;
				searchResults.addAll(searchResults_temp);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
				loaderFlag = 0;
			}
		}
	};


	// Every close, including the swipe, plays the rightout and rightin transition.
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.rightout, R.anim.rightin);
	}

	private void wanntDeleteDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		String comment = getResources().getString(R.string.delete_comment);
		String ok = getResources().getString(R.string.yes);
		String cancel = getResources().getString(R.string.no);
		alt_bld.setMessage(comment)
		.setCancelable(true)
						.setPositiveButton(ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										List<BasicNameValuePair> parmas = new ArrayList<BasicNameValuePair>();
										parmas.add(new BasicNameValuePair("podcastTitle", podcastBean.getTitle()));
										// Sends the tapped bean's android_id field, not the
										// android_id_NON_ field checked before the dialog opened.
										parmas.add(new BasicNameValuePair("android_id", bean.android_id));
										
										Thread sThread = new Thread(new HttpSenderRunnable("http://www.podcast-service.example/statistic/deletecommentAndroid.do",parmas));
										sThread.start();
										try {
											// The request runs on its own thread while the UI
											// thread pauses for one second before the reload
											// starts.
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										// Restarts paging from offset 0 with fresh lists. A new
										// adapter is needed because the old one still holds the
										// previous list object.
										pagetotal = 0;
										searchResults =  new ArrayList<CommentNONbean>();
										searchResults_temp =  new ArrayList<CommentNONbean>();
										adapter = new CommentListAdapter(CommentActivity.this, searchResults, android_id);
										listView.setAdapter(adapter);
										createThreadAndDialog();
									}
								})
						.setNegativeButton(cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

}

/*
 * Shows a ranked podcast list for the category in PodCastList.rankingBean and the country code
 * stored in the settings database, which falls back to the US code. onCreate wires the list
 * listeners and the country button, then createThreadAndDialog loads the ranking on a worker
 * thread and posts to handler, which fills the list on the UI thread. Tapping a row starts a
 * second worker thread for an address lookup. lookupHandler then opens the podcast detail screen
 * or offers to send an add request. A fast rightward swipe anywhere on the list closes the screen.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

import paid.com.didueattherat.adapter.RankingEpisodeAdapter;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.json.RankingEpisodeJsonPaser;
import paid.com.didueattherat.json.SinglePodcastAddrPaserPaser;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.util.CommonUtil;

@SuppressLint("HandlerLeak") public class EpisodeRankingActivity extends Activity implements DialogInterface.OnDismissListener {

	/**
	 * Set only by the scroll listener below, by comparing first visible positions between
	 * scroll-state changes.
	 */
	public static boolean mIsScrollingUp = false;
	/**
	 * Last scroll state reported to onScrollStateChanged.
	 */
	public static int SCROLL_STATE = 0;
	public static String podcastAddr = "";
	/**
	 * Written by the loading thread and read by setList on the UI thread once handler receives its
	 * message.
	 */
	private List<UnRegesteredPodcastBean> searchResults = null;
	private UnRegesteredPodcastBean bean = null;
	private UnRegesteredPodcastBean tappedBean = null;
	private RankingEpisodeAdapter adapter;
	private TextView title = null;
	private TextView top_title = null;
	private ListView listView;
	private boolean internetYN = true;
	private UProgressDialog loagindDialog;
	private Button contry_btn = null;
	/**
	 * Country code sent with the ranking request and shown on the country button.
	 */
	private String countyCD = "";
	private PropertyDB proDB = null;
	private SQLiteDatabase db = null;
	private Cursor cursor = null;
	/**
	 * Gesture samples written by the touch listener and read by the swipe test in both the touch
	 * and item-click listeners.
	 */
	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0;
	private float upX = 0;
	private float downY = 0;
	private float upY = 0;
	private RankingEpisodeJsonPaser rankingParser = null;
	/**
	 * Starts at -1 so the first state change, at position 0 or later, counts as scrolling down.
	 */
	private int mLastFirstVisibleItem = -1;
	public String imgURL = "";
	public String filePath = "";


	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.episode_lanking_list);
		title = (TextView) findViewById(R.id.ranking_title);

		top_title = (TextView) findViewById(R.id.ranking_top);
		// With no ranking bean, the top title keeps its layout text.
		if (PodCastList.rankingBean != null)
			top_title.setText("\t"+PodCastList.rankingBean.getTitle());

		proDB = new PropertyDB(this);
		// If the settings database cannot be opened, the activity is asked to finish.
		try {
			db = proDB.getWritableDatabase();
		} catch (Exception e) {
			finish();
		}
		// A missing stored code falls back to "US".
		countyCD = CommonUtil.getInstance().propertyGetter(db,"list_contry_code");
		if (countyCD == null) {
			countyCD = Locale.US.getCountry();
		}
		listView = (ListView) findViewById(R.id.episode_list_row);

		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
				// a quick horizontal swipe closes the screen instead of opening the item
				if ((upTime - downTime < 300) && (upX - downX) > 190	&& Math.abs(upY - downY) < 100) {
					finish();
				} else {
					Object o = listView.getItemAtPosition(position);
					// Both fields point at the tapped row. The worker thread replaces bean with
					// the lookup result, which may be null, while tappedBean keeps the row so the
					// add-request dialog can still show its title.
					bean = (UnRegesteredPodcastBean) o;
					tappedBean = (UnRegesteredPodcastBean) o;
					// Kept in the shared loagindDialog field so lookupHandler can dismiss it when
					// the lookup ends.
					loagindDialog = new UProgressDialog(
							EpisodeRankingActivity.this);
					loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					loagindDialog.show();
					Thread thread = new Thread(new Runnable() {
						public void run() {
							SinglePodcastAddrPaserPaser addrParser = new SinglePodcastAddrPaserPaser();
							// The lookup runs off the main thread. lookupHandler was created
							// on the UI thread, so its result handling runs there and can touch
							// views and dialogs.
							bean = addrParser.execute(bean.getTitle());
							lookupHandler.sendEmptyMessage(0);
						}
					});
					thread.start();

				}
			}

		});

		// Returning false lets the list still handle each event, so clicks and scrolling work and
		// the item-click test sees the times and positions recorded here.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility") public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Zeroing the up values on each press means the previous gesture's release
					// cannot satisfy the swipe test while this finger is still down, since upX -
					// downX is then at most zero.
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
				// Tested on every event with the latest samples. Example: press at x=50, release
				// at x=260 after 200 ms with 30 px vertical drift gives 210 > 190, 200 < 300 and
				// 30 < 100, so the screen closes.
				if ((upTime - downTime < 300) && (upX - downX) > 190 && Math.abs(upY - downY) < 100) {
					finish();
				}
				return false;
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Stored statically, so it is readable without a reference to this activity.
				SCROLL_STATE = scrollState;

				// The direction is updated only on state changes. Equal positions leave
				// mIsScrollingUp unchanged.
				if (view.getId() == listView.getId()) {
					final int currentFirstVisibleItem = listView.getFirstVisiblePosition();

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

		contry_btn = (Button) findViewById(R.id.el_contry_btn);
		Locale locale = this.getResources().getConfiguration().locale;
		String phonelanguage = locale.getLanguage();
		if (phonelanguage == null || phonelanguage.equals("")) {
			phonelanguage = Locale.US.getCountry();
		}
		// getDisplayCountry() names countyCD in the device's default locale.
		Locale countryLocale = new Locale(phonelanguage, countyCD);
		contry_btn.setText(countryLocale.getDisplayCountry());

		contry_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				Intent intent = new Intent(EpisodeRankingActivity.this,CountryListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
				// finishWithoutTransition bypasses the right-slide exit animation in finish(), so the
				// leftin/leftout transition set just above is the one shown.
				finishWithoutTransition();
			}

		});
		// Loading starts only after all listeners are attached.
		createThreadAndDialog();
	}

	/**
	 * Used when the lookup returns no bean or an empty link. It reads tappedBean because bean may
	 * be null by then.
	 */
	private void wanntAddDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		String message = getResources().getString(R.string.itunes_add_request);
		message += "\n" + tappedBean.getTitle();
		String yes = getResources().getString(R.string.yes);
		String no = getResources().getString(R.string.no);
		alt_bld.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// Unknown fields get fixed placeholder values. The country code
								// and category title go with the title, and the request runs on
								// its own thread through HttpSenderRunnable.
								List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
								params.add(new BasicNameValuePair("podcastAddr","NON_ADDRESS_REQUEST"));
								params.add(new BasicNameValuePair("podcastTitle",tappedBean.getTitle()));
								params.add(new BasicNameValuePair("podcastAuthor","NON AUTHOR"));
								params.add(new BasicNameValuePair("podcastLocale",countyCD));
								params.add(new BasicNameValuePair("podcastCategory",PodCastList.rankingBean.getTitle()));
								Thread thread = new Thread(new HttpSenderRunnable("http://stats-server.example/statistic/addPlus.do", params));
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here prevents a leaked window if the screen is destroyed while a load or
		// lookup is still showing the dialog.
		if (loagindDialog != null)
			loagindDialog.dismiss();
		if (proDB != null)
			proDB.close();
		if (cursor != null)
			cursor.close();
	}

	/**
	 * 환경 설정 메뉴 삽입
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single item that has a settings icon and an empty title.
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "").setIcon(R.drawable.settings_icon);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 환경 설정 메뉴 이벤트
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens the setup screen, because only one item is added.
		Intent intent = new Intent(this, SetupActivity.class);
		startActivity(intent);
		return true;
	}
	
	/**
	 * Runs on the UI thread after the loading thread finishes, and dismisses the dialog shown by
	 * createThreadAndDialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			setList("ALL");
			loagindDialog.dismiss();
		}
	};

	private Handler offlineToastHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(EpisodeRankingActivity.this,
					getResources().getString(R.string.offline_call),
					Toast.LENGTH_LONG).show();
		}
	};

	private Handler failedDownloadToastHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(EpisodeRankingActivity.this,
					getResources().getString(R.string.faile_download_list),
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Runs on the UI thread after the lookup thread assigns bean.
	 */
	private Handler lookupHandler = new Handler() {
		public void handleMessage(Message msg) {

			loagindDialog.dismiss();

			if (bean == null || bean.getLink().equals("")) {
				wanntAddDialog();
			} else {
				// The link and bean are passed to the next screen through the CommonUtil
				// singleton, not as intent extras.
				bean.setTypeRss("PC");
				CommonUtil.getInstance().setPodcastAddr(bean.getLink());

				CommonUtil.getInstance().setBeanstatic(bean);

				Intent intent = new Intent(EpisodeRankingActivity.this,
						IndivitualPodcastInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
			}
		}
	};

	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * The ranking is fetched by the category guid and countyCD. If rankingBean is null, no request
	 * is made and searchResults keeps its current value.
	 */
	void createThreadAndDialog() {
		loagindDialog = new UProgressDialog(this);
		loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loagindDialog.show();
		Thread thread = new Thread(new Runnable() {
			public void run() {

				rankingParser = new RankingEpisodeJsonPaser();
				if (PodCastList.rankingBean != null)
				searchResults = rankingParser.execute(PodCastList.rankingBean.getGuid(),countyCD);
				// In each branch a null result toasts and closes the screen, yet handler is still
				// messaged, so the progress dialog is always dismissed.
				if (!internetYN) {
					if ((searchResults == null)) {
						finish();
					}
					offlineToastHandler.sendEmptyMessage(0);
				}
				else {
					if (searchResults == null) {
						failedDownloadToastHandler.sendEmptyMessage(0);
						finish();
					}
				}

				handler.sendEmptyMessage(0);

			}
		});

		thread.start();
	}



    /**
     * The parser's top title is shown only once a parser exists. A new adapter replaces any
     * earlier one on each call.
     */
    private void setList(String key) {

		if(rankingParser!=null)
		title.setText(rankingParser.getTopTitle());

		adapter = new RankingEpisodeAdapter(EpisodeRankingActivity.this,searchResults);

		listView.setAdapter(adapter);
	}

	/**
	 * Every close goes through here and plays the right-slide exit, including the swipe, failed
	 * loads and the back button.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.rightout, R.anim.rightin);
	}

	/**
	 * Closes without setting an exit transition, so one set just before the call is the one shown.
	 */
	public void finishWithoutTransition() {
		super.finish();
	}

}

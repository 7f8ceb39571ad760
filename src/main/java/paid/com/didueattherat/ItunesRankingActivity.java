/*
 * Shows the podcast ranking for the category in PodCastList.rankingBean and opens a podcast when a
 * row is tapped. A background thread downloads the list with ItunesXmlpaser and posts to handler,
 * which builds the adapter on the UI thread. A tap starts a second thread that resolves the feed
 * link by title. lookupHandler then either opens the info screen or offers to send an add request.
 * A quick rightward swipe finishes the screen, and the country button swaps it for
 * CountryListActivity; the worker threads reach the views only through Handler messages.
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

import paid.com.didueattherat.adapter.ItunesRankingBaseAdapter;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.json.SinglePodcastAddrPaserPaser;
import paid.com.didueattherat.json.SinglePodcastAddrPaserToiTunes;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.ItunesXmlpaser;

public class ItunesRankingActivity extends Activity implements DialogInterface.OnDismissListener{
	
	/**
	 * Last scroll state passed to onScrollStateChanged; being static, it is shared by every
	 * instance of this activity.
	 */
	public static int SCROLL_STATE;
	//스크롤 up down 판별 플래그 
	public static boolean mIsScrollingUp;
	public static String podcastAddr = "";
	
	private ItunesRankingBaseAdapter adapter;
	private UProgressDialog loagindDialog;
	private ListView listView;
	private List<UnRegesteredPodcastBean> searchResults = null;
	/**
	 * Holds the tapped row, then is replaced on the lookup thread by the lookup result, which
	 * lookupHandler reads after the message arrives.
	 */
	private UnRegesteredPodcastBean bean = null;
	private UnRegesteredPodcastBean tappedBean = null;
	private TextView top_title = null;
	public View view = null;
	private boolean internetYN= true;
	/**
	 * Country code from the property database key "list_contry_code", defaulting to "US"; it feeds
	 * the iTunes lookup, the country button label and the add request.
	 */
	private String countyCD = "";
	private Button contry_btn = null;
	
	private PropertyDB proDB = null;
	private SQLiteDatabase db = null;
	private Cursor cursor = null;
	/**
	 * Touch timestamps and coordinates written by the touch listener and read by both swipe
	 * checks.
	 */
	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0;
	private float upX = 0;
	private float downY = 0;
	private float upY = 0;
	private ItunesXmlpaser rankingParser = null;
	/**
	 * Starts at -1, so the first scroll-state change at position 0 or higher counts as scrolling
	 * down (0 > -1).
	 */
	private int mLastFirstVisibleItem = -1;

	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.title_lanking_list);
		top_title = (TextView)findViewById(R.id.ranking_top);
		if(PodCastList.rankingBean != null)
			top_title.setText("\t"+PodCastList.rankingBean.getTitle());
		CommonUtil.getInstance().setSubmintYN(false);
		proDB = new PropertyDB(this);
		// If the database cannot be opened, the activity is finished.
		try{
			db = proDB.getWritableDatabase();
		}catch(Exception ex){
			finish();
		}
		countyCD = CommonUtil.getInstance().propertyGetter(db, "list_contry_code");
		if(countyCD == null){
			countyCD = "US";
		}
		
		listView = (ListView)findViewById(R.id.title_list_row);
		listView.setFastScrollEnabled(true); 
		listView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			public void  onItemClick  (AdapterView<?>  parent, View v, int  position, long id){
				// Swipe test: release within 300 ms, moved right more than 190 px and less than
				// 100 px vertically; e.g. down at x=40, up at x=260 after 200 ms with 30 px
				// vertical drift passes (220 > 190). The touch listener returns false, so a swipe
				// can also reach here as a click, and this check keeps it from starting a lookup.
				if( upTime - downTime < 300 && upX - downX > 190 && Math.abs(upY-downY) < 100){
					finish();
				}else{
					Object  item  = listView.getItemAtPosition(position);    //  클릭한 위치의 아이템을  추출
					bean = (UnRegesteredPodcastBean)item;
					// tappedBean keeps the tapped row, because bean is overwritten by the lookup
					// result, which may be null. The add-request dialog reads its title from
					// tappedBean.
					tappedBean = (UnRegesteredPodcastBean)item;
					loagindDialog = new UProgressDialog(ItunesRankingActivity.this);
					loagindDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
					loagindDialog.show();
					// Tries SinglePodcastAddrPaserPaser first and falls back to the country-aware
					// iTunes parser when it returns null or an empty link; lookupHandler is always
					// notified, even if bean ends up null.
					Thread thread = new Thread(new Runnable(){
						public void run() {
							SinglePodcastAddrPaserPaser addrParser = new SinglePodcastAddrPaserPaser();
							// The title is read before bean is overwritten, so the fallback
							// searches for the same title.
							String title = bean.getTitle();
							bean = addrParser.execute(title);
							if(bean == null || bean.getLink().equals("")){
								SinglePodcastAddrPaserToiTunes itunesAddrParser = new SinglePodcastAddrPaserToiTunes(countyCD);
								bean = itunesAddrParser.execute(title);
							} 
							lookupHandler.sendEmptyMessage(0);
						}
					});
					
					thread.start();
				}
			}
		});
		
		listView.setOnTouchListener(new View.OnTouchListener() { 
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v,  MotionEvent event) {
				switch (event.getAction()) { 
				// Up values are cleared on each new press so the previous gesture's release cannot
				// satisfy the swipe test: with upX 0, upX - downX is never above 190.
				case MotionEvent.ACTION_DOWN: { 
					downTime = 0;
					downX = 0;
					upTime = 0;
					upX = 0;
					downTime = System.currentTimeMillis();
					downX = event.getX();
					downY = event.getY();
				}
				break;
				case MotionEvent.ACTION_UP: 
					upTime = System.currentTimeMillis();
					upX = event.getX();
	    			upY = event.getY();
	    		break;
				}
		        // Runs on every event, including moves; it only passes after ACTION_UP has stored
		        // fresh values for this gesture.
		        if( upTime - downTime < 300 && upX - downX > 190 && Math.abs(upY-downY) < 100){
				finish();
		        }
		        // Returning false leaves scrolling and item clicks to the ListView.
		        return false; 
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				SCROLL_STATE = scrollState; 
				if(view.getId() == listView.getId()) { 
		            final int currentFirstVisibleItem = listView.getFirstVisiblePosition(); 
		            // A smaller first visible position than last time means scrolling up; an equal
		            // position leaves the flag unchanged.
		            if(currentFirstVisibleItem > mLastFirstVisibleItem) { 
		                mIsScrollingUp = false; 
		            } else if(currentFirstVisibleItem < mLastFirstVisibleItem) { 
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
		
		contry_btn = (Button)findViewById(R.id.tr_contry_btn);
		Locale locale = getResources().getConfiguration().locale;
		String phonelanguage = locale.getLanguage();
		// With no phone language, "US" is used as the language code for the display name below.
		if (phonelanguage == null || phonelanguage.equals("")){
			phonelanguage = "US";
		}
		// getDisplayCountry names countyCD in the phone's language, e.g. language "fr" with "DE"
		// gives the French name of Germany.
		Locale countryLocale = new Locale(phonelanguage, countyCD);
		contry_btn.setText(countryLocale.getDisplayCountry());
		contry_btn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ItunesRankingActivity.this, CountryListActivity.class);
				startActivity(intent); 
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
				// finishWithoutTransition skips the right-slide exit override, so the leftin/leftout transition
				// set just above stays in effect.
				finishWithoutTransition();
			}});
		
		
		createThreadAndDialog();
	}
	
	/**
	 * Shown when no feed link was found; "Yes" sends the tapped title, country code and category
	 * as an add request.
	 */
	private void wanntAddDialog(){
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		String message = getResources().getString(R.string.itunes_add_request);
		message = message + "\n" + tappedBean.getTitle();
		final String yes = getResources().getString(R.string.yes);
		final String no = getResources().getString(R.string.no);
		alt_bld.setMessage(message).setCancelable(
				true).setPositiveButton(yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					// Action for 'Yes' Button
					Thread thread = new Thread(new Runnable(){
						public void run() {
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("podcastAddr", "NON_ADDRESS_REQUEST"));
							params.add(new BasicNameValuePair("podcastTitle", tappedBean.getTitle()));
							params.add(new BasicNameValuePair("podcastAuthor", "NON AUTHOR"));
							params.add(new BasicNameValuePair("podcastLocale", countyCD));
							params.add(new BasicNameValuePair("podcastCategory", PodCastList.rankingBean.getSubTitle()));
							Thread httpthread = new Thread(new HttpSenderRunnable("http://stats.example/statistic/addPlus.do", params));
							httpthread.start();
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
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		if(loagindDialog != null){
			loagindDialog.dismiss();	
		}
		if(proDB != null){
			proDB.close();
		}
		if(cursor != null){
			cursor.close();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single untitled item showing the settings icon.
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "").setIcon(R.drawable.settings_icon);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent intent = new Intent(ItunesRankingActivity.this, SetupActivity.class);
		startActivity(intent); 
		
		return true;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
	
	/**
	 * Shows the progress dialog, then downloads the ranking off the UI thread; handler or
	 * onDestroy dismisses the dialog.
	 */
	private void createThreadAndDialog(){
		loagindDialog = new UProgressDialog(ItunesRankingActivity.this);
		loagindDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		loagindDialog.show();
		
		Thread thread = new Thread(new Runnable(){
			public void run() {
				
				if(PodCastList.rankingBean == null){
					// With no category chosen, handler is still messaged so the dialog is
					// dismissed.
					handler.sendEmptyMessage(0);
				}else{
					rankingParser = new ItunesXmlpaser(PodCastList.rankingBean.getGuid());

					if(PodCastList.rankingBean != null){
						searchResults = rankingParser.execute();
                    }
					
					// Offline with no results ends the whole process; offline with results shows a
					// toast and continues to the list.
					if(internetYN == false ){
						if(searchResults == null){
							System.exit(1);
						}
						offlineToastHandler.sendEmptyMessage(0);
					}else{ 
						// A failed download shows a toast and finishes; onDestroy then dismisses
						// the progress dialog.
						if(searchResults == null){
							failedDownloadToastHandler.sendEmptyMessage(0);
							finish();
							return;
						}
					}
					handler.sendEmptyMessage(0);
				}
				
			}
		});
		
		thread.start();

	}
	
	/**
	 * Creates a new adapter over searchResults on each call.
	 */
	private void setList(String key){
		adapter = new ItunesRankingBaseAdapter(this, searchResults);
		listView.setAdapter(adapter);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			setList("ALL");
			loagindDialog.dismiss();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler lookupHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loagindDialog.dismiss();
			// On success the bean is marked "PC" and stored with its link in the CommonUtil
			// singleton, where IndivitualPodcastInfoActivity can read it, before that screen is
			// started.
			if(bean != null && !bean.getLink().equals("")){
				bean.setTypeRss("PC");
				CommonUtil.getInstance().setPodcastAddr(bean.getLink()); 
				CommonUtil.getInstance().setBeanstatic(bean);
				Intent intent = new Intent(ItunesRankingActivity.this, IndivitualPodcastInfoActivity.class);
				startActivity(intent); 
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
			}else{
				wanntAddDialog();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler offlineToastHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(ItunesRankingActivity.this, getResources().getString(R.string.offline_call), Toast.LENGTH_LONG).show();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler failedDownloadToastHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(ItunesRankingActivity.this, getResources().getString(R.string.faile_download_list), Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.rightout, R.anim.rightin);
	}	
	/**
	 * Ends the activity without overriding the exit transition set by the caller.
	 */
	public void finishWithoutTransition(){
		super.finish();
	}	
}

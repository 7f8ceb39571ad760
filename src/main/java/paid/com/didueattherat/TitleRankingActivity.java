/*
 * Shows a ranked list of podcast titles for one category and country, fetched on a background
 * thread and handed to the UI thread through Handler messages. onCreate reads the stored country
 * code, wires the tap, swipe, scroll and country-button listeners, then calls
 * createThreadAndDialog, whose worker fills searchResults before handler builds the adapter and
 * dismisses the progress dialog. Tapping a row starts a second worker that looks up the tapped
 * title. lookupHandler then either opens the podcast info screen with the found link or offers to
 * send a request for that title. Both workers share the loagindDialog field, which their handlers
 * and onDestroy dismiss.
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

import paid.com.didueattherat.adapter.RankingBaseAdapter;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.json.RankingJsonPaser;
import paid.com.didueattherat.json.SinglePodcastAddrPaserPaser;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.util.CommonUtil;

@SuppressLint("HandlerLeak")
public class TitleRankingActivity extends Activity implements DialogInterface.OnDismissListener{
	
    /**
     * Static, so every instance of this activity shares them; the scroll listener below writes
     * both.
     */
    public static int SCROLL_STATE = 0;
    public static boolean mIsScrollingUp = false;
    public static String podcastAddr = "";
	private RankingBaseAdapter adapter;
	private List<UnRegesteredPodcastBean> searchResults = null;
	private UnRegesteredPodcastBean bean=null;
	private UnRegesteredPodcastBean tappedBean=null;
	private ListView listView;
	private TextView title=null; 
	private TextView top_title=null; 
	public  View view = null;
	/**
	 * Only set here, so createThreadAndDialog takes the branch where internetYN is true.
	 */
	private boolean internetYN = true;
	private UProgressDialog loagindDialog;
	
	/**
	 * Read from the property store in onCreate and falls back to "US" when no value is stored. It
	 * is sent with the ranking request and with a submitted title request.
	 */
	private String countyCD="";
	private Button contry_btn=null;
	
	private PropertyDB proDB = null;
	private SQLiteDatabase db = null;
	private Cursor cursor = null;
	/**
	 * Timestamps and coordinates from the last touch-down and touch-up. They are written by the
	 * touch listener and read by both swipe checks. Example: down at x=10 at 1000 ms and up at
	 * x=250 at 1200 ms gives 200 < 300 and 240 > 190, so the swipe closes the screen.
	 */
	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0;
    private float upX = 0;
    private float downY = 0;
    private float upY = 0;
    private RankingJsonPaser rankingParser=null;
    /*************Scroll EventListener***********************/
    private int mLastFirstVisibleItem=-1;
 
    @Override
    public void onStop(){
    	super.onStop();
    }
	/**
	 * Called when the activity is first created.
	 */
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.title_lanking_list);
	        
	        title=(TextView)findViewById(R.id.ranking_title);
	        top_title=(TextView)findViewById(R.id.ranking_top);
	        if(PodCastList.rankingBean!=null){
	        	top_title.setText("\t"+PodCastList.rankingBean.getTitle());
	        }
	        
	        CommonUtil.getInstance().setSubmintYN(false);
	        //getDataBase
	        proDB = new PropertyDB(this);		
	        // If the database cannot be opened, the screen is closed.
	        try {
				db = proDB.getWritableDatabase();
			} catch(Exception e){
				finish();
			}

			countyCD=CommonUtil.getInstance().propertyGetter(db, "list_contry_code");
			if(countyCD==null){
				countyCD="US";
	    	}
			
	        listView = (ListView) findViewById(R.id.title_list_row);
	        listView.setFastScrollEnabled(true);

	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	          @Override
	          public void onItemClick(
	        	AdapterView<?> parent, View v, int position, long id) 
	          {
	        	
	        	// This is the same swipe test as in the touch listener. A row tap that ends a fast
	        	// right swipe closes the screen instead of looking up the row.
	        	if(((upTime-downTime)<300)&&((upX-downX)>190)&& 
	           			(Math.abs(upY-downY)<100)){
	           		
	           		finish();
	           		
	           	}else{
	        
	            Object o = listView.getItemAtPosition(position);
	            // Both fields point at the tapped row. The worker thread replaces bean with the
	            // lookup result, which may be null, while tappedBean keeps the tapped title for the
	            // request dialog.
	            bean = (UnRegesteredPodcastBean) o;
	            tappedBean = (UnRegesteredPodcastBean) o;
	            
						// Stays up while the lookup runs; lookupHandler dismisses it.
						loagindDialog   = new  UProgressDialog(TitleRankingActivity.this);
						loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						loagindDialog.show();

						// Start lengthy operation in a background thread
						Thread thread = new Thread(new Runnable() {
							public void run() {
								SinglePodcastAddrPaserPaser addrParser= new SinglePodcastAddrPaserPaser();
								// The title is read from the tapped bean before bean is
								// overwritten with the lookup result.
								bean=addrParser.execute(bean.getTitle());
								// Returns to the main thread, where the dialog and the next screen
								// can be handled.
								lookupHandler.sendEmptyMessage(0);
							}
						});
					    thread.start();
					 }   
	          }
	        }); 

			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
	
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Clearing the up values on each touch-down keeps an earlier gesture's
						// ACTION_UP from passing the swipe test before this gesture ends.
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
					}
	
					// a quick horizontal swipe to the right closes the screen
					if(((upTime-downTime)<300)&&((upX-downX)>190)&& 
		           			(Math.abs(upY-downY)<100)){
						
						finish(); 
	           	   }
					// Returning false leaves scrolling and item clicks to the ListView.
					return false;
				}
			});
	        
	        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	            
	            @Override
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	            	TitleRankingActivity.SCROLL_STATE=scrollState;
	            	if (view.getId() == listView.getId()) {
	                    final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
	                    // Direction comes from comparing the first visible position with the
	                    // previous one. An equal position leaves mIsScrollingUp unchanged.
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
	        
	        contry_btn =(Button)findViewById(R.id.tr_contry_btn);
			// getDisplayCountry() names the country in the device's display language. The language
			// part of countryLocale does not change that text.
			Locale locale =  getResources().getConfiguration().locale;
			String phonelanguage = locale.getLanguage();
			// An empty language code is replaced with "US".
			if(phonelanguage==null||phonelanguage.equals("")){
				phonelanguage="US";
			}
			// For example, countyCD "DE" gives a button labelled with that country's name, such as
			// "Germany" on an English device.
			Locale countryLocale =  new Locale(phonelanguage, countyCD);	
			contry_btn.setText(countryLocale.getDisplayCountry());
			
			contry_btn.setOnClickListener(new View.OnClickListener() {   
				
	            @Override   
	            public void onClick(View v) {
	            	Intent intent = new Intent(TitleRankingActivity.this, CountryListActivity.class); 
	     	   		startActivity(intent);
	     	   		overridePendingTransition(R.anim.leftin, R.anim.leftout);
	     	   		// finishWithoutTransition skips the right-out animation, so the leftin/leftout transition set
	     	   		// just above stays in effect.
	     	   		finishWithoutTransition();
	            }
	        }); 
			// Runs last, after listView exists, because handler later sets its adapter.
			createThreadAndDialog();
	    }
		
		/**
		 *  Submint Dialog생성, 원하는 Podcast가 없을경우..
		 */
		private void wanntAddDialog(){
			// Reached from lookupHandler when no usable link was found. It uses tappedBean because
			// bean may be null at this point. Yes posts the title, country and category from a new
			// thread through HttpSenderRunnable, and No only closes the dialog.
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			
			String requset_msg = getResources().getString(R.string.itunes_add_request);
			requset_msg = requset_msg+"\n"+tappedBean.getTitle();
			String ok_msg = getResources().getString(R.string.yes);
			String cancel_msg = getResources().getString(R.string.no);
			alt_bld.setMessage(requset_msg).setCancelable(
				true).setPositiveButton(ok_msg,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
							// A fixed marker value is sent in place of a real address, along with
							// a fixed author value.
							pairs.add(new BasicNameValuePair("podcastAddr", "NON_ADDRESS_REQUEST"));
							pairs.add(new BasicNameValuePair("podcastTitle", tappedBean.getTitle()));
							pairs.add(new BasicNameValuePair("podcastAuthor", "NON AUTHOR"));
							pairs.add(new BasicNameValuePair("podcastLocale", countyCD));
							pairs.add(new BasicNameValuePair("podcastCategory", PodCastList.rankingBean.getTitle()));
							
							Thread thread = new Thread(new HttpSenderRunnable("http://www.podcast-service.example/statistic/addPlus.do", pairs));
							thread.start();
						}
					}).setNegativeButton(cancel_msg,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}});

			AlertDialog alert = alt_bld.create();
			alert.show();		
		}
		
		@Override
		public void onDestroy(){
			super.onDestroy();
			// Dismisses a progress dialog that may still be showing, so its window is not left
			// attached when the activity dies.
			if(loagindDialog != null){
				loagindDialog.dismiss();
			}
			if(proDB!=null)
			proDB.close();
			if(cursor!=null)
			cursor.close();
		}
		public boolean onCreateOptionsMenu(Menu menu) {

			// Adds one item that has only an icon and an empty title.
			menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "").setIcon(R.drawable.settings_icon);
			
			return super.onCreateOptionsMenu(menu);
		}
		
		public boolean onOptionsItemSelected(MenuItem item) {
				
			// Every menu selection opens the setup screen, whatever item was chosen.
			Intent intent = new Intent(this, SetupActivity.class);
	   		startActivity(intent);
			
			// configuration action
			return true;
			
		}
		/**
		 * Shows the progress dialog and fetches the ranking off the main thread. When rankingBean
		 * is null, searchResults stays null and the online branch shows the failure toast and
		 * closes the screen.
		 */
		private void createThreadAndDialog() {
			loagindDialog   = new  UProgressDialog(this);
			loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loagindDialog.show();

			// Start lengthy operation in a background thread
			Thread thread = new Thread(new Runnable() {
				public void run() {
					rankingParser  = new RankingJsonPaser();
					if(PodCastList.rankingBean!=null){
						searchResults=rankingParser.execute(PodCastList.rankingBean.getGuid(),countyCD);
					}
					// In the offline branch, a missing list ends the whole process; otherwise a
					// toast is shown and the list is still built.
					if (!internetYN){
						   	if (searchResults==null)
						   			System.exit(1);
						   	offlineToastHandler.sendEmptyMessage(0);
					}else{
						   	if (searchResults==null){
						   		// The toast goes through a Handler because the worker is not on
						   		// the UI thread. finish() is then called from the worker, and
						   		// returning skips handler, so the adapter is never built with a
						   		// null list.
						   		failedDownloadToastHandler.sendEmptyMessage(0);
						   		finish();
						   		return;
						   	}
					}
					// Reached only when searchResults is usable, or when offline with a list.
					handler.sendEmptyMessage(0);
				}
			});
		    thread.start();
		}
		
		/**
		 * Created when the activity is constructed on the main thread, so handleMessage runs on
		 * the UI thread.
		 */
		private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				setList();
	            loagindDialog.dismiss();
		}
		};
		
private Handler offlineToastHandler = new Handler() {
@Override
	public void handleMessage(Message msg) {
	Toast.makeText(TitleRankingActivity.this, getResources().getString(R.string.offline_call), Toast.LENGTH_LONG).show();
	}
};
private Handler failedDownloadToastHandler = new Handler() {
@Override
public void handleMessage(Message msg) {
	Toast.makeText(TitleRankingActivity.this, getResources().getString(R.string.faile_download_list), Toast.LENGTH_LONG).show();
	}
	};

private Handler lookupHandler = new Handler(){
@Override
public void handleMessage(Message msg) {
	// Dismissed first, so the spinner is gone whichever branch follows.
	loagindDialog.dismiss();
	
	// A non-null result with a non-empty link is tagged "PC" and stored with its link in the
	// CommonUtil instance before the info screen starts. A null result or an empty link leads to
	// the request dialog instead.
	if(bean!=null && !bean.getLink().equals("")){
			bean.setTypeRss("PC");
			CommonUtil.getInstance().setPodcastAddr(bean.getLink());
			CommonUtil.getInstance().setBeanstatic(bean);
			Intent intent = new Intent(TitleRankingActivity.this, IndivitualPodcastInfoActivity.class); 
	   		startActivity(intent);
	   		overridePendingTransition(R.anim.leftin, R.anim.leftout);
	}else{
			wanntAddDialog();
	}
}
};

		private void setList(){
			// The top title comes from the same parser instance the worker used.
			if(rankingParser!=null){
				title.setText(rankingParser.getTopTitle());
			}
			adapter = new RankingBaseAdapter(TitleRankingActivity.this,searchResults);
			listView.setAdapter(adapter);
		}
		public void onDismiss(DialogInterface dialog) {
		}
		/**
		 * Every close, including swipes and failed downloads, plays the right-out transition.
		 */
		public void finish() {
			super.finish();
			overridePendingTransition(R.anim.rightout, R.anim.rightin);
			
		}
		/**
		 * Closes the screen without the transition that finish() adds.
		 */
		public void finishWithoutTransition() {		
			super.finish();
			
		}
}

/*
 * Lists the episodes of one podcast feed and hands the chosen one to an external viewer through an
 * ACTION_VIEW intent. onCreate takes the podcast info bean from the "MyClass" intent extra, or
 * from PodCastList.getPodCastInfo() when that is missing. It ends the process when no bean is
 * found or the bean is marked offline. After posting an ongoing notification it starts
 * createThreadAndDialog, whose worker parses the feed before handler builds the adapter. Taps and
 * long presses stop MusicService before opening the episode, and a fast right swipe closes the
 * screen.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import paid.com.didueattherat.adapter.VideoBaseAdapter;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.xml.VideoXmlpaser;

@SuppressLint("HandlerLeak")
public class VideoList extends Activity implements DialogInterface.OnDismissListener{
	
    /**
     * Used by setStatusBar to post the ongoing notification, which onDestroy cancels.
     */
    private NotificationManager mNotificationManager;
    private Notification notification; 
    private CharSequence titleCS,peep;
    private PendingIntent contentIntent;
    
    private ListView listView;
    public final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private VideoXmlpaser videoParser;
	private VideoBaseAdapter adapter;
	private TextView textView;
	private UProgressDialog loagindDialog;
	private List<FileInfoBean> searchResults = null;
	private FileInfoBean fib =null;
	private PodCastInfoBean podItemInfo=null;
	private PodCastInfoBean podItemInfoClon=null;
	public  View view = null;
	/**
	 * Set from the bean's getInternetYN(): 0 means false and any other value means true.
	 */
	private boolean internetYN = false;
	private String shownTitle="";
	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0;
    private float upX = 0;
    private float downY = 0;
    private float upY = 0;
    /**
     * Identifier under which setStatusBar posts its notification.
     */
    private final int HELLO_ID = 1;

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
	        setContentView(R.layout.videolist);
	        textView=(TextView)findViewById(R.id.videotitle);
	        listView = (ListView) findViewById(R.id.VideoListView);
	        // Posts the notification before the bean is resolved.
	        setStatusBar();
	        
	        Bundle extras = getIntent().getExtras();  
	        try{
	        	// When the intent has no extras, the NullPointerException is caught and the bean
	        	// comes from PodCastList instead. A clone is kept as a second copy.
	        	podItemInfo = (PodCastInfoBean) extras.getParcelable("MyClass");
	        }catch(NullPointerException e){
	        	podItemInfo = PodCastList.getPodCastInfo();
	        	try {
	        		if(podItemInfo!=null)
	        		podItemInfoClon = (PodCastInfoBean)podItemInfo.clone();
	        	} catch (CloneNotSupportedException e1) {
	        		e1.printStackTrace();
	        	}
	        	
	        }
	        
	        // Also covers an extras bundle whose "MyClass" entry is missing or null.
	        if(podItemInfo==null){
	        	podItemInfo = PodCastList.getPodCastInfo();
	        	try {
	        		if(podItemInfo!=null)
	        		podItemInfoClon = (PodCastInfoBean)podItemInfo.clone();
	        	} catch (CloneNotSupportedException e) {
	        		e.printStackTrace();
	        	}
	        	if(podItemInfo==null)
	        		podItemInfo=podItemInfoClon;
	        }
	        
	        // Without a bean the whole process exits rather than only this screen.
	        if(podItemInfo==null)
	        System.exit(1);
	        if (podItemInfo.getInternetYN()==0){
	        	internetYN = false;
	        }else{	
	        	internetYN = true;
	        }
	        // An offline bean also ends the process, so the worker only ever runs with internetYN
	        // true.
	        if (!internetYN){
	           	 System.exit(1);
	        }
	     
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	          @Override
	          public void onItemClick(
	        	AdapterView<?> parent, View v, int position, long id) 
	          {
	        	   // This is the same fast right-swipe test as in the touch listener. A tap that
	        	   // ends such a swipe closes the screen instead of opening the episode.
	        	   if(((upTime-downTime)<300)&&((upX-downX)>190)&& 
	           			(Math.abs(upY-downY)<100)){
	           		
	           		finish(); 
	           		
	           	   }else{
	            fib = (FileInfoBean) listView.getItemAtPosition(position);
	          	// Titles longer than 27 characters are cut to 26 plus "..". For example, a
	          	// 40-character title is shown as 28 characters.
	          	if (fib.getTitle().length()>27){
					shownTitle=fib.getTitle().substring(0, 26)+"..";
				}else{
				  	shownTitle=fib.getTitle();
				}

				textView.setText(shownTitle);
				Intent intent;


				// Opens the original guid when it is non-empty, and falls back to the enclosure
				// URL otherwise.
				if(!fib.getOriginGuid().equals(""))
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fib.getOriginGuid())); 
				else
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fib.getEnclosure_url())); 
				
		   		// Stops MusicService before the external viewer starts.
		   		stopService(new Intent(VideoList.this, MusicService.class));
			   	startActivity(intent); 
			   	overridePendingTransition(R.anim.leftin, R.anim.leftout);
	           	}
	          }
	        }); 
	        
	        // a long click always opens the enclosure URL
	        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, final View view,
						int position, long id) {
					
            	fib = (FileInfoBean) listView.getItemAtPosition(position);
  
			  	// Long press uses a shorter limit: titles over 21 characters show the first 20
			  	// plus "..".
			  	if (fib.getTitle().length()>21){
  					shownTitle=fib.getTitle().substring(0, 20)+"..";
				}else{
				  	shownTitle=fib.getTitle();
				}
			  	textView.setText(shownTitle);
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fib.getEnclosure_url())); 
		   		stopService(new Intent(VideoList.this, MusicService.class));
			   	startActivity(intent); 
			   	overridePendingTransition(R.anim.leftin, R.anim.leftout);
			   	
				
				// Returning true consumes the long press, so the regular click handler does not
				// fire as well.
				return true;

			}
	        	
	        });
	        
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
	
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Clearing the up values on touch-down keeps the previous gesture from
						// passing the swipe test.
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
					// Returning false leaves scrolling and clicks to the ListView.
					return false;
				}
			});
			createThreadAndDialog();
			
	    }
		@Override
			public void onDestroy(){
				super.onDestroy();
			if(loagindDialog != null){
				loagindDialog.dismiss();
			}	
			// The notification carries FLAG_NO_CLEAR, so the user cannot dismiss it; it is removed
			// here instead.
			mNotificationManager.cancelAll();
			}
			public void setStatusBar(){
		        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		        
		        peep=getText(R.string.squeak);
		        titleCS=getText(R.string.app_name);
		
		        // Tapping the notification reopens VideoList through contentIntent. FLAG_NO_CLEAR
		        // keeps the notification from being cleared with the others.
		        notification = new Notification(R.drawable.ic_launcher,titleCS, System.currentTimeMillis());
		 
		        Intent notificationIntent = new Intent(this, VideoList.class);
		        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		 
		        notification.setLatestEventInfo(this, titleCS, peep, contentIntent);
		        notification.flags |= Notification.FLAG_NO_CLEAR;
		        mNotificationManager.notify(HELLO_ID, notification);
			}
			public boolean onCreateOptionsMenu(Menu menu) {

				// Adds one icon-only item, and onOptionsItemSelected opens the setup screen for
				// any selection.
				menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "").setIcon(R.drawable.settings_icon);
				
				return super.onCreateOptionsMenu(menu);
			}
			
			public boolean onOptionsItemSelected(MenuItem item) {
					
				Intent intent = new Intent(this, SetupActivity.class);
		   		startActivity(intent);
				
				// configuration action
				return true;
				
			}
		

			/**
			 * Parses the feed off the main thread, reversing the order when the bean's
			 * isBoolReverse() is set. A null result shows a toast and closes the screen.
			 */
			void createThreadAndDialog() {
				
				loagindDialog   = new  UProgressDialog(this);
				loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				loagindDialog.show();
		
				// Start lengthy operation in a background thread
				Thread thread = new Thread(new Runnable() {
					public void run() {
						videoParser = new VideoXmlpaser(podItemInfo.getGuid(),VideoList.this,internetYN,podItemInfo);
						searchResults = videoParser.getList(podItemInfo.isBoolReverse());
						if (!internetYN){
							finish();
						   	if (searchResults==null)
						   			System.exit(1);
						   	offlineToastHandler.sendEmptyMessage(0);
						}else{
						   	if (searchResults==null){
					
						   		// The toast goes through a Handler because this runs on the worker
						   		// thread. Returning skips handler, so no adapter is built from a
						   		// null list.
						   		failedDownloadToastHandler.sendEmptyMessage(0);
						   		finish();
						   		return;
						   	}
						}
						handler.sendEmptyMessage(0);
					}
				});
			    thread.start();
			}
			
		/**
		 * Created on the main thread when the activity is constructed, so the adapter is set on
		 * the UI thread.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				//専用のBaseAdapterを作成して、アダプターに敷設する。	
					adapter = new VideoBaseAdapter(VideoList.this,searchResults,internetYN,podItemInfo);
					listView.setAdapter(adapter);
	                loagindDialog.dismiss();
			}
	
		};
		private Handler offlineToastHandler = new Handler() {
		    @Override
				public void handleMessage(Message msg) {
	        	Toast.makeText(VideoList.this, getResources().getString(R.string.offline_call), Toast.LENGTH_LONG).show();
				}
		};
		private Handler failedDownloadToastHandler = new Handler() {
		    @Override
			public void handleMessage(Message msg) {
	        	Toast.makeText(VideoList.this, getResources().getString(R.string.faile_download_list), Toast.LENGTH_LONG).show();
			}
		};
				
		public void onDismiss(DialogInterface dialog) {
		}
		/**
		 * Every close plays the right-out transition, including the swipe and failed-download
		 * paths.
		 */
		public void finish() {
			super.finish();
			overridePendingTransition(R.anim.rightout, R.anim.rightin);
			
		}
}

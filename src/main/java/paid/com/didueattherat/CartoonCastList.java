/*
 * Shows the comic entries of one podcast feed as a list and opens a chosen entry as a page of
 * images. onCreate takes the podcast info from the intent extras or from PodCastList, then starts
 * a worker thread that parses the feed and pulls image URLs out of each description. The thread
 * hands its list back through handlers on the UI thread, which build the adapter and show toasts.
 * A tap marks the entry as played in the TIMER table, builds the HTML into the static
 * cartoon_html, and then starts CartoonImgActivity, which reads that field. A quick rightward
 * swipe closes the screen.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import paid.com.didueattherat.adapter.CartoonBaseAdapter;
import paid.com.didueattherat.bean.CartoonItemInFoNONbean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.xml.CartoonCastDescToImgXmlpaser;
import paid.com.didueattherat.xml.CartoonCastXmlpaser;

@SuppressLint("HandlerLeak")
public class CartoonCastList extends Activity implements DialogInterface.OnDismissListener{
	private CartoonCastXmlpaser castParser;
	private CartoonBaseAdapter adapter;
	private ListView listView;//一覧コントロール
	private ProgressDialog loagindDialog;
	public final int DIALOG_DOWNLOAD_PROGRESS = 0;//DIALOGのタイプ
	/**
	 * Shared with CartoonImgActivity, which reads it in onCreate, so it must be set before that
	 * activity is started.
	 */
	protected static String cartoon_html = "";//HTML
	
    //リスト内容
    private ArrayList<CartoonItemInFoNONbean> searchResults = null;
    //リストからの選択オブジェクト
    private CartoonItemInFoNONbean fib = null;
    /**
     * podItemInfoClon holds a clone of the info taken from PodCastList, used only if a second
     * lookup returns null.
     */
    private PodCastInfoBean podItemInfo = null;
    private PodCastInfoBean podItemInfoClon = null;
	public View view = null;
	private boolean internetYN = false;//インターネットに繋がっているかのフラグ
	//リストの中にスライドを監視する様のオブジェクト
	private long downTime=0, upTime=0;
    /**
     * Touch points and times of the last gesture, written by the touch listener and read by both
     * the touch and click listeners to detect a swipe.
     */
    private float downX=0.0f, upX=0.0f, downY=0.0f, upY=0.0f;
	private int imgWidth = 0;
	private PropertyDB proDB = null;
	private SQLiteDatabase db = null;
	
    /*PODCASTのタイトル*/
    private String podcastTitle = "";
    boolean booActivityPauser = true;
	/**一覧を1秒ごとに再描画する*/
	private Handler reflashhandler = new Handler(){
		public void handleMessage(Message msg) {
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			reflashhandler.sendEmptyMessageDelayed(0, 1000);
		}
	};
    
	
    @Override
    public void onStop()
    {
    	super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.videolist);
        listView = (ListView) findViewById(R.id.VideoListView);
    	
        // When the intent has no extras, getParcelable throws NullPointerException, and the catch
        // below falls back to PodCastList.
        Bundle data = this.getIntent().getExtras();
        proDB = new PropertyDB(this);
        db = proDB.getWritableDatabase();
        
		try{
			podItemInfo= (PodCastInfoBean) data.getParcelable("MyClass");
		}catch(NullPointerException npe){
			podItemInfo = PodCastList.getPodCastInfo();
			try {
				if(podItemInfo != null)
					podItemInfoClon = (PodCastInfoBean) podItemInfo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		if(podItemInfo == null){
			podItemInfo = PodCastList.getPodCastInfo();
			try {
				if(podItemInfo != null)
					podItemInfoClon = (PodCastInfoBean) podItemInfo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			if(podItemInfo == null){
				podItemInfo = podItemInfoClon;
			}
		}
		// With no podcast info from any source, or with the offline flag set, the whole process
		// exits rather than just this screen.
		if(podItemInfo == null){
			System.exit(1);
		}
		
		if(podItemInfo.getInternetYN() == 0){
			internetYN = false;
		}else{
			internetYN = true;
		}
		
		if(!this.internetYN){
			System.exit(1);
		}
		
        this.podcastTitle = podItemInfo.getTitle();
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				// Repeats the swipe test from the touch listener, so a swipe that ends on a row
				// closes the screen instead of opening the row.
				if((upTime - downTime < 300) && (upX - downX > 190) &&(Math.abs(upY - downY) < 100)){
	   				finish();//Activityを閉じる
				}else{
					//一覧からの選択オブジェクトを取得する
					Object o = listView.getItemAtPosition(position);
		            // (Fib)に変換
		            final CartoonItemInFoNONbean fib = (CartoonItemInFoNONbean) o;
		            CartoonCastList.this.fib = fib;
		            /*再生判定用の変数*/
		            String result = "Y";
		            Cursor cursor = CartoonCastList.this.db.rawQuery("select playflag from TIMER where podtitle = ? and filetitle = ?",
		            		new String[]{String.valueOf(CartoonCastList.this.podcastTitle), String.valueOf(fib.title)});
		            if(cursor.getCount() >= 1){
						cursor.moveToNext();
		            	if(cursor.getString(0) != null){
		            		result = cursor.getString(0);
		            	}else{
		            		result = "N";
		            	}
		            }
		            if(cursor != null){
		            	cursor.close();
		            }
		            // Marks the entry as played in the database and in the bean, so the
		            // once-a-second redraw shows the new state.
		            if(!result.equals("Y")){
		    			CartoonCastList.this.db.execSQL("UPDATE TIMER SET playflag = 'Y' where podtitle = ? and filetitle = ?",
		    					new Object[]{String.valueOf(CartoonCastList.this.podcastTitle), String.valueOf(CartoonCastList.this.fib.title)});
		    			CartoonCastList.this.fib.playflag = "Y";
		            }
		            // The HTML must be stored before startActivity, because the new activity
		            // copies cartoon_html in its onCreate.
		            cartoon_html = createHtmlString(CartoonCastList.this.fib.listofImg);
		            Intent intent = new Intent(CartoonCastList.this,CartoonImgActivity.class);
		            startActivity(intent);
		            CartoonCastList.this.overridePendingTransition(R.anim.leftin, R.anim.leftout);
				}
			}
    	});
    	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,int position, long id) {
				//オブジェクト取得
				Object o = listView.getItemAtPosition(position);
	            //FIbに変換
				CartoonItemInFoNONbean fib = (CartoonItemInFoNONbean) o;
				CartoonCastList.this.fib = fib;
				//リンク先をブラウザで開く
				if(fib.link_Comments_guid != null && !fib.link_Comments_guid.equals("")){
					fib.link_Comments_guid = fib.link_Comments_guid.replaceAll(" ", "").replaceAll("\n", "").replaceAll("\t", "");
					if(!fib.link_Comments_guid.equals("")){
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(fib.link_Comments_guid));
						CartoonCastList.this.startActivity(intent);
						CartoonCastList.this.overridePendingTransition(R.anim.leftin, R.anim.leftout);
					}
				}
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
    	});
    	listView.setOnTouchListener(new View.OnTouchListener(){
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v,MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN :
					// Clearing the up values on each press stops an earlier gesture's release from
					// matching the new press.
					downTime = 0;
					downX = 0.0f;
					upTime = 0;
					upX = 0.0f;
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
				// A swipe is under 300 ms, more than 190 px to the right and under 100 px of
				// vertical drift; for example, down at x=20 and up at x=240 after 150 ms with 40
				// px drift closes the screen.
				if((upTime - downTime < 300) && (upX - downX > 190) &&(Math.abs(upY - downY) < 100)){
	   				finish();//Activityを閉じる
				}
		     	// Returning false lets the ListView still handle scrolling and item clicks.
		     	return false;
			}
    	});
    	/* THREADの生成と実行 */
        createThreadAndDialog();
        reflashhandler.sendEmptyMessageDelayed(0, 1000);//HANDLERの生成と実行
    }
    
    /**
     * このActivityのメニュー設定
     * 
     * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Only one menu item is added, and any selection opens SetupActivity.
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "").setIcon(R.drawable.settings_icon);
		return super.onCreateOptionsMenu(menu); 
	}
	/**
	 * メニュー
	 * 選択イベント
	 * 
	 * 
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
			Intent it = new Intent(CartoonCastList.this, SetupActivity.class);
			startActivity(it);

		return true;
	}    
    
	/**
	 * ダイアログを閉じた時のイベント(処理なし)
	 */
	public void onDismiss(DialogInterface dialog){
		
	}
	 /**	
	  * THREADの生成
	  * 
	  * 
	  *  */
	void createThreadAndDialog() {
					//ダイアログ表示
		         	loagindDialog = ProgressDialog.show(this,
		         			getString(R.string.connecting),
		         			getString(R.string.connecting_desc),true,true);
					 // Parsing runs off the UI thread; all view work goes back through the
					 // handlers below.
					 Thread thread = new Thread(new Runnable(){
						    @Override
						    public void run() {
						    	   /*BEAN IDを利用、オフラインからタイトルの内容などRSSから獲得する*/
						    	    castParser = new CartoonCastXmlpaser(podItemInfo.getGuid(), CartoonCastList.this,internetYN,podItemInfo);
						    		searchResults = castParser.getList();
						    		if(!internetYN){
						    			CartoonCastList.this.finish();
						    			if(searchResults == null){
						    				System.exit(1);
						    			}else{
						    				offlineToastHandler.sendEmptyMessage(0);
						    			}
						    		}else{
						    			// A null list while online queues the toast and then closes
						    			// the screen.
						    			if(searchResults == null){
						    				// A null list while online queues the failure toast,
						    				// closes the screen and skips image parsing.
						    				failedDownloadToastHandler.sendEmptyMessage(0);
							    			CartoonCastList.this.finish();
							    			return;
						    			}
						    		}
						    		/* Descriptionから画像を解析 */
						    		CartoonCastDescToImgXmlpaser descImgParser = new CartoonCastDescToImgXmlpaser(searchResults);
						    		// Replaces the list with entries whose image URLs have been
						    		// taken from their descriptions; the handler then binds this
						    		// list.
						    		searchResults = descImgParser.execute(); 
						    		handler.sendEmptyMessage(0);
						    }
					 });
					thread.start();
	}

	
	/** HANDLER
	 * 
	 * ADAPTERに設定
	 * 
	 * 
	 * */
	private Handler handler = new Handler(){
	        public void handleMessage(Message msg){
	        	
	        	// Runs on the UI thread after the worker finishes, so it can create the adapter
	        	// and close the progress dialog.
	        	adapter = new CartoonBaseAdapter(
	        			//コンテキストパラメータ
	        			CartoonCastList.this,
	        			//一覧の内容
	        			searchResults,
	        			//インターネットに繋がっているかのフラグ
	        			internetYN,
	        			//PODCAST情報
	        			podItemInfo);
	        	listView.setAdapter(adapter);//設定
	        	loagindDialog.dismiss();//ダイアログを閉じる
	        }
	};
	
	private Handler offlineToastHandler = new Handler(){
		public void handleMessage(Message msg){
			Toast.makeText(CartoonCastList.this, CartoonCastList.this.getResources().getString(R.string.offline_call), Toast.LENGTH_LONG).show();
		}
	};
	private Handler failedDownloadToastHandler = new Handler(){
		public void handleMessage(Message msg){
			Toast.makeText(CartoonCastList.this, CartoonCastList.this.getResources().getString(R.string.faile_download_list), Toast.LENGTH_LONG).show();
		}
	};
    
	/**
	 * Each URL is HTML-escaped and drawn at the full display width, with a fallback of 400 px when
	 * the width reads 0. For example, a 720 px display with two URLs gives two img tags of width
	 * 720, and an empty list gives an empty body.
	 */
	private String createHtmlString(ArrayList<String> imgs){
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		this.imgWidth = d.getWidth();
		if(this.imgWidth == 0){
			this.imgWidth = 400;
		}
		String html = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
		html += "<html><head><title></title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\"content=\"user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, width=device-width, height=device-height\"/></head><body>";
		for(String imgUrl : imgs){
			html += "<img src=\"";
			html += TextUtils.htmlEncode(String.valueOf(imgUrl));
			html += "\" width=\"" + this.imgWidth + "\"/></br>";
		}
		html += "</body></html>";
		return html;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(db != null){
			db.close();
		}
		if(proDB != null){
			proDB.close();
		}
		if(loagindDialog != null){
			loagindDialog.dismiss();
		}
		// Stops the once-a-second redraw loop; the database and its helper are closed just above.
		reflashhandler.removeMessages(0);
	}
	
    @Override
    public void onPause(){
    	super.onPause();
    	booActivityPauser = false;
    }
    @Override
    public void onResume(){
    	super.onResume();
    	booActivityPauser = true;
    }
    
	@Override
	public void finish() {
		super.finish();
		// Every close uses the rightward slide animation, swipe closes included.
		overridePendingTransition(R.anim.rightout,R.anim.rightin);
	}    
}

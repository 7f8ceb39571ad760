/*
 * Loads and shows the details of the podcast whose feed address is held in the CommonUtil
 * singleton, and lets the user subscribe to it. onCreate wires the views, then calls
 * createThreadAndDialog, which shows a progress dialog and parses the feed on a worker thread into
 * bean. The worker then signals mProgressHandler to fill the views, or errorhandler to report the
 * failure and close. The add button stores the podcast in the RSSLIST table using values from the
 * shared static bean, notifies the callback and posts statistics on background threads. bean,
 * podcastTitle and the shared address are written by the worker and read by the click handlers.
 */
package paid.com.didueattherat.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

import paid.com.didueattherat.Mp3List;
import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.IndividualPodcastBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.itunesranking.listfrag.ItunesRankingListFrag;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.util.AnimateFirstDisplayListener;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.IndividualPodcastinfoXmlpaser;

@SuppressLint("HandlerLeak")
public class IndivitualPodcastInfoDialog extends Dialog{
	private SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Told through newlyAdded only when a new row is inserted, not when the podcast already
	 * exists.
	 */
	private ItunesRankingListFrag.ToDialogCallback callback;
	
	
	private ScrollView infoScroll = null;
	private ImageView img_mypic = null;
	private TextView t_name=null;
	private TextView t_category=null;
	private TextView t_language=null;
	private TextView t_website=null;
	private TextView t_email=null;
	private TextView t_desc=null;
	private TextView t_author=null;
	private TextView btn_close=null;
	private TextView btn_add=null;
	private TextView btn_list=null;
	
	/**
	 * Null until the worker finishes; if the parser returns null, mProgressHandler closes the
	 * dialog instead of filling the views.
	 */
	private IndividualPodcastBean bean = null;
	private IndividualPodcastinfoXmlpaser infoParser = null;
	
	private UProgressDialog loagindDialog;
	
	private Context context;
	
	
	/**
	 * Touch samples for the swipe check in infoScroll's listener; each ACTION_DOWN resets them, so
	 * every gesture is measured on its own.
	 */
	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0;
	private float upX = 0;
	private float downY = 0;
	private float upY = 0;
	
	
	
	/*DB*/
	private Cursor cursor = null;
	private ContentValues row = null;
	/**
	 * Taken from the shared static bean when one exists and otherwise filled from the shown name
	 * on add; it is also passed to the parser and sent with the statistics.
	 */
	private String podcastTitle = null;
	/*DB*/
	
	/*UPLOAD*/
	public String filePath = "";
	/*UPLOAD*/
	
	 Thread thread = null;
	//쓰레드관리용예외처리
	 private Handler errorhandler = new Handler(){
		// Reached only from the worker's catch block; it runs on the thread that created the
		// dialog, closes the progress dialog, shows the toast and then closes this dialog.
		@Override
	 	public void handleMessage(Message msg) {
			loagindDialog.dismiss();
			Toast.makeText(context, context.getText(R.string.not_podcast_addr), Toast.LENGTH_LONG).show();
			dismiss();
		}
	 };
	
	public IndivitualPodcastInfoDialog(Context context, ItunesRankingListFrag.ToDialogCallback callback) {
		super(context);
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.individualpodcastinfodialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		if(CommonUtil.getInstance().getBeanstatic() != null){
			podcastTitle = CommonUtil.getInstance().getBeanstatic().getTitle();
		}
		infoScroll = (ScrollView) findViewById(R.id.sb);
		img_mypic = (ImageView) findViewById(R.id.img_mypic);
		t_name=(TextView) findViewById(R.id.t_name);
		t_author=(TextView) findViewById(R.id.t_author);
		t_category=(TextView) findViewById(R.id.t_category);
		t_language=(TextView) findViewById(R.id.t_language);
		t_website=(TextView) findViewById(R.id.t_website);
		t_email=(TextView) findViewById(R.id.t_email);
		t_name=(TextView) findViewById(R.id.t_name);
		t_desc=(TextView) findViewById(R.id.t_desc);
		btn_close=(TextView) findViewById(R.id.btn_close);
		btn_add=(TextView) findViewById(R.id.btn_add);
		btn_list=(TextView) findViewById(R.id.btn_list);
		/*List 버튼관리*/
		btn_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A bean carrying only the guid is built on each click from the shared address,
				// which the worker may have replaced with the parser's replacement URL.
				PodCastInfoBean nostaticbean = null;
				if(nostaticbean == null){
					nostaticbean = new PodCastInfoBean();
					nostaticbean.setGuid(CommonUtil.getInstance().getPodcastAddr());
				}
				Log.i("DUER", nostaticbean.getGuid());
				Intent intent = new Intent(context, Mp3List.class);
				intent.putExtra("MyClass", nostaticbean);
				context.startActivity(intent);
			}
		});
		/*add버튼관리*/
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bean == null){
					dismiss();
				}
				// An empty title falls back to the name shown in t_name, which mProgressHandler
				// filled from the parsed bean.
				if(podcastTitle == null || podcastTitle.equals("")){
					podcastTitle = t_name.getText()+"";
				}
				
				// Single quotes, tabs and newlines are removed before both the lookup and the
				// insert, so both use the same string; for example "Bob's\tShow" becomes
				// "BobsShow".
				podcastTitle=podcastTitle.replaceAll("'", "");
				podcastTitle=podcastTitle.replaceAll("\t", "");
				podcastTitle=podcastTitle.replaceAll("\n", "");
				
				// Existence is tested by cleaned title alone, so two feeds whose cleaned titles
				// are equal count as one.
				cursor = DbManager.withDB(context).rawQuery("select rsstitle from RSSLIST where rsstitle = ?", new String[]{podcastTitle});
				if (cursor.getCount() >= 1) {
					cursor.moveToNext();
					/*RSS가 이미 추가되어있습니다*/
					Toast.makeText(context,
							context.getText(R.string.rssexisted), Toast.LENGTH_SHORT).show();
				} else {
					row = new ContentValues();

					row.put("rsstitle", podcastTitle);
					// These reads need the shared static bean to be set, either before the dialog
					// opened or by mProgressHandler after a successful load.
					row.put("rsssubtitle", CommonUtil.getInstance().getBeanstatic().getAutorh());
					row.put("addr", CommonUtil.getInstance().getPodcastAddr());
					row.put("typerss", CommonUtil.getInstance().getBeanstatic().getTypeRss());
					row.put("column1", CommonUtil.getInstance().getBeanstatic().getStreamingYn());
					// column2 is left out of the row when the parsed image address is null or
					// empty.
					if(bean != null){
						if(bean.getImgAddr() != null && !bean.getImgAddr().equals("")){
							row.put("column2", bean.getImgAddr());
						}
					}
					row.put("columns3", CommonUtil.getInstance().getBeanstatic().getReverse());
					row.put("videotype", CommonUtil.getInstance().getBeanstatic().getType());
					row.put("donation_url", CommonUtil.getInstance().getBeanstatic().getDonationUrl());

					DbManager.withDB(context).insert("RSSLIST", null, row);
					Toast.makeText(context,
							context.getText(R.string.added), Toast.LENGTH_SHORT).show();
					
					//add button to callback
					callback.newlyAdded();
					
					/*통계용*/
					if(CommonUtil.getInstance().isSubmintYN()){
						// Statistics are sent at most once while the shared submit flag stays set,
						// because the flag is cleared right after the thread starts; this dialog
						// never sets it again.
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						 
			        	params.add(new BasicNameValuePair("podcastAddr", CommonUtil.getInstance().getPodcastAddr()));
			        	params.add(new BasicNameValuePair("podcastTitle", podcastTitle));
			        	params.add(new BasicNameValuePair("podcastAuthor", CommonUtil.getInstance().getBeanstatic().getAutorh()));
			        	params.add(new BasicNameValuePair("podcastLocale", CommonUtil.getInstance().propertyGetter(context, "contry_code")));
			        	params.add(new BasicNameValuePair("podcastCategory", t_category.getText()+""));
			        	
						// The request runs on its own thread so the click handler returns at once;
						// its result is not checked here.
						Thread thread = new Thread(new HttpSenderRunnable("http://stats.example/statistic/addPlus.do",params));
						thread.start();
						CommonUtil.getInstance().setSubmintYN(false);
					}
					/*통계용*/
					
					insertIntoCountry();
				}
				
				
				cursor.close();
			}
		});
		/*close버튼관리*/
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		t_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bean != null){
					if(bean.getEmail() != null && !bean.getEmail().equals("")){
						Uri uri = Uri.parse("mailto:" + bean.getEmail());
						
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						context.startActivity(intent);
					}
				}
			}
		});
		
		t_website.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bean != null && bean.getWebsite() != null && !bean.getWebsite().equals("")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getWebsite()));
					context.startActivity(intent);
				}
			}
		});
		infoScroll.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false for every event so the ScrollView still scrolls; the swipe test
				// runs after every event, not only after ACTION_UP.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
			    	downTime = 0;
			    	downX = 0;
			    	upTime = 0;
			    	upX = 0;
			    	
					
					downTime = System.currentTimeMillis();
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					upTime = System.currentTimeMillis();
					upX = event.getX();
					upY = event.getY();
					break;
				}
				// quick swipe to the right closes the dialog
				if (upTime - downTime < 300 && upX - downX > 190 && Math.abs(upY-downY) < 100) {
					// Example: down at x=40, y=100 and up 250 ms later at x=250, y=130 gives
					// 250<300, 210>190 and 30<100, so the dialog closes. Between down and up, upX
					// is still 0, so move events cannot pass the distance test while downX is not
					// negative.
					dismiss();
			    }
				return false;
			}
		});
		/*쓰레드생성*/
		createThreadAndDialog();
		
	}
	
public void createThreadAndDialog(){
		// The progress dialog is shown before the worker starts and is dismissed by whichever
		// handler the worker signals.
		loagindDialog = new UProgressDialog(context);
		loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	loagindDialog.show();
		
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					infoParser = new IndividualPodcastinfoXmlpaser(context);
					// Parsing runs off the UI thread; any exception here goes to errorhandler
					// instead of mProgressHandler.
					bean = infoParser.execute(CommonUtil.getInstance().getPodcastAddr(),podcastTitle);
					// A non-empty replacement URL overwrites the shared address, so the list
					// button, the added row and the statistics use that address afterwards.
					if(infoParser.getReplaceURL() !=null && !infoParser.getReplaceURL().equals("")){
						CommonUtil.getInstance().setPodcastAddr(infoParser.getReplaceURL());
					}
					// A zero delay queues the message at once; the handler runs on the thread that
					// created the dialog, where the views may be changed.
					mProgressHandler.sendEmptyMessageDelayed(0,0);
				}catch (Exception e) {
					e.printStackTrace();
					errorhandler.sendEmptyMessage(0);
				}
			}
		});
		
		thread.start();
}
	/*쓰레드관리*/
	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loagindDialog.dismiss();
			if(bean != null){
				t_name.setText(bean.getName());
				t_author.setText(bean.getAuthor());
				t_category.setText(bean.getCategory());
				t_language.setText(bean.getLanguage());
				t_website.setText(bean.getWebsite());
				t_email.setText(bean.getEmail());
				t_desc.setText(bean.getDesc());
				
				
				// A missing shared bean is created from the parsed data with type "PC" and
				// streaming "y", so the add button can read it; an existing bean is left
				// untouched.
				if(CommonUtil.getInstance().getBeanstatic()==null){
					CommonUtil.getInstance().setBeanstatic(new UnRegesteredPodcastBean());
					CommonUtil.getInstance().getBeanstatic().setAutorh(bean.getAuthor());
					CommonUtil.getInstance().getBeanstatic().setTitle(bean.getName());
					CommonUtil.getInstance().getBeanstatic().setTypeRss("PC");
					CommonUtil.getInstance().getBeanstatic().setStreamingYn("y");
				}
				
				CommonUtil.getInstance().imageLoader.displayImage(bean.getImgAddr(), img_mypic ,CommonUtil.getInstance().options, animateFirstListener);
			}else{
				dismiss();
			}
		};
	};
	/*쓰레드관리*/
	
	private void insertIntoCountry(){
    	// Sent on every successful add, unlike the statistics block, which depends on the submit
    	// flag; the country comes from the current locale, for example "KR" for a ko_KR setting.
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    	params.add(new BasicNameValuePair("podcastTitle", podcastTitle));
    	Locale locale = context.getResources().getConfiguration().locale;
    	params.add(new BasicNameValuePair("countrycd", locale.getCountry()));
    	
		Thread thread = new Thread(new HttpSenderRunnable("http://stats.example/statistic/podcasttocoutryinsert.do",params));
		thread.start();
    }
	
}

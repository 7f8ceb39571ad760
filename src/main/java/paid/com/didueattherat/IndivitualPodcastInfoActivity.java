/*
 * Shows one podcast feed's details above its episode list and lets the user play, open, subscribe
 * to or comment on it. onCreate wires the views and calls createThreadAndDialog, which parses the
 * feed info off the UI thread and posts to headerHandler; that fills the header and calls getList,
 * whose results reach episodeListHandler, and any parse failure goes to errorhandler, which closes
 * the screen. Tapping an episode either launches an outside viewer (video, PDF, EPUB) or goes
 * through playhandlerStream, which restarts MusicService, binds to it and records the play. The
 * podcast address and the shared podcast bean live in the CommonUtil singleton, which the parsers,
 * the header and the subscribe button all read.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.didueattherat.aidl.IMp3Controller;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

import paid.com.didueattherat.adapter.Mp3ListBaseForIndiVidual;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.IndividualPodcastBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.dialog.CommentDialog;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.service.RadioService;
import paid.com.didueattherat.util.AnimateFirstDisplayListener;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.IndividualPodcastinfoXmlpaser;
import paid.com.didueattherat.xml.XmlpaserForIndividualList;

@SuppressLint("HandlerLeak")
public class IndivitualPodcastInfoActivity extends Activity{
	/**
	 * Passed to the image loader when the header picture is shown.
	 */
	private SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Mp3ListBaseForIndiVidual adapter;
	private ImageView img_mypic = null;
	private TextView t_name = null;
	private TextView t_category = null;
	private TextView t_language = null;
	private TextView t_website = null;
	private TextView t_email = null;
	private TextView t_desc = null;
	private TextView t_author = null;
	private TextView btn_close = null;
	private TextView btn_add = null;
	private TextView btn_list = null;
	private UProgressDialog loagindDialog;
	private IndividualPodcastBean bean = null;
	private IndividualPodcastinfoXmlpaser infoParser = null;
	/**
	 * The touch listener records these six gesture values and the item click listener reads them,
	 * so both can detect a right swipe.
	 */
	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0;
	private float upX = 0;
	private float downY = 0;
	private float upY = 0;
	/**
	 * Opened by the subscribe button, closed there, and closed again in onDestroy.
	 */
	private Cursor cursor = null;
	/**
	 * Set to true after a subscription row is inserted; nothing here resets it.
	 */
	public static boolean ADDED = false;
	private ContentValues row = null;
	private String podcastTitle = null;
	private XmlpaserForIndividualList episodeListParser;
	public String filePath = "";
	/**
	 * Starts empty for the first adapter; getList replaces the reference with the parser's list on
	 * a background thread.
	 */
	private List<FileInfoBean> resultList= new ArrayList<FileInfoBean>();
	private ListView lv_episode;
	private View mheaderView;
	private Locale thisLocale;
	private Button btn_left;
	private Button playButton;
	private Button btn_right;
	private TextView comment_btn;
	/**
	 * Remote MusicService controller; stays null until a bind made in onStart or playhandlerStream
	 * connects.
	 */
	private IMp3Controller binded;
	private FileInfoBean fib;
	/**
	 * ListView position of the episode picked for streaming; the header takes position 0, so
	 * episodes start at 1.
	 */
	private int posit = -1;
	Thread thread = null;
	private ServiceConnection tserviceConnection;
	private LinearLayout ll_controller;
	private ProgressBar pb;
	private LinearLayout h_category;	
	private LinearLayout h_language;
	private LinearLayout h_author;
	private LinearLayout h_email;
	private LinearLayout h_website;
	private LinearLayout h_desc;
	/**
	 * Created on the UI thread, so both background parsers can use it to dismiss the progress
	 * dialog, show the error toast and close the screen.
	 */
	private Handler errorhandler = new Handler(){
		public void handleMessage(Message msg) {
			loagindDialog.dismiss();
			Toast.makeText(IndivitualPodcastInfoActivity.this, getText(R.string.not_podcast_addr), Toast.LENGTH_LONG).show();
			finish();
		};
	};
	/**
	 * Runs on the UI thread after the feed info is parsed; a null bean means nothing could be
	 * shown, so the screen closes.
	 */
	private Handler headerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
            loagindDialog.dismiss();
            if(bean != null){
				t_name.setText(bean.getName());	
				// Each optional field is shown only when non-empty; otherwise its whole row is
				// hidden instead of leaving an empty label.
				if(bean.getAuthor() != null && bean.getAuthor().length() > 0)
					t_author.setText(bean.getAuthor());
				else
					h_author.setVisibility(View.GONE);
				if(bean.getCategory() != null && bean.getCategory().length() > 0)
					t_category.setText(bean.getCategory());
				else
					h_category.setVisibility(View.GONE);
				
				if(bean.getLanguage() != null && bean.getLanguage().length() > 0)
					t_language.setText(bean.getLanguage());
				else
					h_language.setVisibility(View.GONE);
				
				if(bean.getWebsite() != null && bean.getWebsite().length() > 0)
					t_website.setText(bean.getWebsite());
				else
					h_website.setVisibility(View.GONE);
				
				if(bean.getEmail() != null && bean.getEmail().length() > 0)
					t_email.setText(bean.getEmail());
				else
					h_email.setVisibility(View.GONE);

				if(bean.getDesc() != null && bean.getDesc().length() > 0)
					t_desc.setText(bean.getDesc());	
				else 
					h_desc.setVisibility(View.GONE);
				
				// The shared bean is seeded only when no caller set one, and the existing one is
				// kept; getList reads its reverse flag, so this must happen before getList.
				if(CommonUtil.getInstance().getBeanstatic() == null){
					CommonUtil.getInstance().setBeanstatic(new UnRegesteredPodcastBean());
					CommonUtil.getInstance().getBeanstatic().setAutorh(bean.getAuthor());
					CommonUtil.getInstance().getBeanstatic().setTitle(bean.getName());
					CommonUtil.getInstance().getBeanstatic().setTypeRss("PC");
					CommonUtil.getInstance().getBeanstatic().setStreamingYn("y");
			    }
				CommonUtil.getInstance().imageLoader.displayImage(bean.getImgAddr(), img_mypic, CommonUtil.getInstance().options, animateFirstListener);
				// The episode fetch starts only after the header is filled, so its progress bar
				// belongs to a visible header.
				getList();
        	}else{
        		finish();
        	}
	    }
	};
	/**
	 * getList swaps in a new list object, and the adapter from onCreate still holds the old empty
	 * one, so a fresh adapter is built here.
	 */
	private Handler episodeListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){            
            if(resultList != null){            	
            	adapter = new Mp3ListBaseForIndiVidual(IndivitualPodcastInfoActivity.this, resultList);
                lv_episode.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            // The player controls stay hidden until the episodes have loaded.
            pb.setVisibility(View.GONE);
            ll_controller.setVisibility(View.VISIBLE);
            
	    }
	};
	/**
	 * Shows the picked episode as playing at once, then does the service and database work on a
	 * worker thread.
	 */
	private Handler playhandlerStream = new Handler() {
		@Override
		public void handleMessage(Message msg){	
			{
				if(fib != null){
					fib.setIsplaying(1);
					adapter.notifyDataSetChanged();
					playButton.setBackgroundResource(R.drawable.pause_change);
					// Stops any running MusicService, publishes the selection, restarts the
					// service, stops RadioService, binds, then records the play.
					Thread thread = new Thread(new Runnable(){
						public void run() {
							try {			

								{
									IndivitualPodcastInfoActivity.this.stopService(new Intent(IndivitualPodcastInfoActivity.this, MusicService.class));
								}

								// The selection goes into Mp3List's static fields before the
								// service is restarted.
								Mp3List.playingFlag = posit;
								Mp3List.service_fib = fib;
								Mp3List.searchResultsSize = resultList.size();
								Mp3List.podcastTitle_service = podcastTitle;
								// Flags only the picked episode as playing and clears every other
								// one.
								setInPlayChecker();
								{
									IndivitualPodcastInfoActivity.this.stopService(new Intent(IndivitualPodcastInfoActivity.this, MusicService.class));

									Intent intent = new Intent(IndivitualPodcastInfoActivity.this, MusicService.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

									MusicService.USERTOUCH = false;

									IndivitualPodcastInfoActivity.this.startService(new Intent(IndivitualPodcastInfoActivity.this, MusicService.class));

									{
										IndivitualPodcastInfoActivity.this.stopService(new Intent(IndivitualPodcastInfoActivity.this, RadioService.class));
									}

									// Keeps the remote controller once the bind connects, so the
									// play, rewind and forward buttons can use it.
									tserviceConnection = new ServiceConnection() {
										public void onServiceConnected(ComponentName name, IBinder service) {
											binded = IMp3Controller.Stub.asInterface(service);

											if(MusicService.mPlayer != null)
											{
												MusicService.mPlayer.isPlaying();
											}
										}

										public void onServiceDisconnected(ComponentName name) {}
									};

									// Clears the stored KILLTIMER property and the service's
									// KILL_TILE flag before binding.
									CommonUtil.getInstance().setProperty( DbManager.withDB(IndivitualPodcastInfoActivity.this), "KILLTIMER", "0");
									MusicService.KILL_TILE=false;

									// Flag 0 does not create the service; the bind works only
									// because startService ran just above.
									IndivitualPodcastInfoActivity.this.bindService(
											new Intent(IndivitualPodcastInfoActivity.this, MusicService.class), 
											tserviceConnection, 
											0);	
								}

								// With no TIMER row the result stays "Y", so unknown episodes get
								// no update and no score. A row holding "N" becomes "Y" and sends
								// a score of 10.
								String result = "Y";
								Cursor cursor = DbManager.withDB(IndivitualPodcastInfoActivity.this).rawQuery("select playflag from "+"TIMER"+" where podtitle = ? and filetitle = ?", new String[]{String.valueOf(podcastTitle), String.valueOf(fib.getTitle())});

								if(cursor.getCount() >= 1){
									cursor.moveToNext();
									if(cursor.getString(0) != null){
										result = cursor.getString(0);
									}
								}
								if (cursor != null) {cursor.close();}

								if(!result.equals("Y")){
									DbManager.withDB(IndivitualPodcastInfoActivity.this).execSQL("UPDATE "+"TIMER"+" SET playflag = 'Y' where podtitle = ? and filetitle = ?", new Object[]{String.valueOf(podcastTitle), String.valueOf(fib.getTitle())});
									fib.setPlayflag("Y");

									List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
									// Apostrophes, tabs and newlines are stripped from the podcast
									// name before it is sent.
									params.add(new BasicNameValuePair("podcastTitle", bean.getName().replaceAll("'", "").replaceAll("\t", "").replaceAll("\n", "").trim()));
									params.add(new BasicNameValuePair("episodeTitle", fib.getTitle()));
									Locale locale	= getResources().getConfiguration().locale;
									params.add(new BasicNameValuePair("locale", locale.getCountry()));
									params.add(new BasicNameValuePair("score", "10"));
									// The request runs on its own thread, so this worker does not
									// wait on the network.
									Thread thread = new Thread(new HttpSenderRunnable("http://www.stats.example:8080/statistic/scorePlus.do", params));
									thread.start();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					});
					thread.start();
				}
			}
		}
	};
	/**
	 * Clears the shared submit flag, dismisses the progress dialog so its window is not leaked,
	 * and closes a cursor left open by the subscribe button.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();	
    	CommonUtil.getInstance().setSubmintYN(false);
		if(loagindDialog != null)loagindDialog.dismiss();
		if(cursor != null)cursor.close();
		
	}
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
         setContentView(R.layout.individualpodcastinfo);        
         lv_episode =  (ListView) findViewById(R.id.lv_episode);
         thisLocale	= getResources().getConfiguration().locale;
         // The header is inflated without a parent and added before setAdapter, which older
         // ListView versions require.
         mheaderView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.individualpodcastinfo_head, null, false);
         lv_episode.addHeaderView(mheaderView);
         // When no shared bean exists the title stays null; the subscribe button then falls back
         // to the displayed name.
         if(CommonUtil.getInstance().getBeanstatic() != null){
        	 podcastTitle = CommonUtil.getInstance().getBeanstatic().getTitle();
         }
         // An empty adapter lets the list show the header while the episodes load.
         adapter = new Mp3ListBaseForIndiVidual(IndivitualPodcastInfoActivity.this, resultList);
         lv_episode.setAdapter(adapter);
         lv_episode.setFastScrollEnabled(true);
         lv_episode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View v,	int position, long id) {
    			// A tap that ends a right swipe closes the screen. For example, x going from 50 to
    			// 260 within 200 ms with a y drift of 30 gives 210 > 190, so finish runs.
    			if(upTime-downTime<300 && upX-downX >190 && Math.abs(upY-downY)<100){
    				finish();
    			}else{
    				// The position counts the header, whose item is null, so a tap on the header
    				// does nothing.
    				fib = (FileInfoBean)lv_episode.getItemAtPosition(position);
                	if(fib != null){
                    	// The extension is the text after the last dot, e.g. "ep1.mp3" gives
                    	// "mp3". A URL with no dot gives index 0, so the whole URL is checked.
                    	int extensionStart = fib.getEnclosure_url().lastIndexOf(".")+1;
                    	String endOffile = fib.getEnclosure_url().substring(extensionStart);
                    	// Episodes that CommonUtil counts as video are marked played and handed to
                    	// an outside viewer after both audio services stop.
                    	if(CommonUtil.getInstance().videofilenameChecker(endOffile)){
                    		String result = "Y";
							// Unlike the streaming path, a row with a null flag counts as "N" here
							// and is updated; a missing row still stays "Y".
							Cursor cursor = DbManager.withDB(IndivitualPodcastInfoActivity.this).rawQuery("select playflag from "+"TIMER"+" where podtitle = ? and filetitle = ?", new String[]{String.valueOf(podcastTitle), String.valueOf(fib.getTitle())});
							if(cursor.getCount() >= 1){
								cursor.moveToNext();
								if(cursor.getString(0) != null){
									result = cursor.getString(0);
								}else{
									result = "N";
								}
							}
							if (cursor != null) {cursor.close();}
							if(!result.equals("Y")){
								DbManager.withDB(IndivitualPodcastInfoActivity.this).execSQL("UPDATE "+"TIMER"+" SET playflag = 'Y' where podtitle = ? and filetitle = ?", new Object[]{String.valueOf(podcastTitle), String.valueOf(fib.getTitle())});
								fib.setPlayflag("Y");
							}
							try{
								stopService(new Intent(IndivitualPodcastInfoActivity.this, MusicService.class));
								stopService(new Intent(IndivitualPodcastInfoActivity.this, RadioService.class));	
								overridePendingTransition(R.anim.leftin, R.anim.leftout);
								Intent i = new Intent(Intent.ACTION_VIEW);
								Uri uri = Uri.parse(fib.getEnclosure_url());
								i.setDataAndType(uri, "video/*");
								startActivity(i);
							}catch(Exception e){
								e.printStackTrace();
							}						
                    	}else if(endOffile.equals("pdf") || endOffile.equals("PDF")){
                    		Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setDataAndType(Uri.parse(fib.getEnclosure_url()), "application/pdf");

                            try {
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.leftin, R.anim.leftout);
                            } catch (Exception e) {
                            	// Reached when startActivity throws because no app can open the
                            	// PDF.
                            	Toast.makeText(IndivitualPodcastInfoActivity.this, "No E-book player is found for PDF file", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                            }
                    	}else if(endOffile.equals("epub") || endOffile.equals("EPUB")){
                    		Intent intent = new Intent(Intent.ACTION_VIEW); 
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setDataAndType(Uri.parse(fib.getEnclosure_url()), "application/epub+zip"); 
                            try{
                            	startActivity(intent);
                            	overridePendingTransition(R.anim.leftin, R.anim.leftout);
                            }catch(Exception e){
                            	Toast.makeText(IndivitualPodcastInfoActivity.this, "No E-book player is found for EPUB file", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                    		
                        }else{
                        	// Every other extension is streamed; the position is saved first for
                        	// setInPlayChecker.
                        	posit = position;
                        	playhandlerStream.sendEmptyMessage(0);
                        }
                    	
                	}

    			}
    		}
     	});
         img_mypic = (ImageView) mheaderView.findViewById(R.id.img_mypic);
         t_name = (TextView) mheaderView.findViewById(R.id.t_name);
         t_author = (TextView) mheaderView.findViewById(R.id.t_author);
         t_category = (TextView) mheaderView.findViewById(R.id.t_category);
         t_language = (TextView) mheaderView.findViewById(R.id.t_language);
         t_website = (TextView) mheaderView.findViewById(R.id.t_website);
         t_email = (TextView) mheaderView.findViewById(R.id.t_email);
         t_desc = (TextView) mheaderView.findViewById(R.id.t_desc);
         btn_close = (TextView) mheaderView.findViewById(R.id.btn_close);
         btn_add = (TextView) mheaderView.findViewById(R.id.btn_add);
         btn_list = (TextView) mheaderView.findViewById(R.id.btn_list);
         pb = (ProgressBar) mheaderView.findViewById(R.id.pb);
         ll_controller = (LinearLayout) mheaderView.findViewById(R.id.ll_controller);
         
         btn_left = (Button)mheaderView.findViewById(R.id.btn_left);
         playButton = (Button)mheaderView.findViewById(R.id.playButton);
         btn_right = (Button)mheaderView.findViewById(R.id.btn_right);
         comment_btn = (TextView)mheaderView.findViewById(R.id.comment_btn);
         h_category = (LinearLayout)mheaderView.findViewById(R.id.h_category);
         h_language = (LinearLayout)mheaderView.findViewById(R.id.h_language);
         h_author = (LinearLayout)mheaderView.findViewById(R.id.h_author);
         h_email = (LinearLayout)mheaderView.findViewById(R.id.h_email);
         h_website = (LinearLayout)mheaderView.findViewById(R.id.h_website);
         h_desc = (LinearLayout)mheaderView.findViewById(R.id.h_desc);
         // The button icon follows the static player's current state, since playback may have
         // started on another screen.
         if(MusicService.mPlayer != null && MusicService.mPlayer.isPlaying()){
        	 playButton.setBackgroundResource(R.drawable.pause_change);
        }else{
        	playButton.setBackgroundResource(R.drawable.btn_streamstream);
        }   
         // The episode-list shortcut is offered only when the shared screen number is 6.
         if(CommonUtil.getInstance().getScreenNO() == 6){
        	 btn_list.setVisibility(View.VISIBLE);
         }
         
         // Opens the comment dialog addressed to this podcast and makes its window fill the screen
         // by setting new window attributes after show.
         comment_btn.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				PodCastInfoBean commentBean = new PodCastInfoBean();
 				commentBean.setTitle("To "+podcastTitle);
				CommentDialog dialog = new CommentDialog(IndivitualPodcastInfoActivity.this, commentBean);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		    	WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				params.height = WindowManager.LayoutParams.FILL_PARENT;
				dialog.show();
				dialog.getWindow().setAttributes(params);
				}	});         
         // Always stops the radio. Only with a bound controller does it swap the icon to the
         // opposite of the current state and call pause.
         playButton.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				IndivitualPodcastInfoActivity.this.stopService(new Intent(IndivitualPodcastInfoActivity.this, RadioService.class));
 				IMp3Controller controller = binded;
 				try {
 					if(controller != null){
 						if(MusicService.mPlayer != null && MusicService.mPlayer.isPlaying()){
 	 	 					playButton.setBackgroundResource(R.drawable.btn_streamstream);
 	 	 				}else{
 	 	 					playButton.setBackgroundResource(R.drawable.pause_change);
 	 	 				}
 						binded.pause();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
 			}
 		});
         // Rewind needs an existing connection, a playing player and a bound controller, or the
         // click is ignored.
         btn_left.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				if(tserviceConnection != null){
    					try {
    						if(MusicService.mPlayer != null && MusicService.mPlayer.isPlaying() && binded!= null)
								binded.rewind();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
    				}
    			}
    	}); 
         
         // Same checks as the rewind button, but calls forward.
         btn_right.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				if(tserviceConnection != null){
    					try {
    						if(MusicService.mPlayer != null && MusicService.mPlayer.isPlaying() && binded!= null)
    							binded.forward();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
    				}
    			}
    	});
         // On screen 6 it uses PodCastList's bean; otherwise, or if that is null, a bean holding
         // only the current podcast address as guid. It then opens Mp3List and closes this screen.
         btn_list.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				PodCastInfoBean nostaticbean = null;
 				if(CommonUtil.getInstance().getScreenNO() == 6){
 					nostaticbean = PodCastList.getPodCastInfo();		
 				}
 				if(nostaticbean == null){
 					nostaticbean = new PodCastInfoBean();
					nostaticbean.setGuid(CommonUtil.getInstance().getPodcastAddr());
 				}
	            Intent intent = new Intent(IndivitualPodcastInfoActivity.this,Mp3List.class);
	            intent.putExtra("MyClass", nostaticbean);
	            startActivity(intent);
	            overridePendingTransition(R.anim.rightin, R.anim.leftout);
	            finish();
	            }
	     });
         btn_add.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("DefaultLocale")
				public void onClick(View v) {
					if(bean == null){
						finish();
					}
					// With no title from the shared bean, the name shown in the header is used.
					if(podcastTitle ==null || podcastTitle.equals("")){
						podcastTitle = t_name.getText()+"";
					}
					// Removes apostrophes, tabs and newlines, turns slashes into underscores and
					// trims, e.g. "Tech/News\n" becomes "Tech_News".
					podcastTitle = podcastTitle.replaceAll("'", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("/", "_");
					podcastTitle = podcastTitle.trim();
					
					// Subscriptions are keyed by title, so an existing RSSLIST row only shows a
					// toast and nothing is inserted.
					cursor = DbManager.withDB(IndivitualPodcastInfoActivity.this).rawQuery("select rsstitle from "+"RSSLIST"+" where rsstitle = ?", new String[]{podcastTitle});
			        if(cursor.getCount() >=1)
			        {
			        	cursor.moveToNext();
			        	Toast.makeText(IndivitualPodcastInfoActivity.this, getText(R.string.rssexisted), Toast.LENGTH_SHORT).show();
			        	
			        }else{
			        	// The row comes from the shared bean and the current address; the image
			        	// column is written only when the feed has a non-empty image address.
			        	row = new ContentValues();
			    		row.put("rsstitle", podcastTitle);
			    		row.put("rsssubtitle", CommonUtil.getInstance().getBeanstatic().getAutorh());
			    		row.put("addr", CommonUtil.getInstance().getPodcastAddr());
			    		row.put("typerss", "PC");
			    		row.put("column1", CommonUtil.getInstance().getBeanstatic().getStreamingYn());
			    		if(bean!= null && bean.getImgAddr() != null && !bean.getImgAddr().equals("")){
			    			row.put("column2",bean.getImgAddr());
			    		}
			    		row.put("columns3", CommonUtil.getInstance().getBeanstatic().getReverse());
			    		row.put("videotype", CommonUtil.getInstance().getBeanstatic().getType());
			    		row.put("donation_url",CommonUtil.getInstance().getBeanstatic().getDonationUrl());
			    		DbManager.withDB(IndivitualPodcastInfoActivity.this).insert("RSSLIST", null, row);
			    		Toast.makeText(IndivitualPodcastInfoActivity.this, getText(R.string.added), Toast.LENGTH_SHORT).show();
			    		ADDED = true;
			    		
			    		// Reports the new subscription with a fixed author text and the country
			    		// code stored as a property.
			    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			    		params.add(new BasicNameValuePair("podcastAddr", CommonUtil.getInstance().getPodcastAddr()));
			    		params.add(new BasicNameValuePair("podcastTitle", podcastTitle));
			    		params.add(new BasicNameValuePair("podcastAuthor", "NON AUTHOR"));
			    		params.add(new BasicNameValuePair("podcastLocale", CommonUtil.getInstance().propertyGetter( DbManager.withDB(IndivitualPodcastInfoActivity.this), "contry_code")));
			    		params.add(new BasicNameValuePair("podcastCategory", t_category.getText()+""));

			    		Thread thread = new Thread(new HttpSenderRunnable("http://stats.example:8080/statistic/addPlus.do", params));
			    		thread.start();
			    		// Clears the shared submit flag and then sends the title with the device
			    		// country.
			    		CommonUtil.getInstance().setSubmintYN(false);
			    		insertIntoCountry();	    		
			        }
		        	// Runs after both branches, so the cursor is closed whether or not a row was
		        	// added.
		        	cursor.close();	
			}
		});
         btn_close.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				finish();
 			}
 		});
         // Opens a mail composer addressed to the feed's email through a mailto SENDTO intent.
         t_email.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View view) {
 				if(bean != null && !bean.getEmail().equals("") && bean.getEmail() != null){
 					Uri uri = Uri.parse("mailto:"+bean.getEmail()); 
 					Intent it= new Intent(Intent.ACTION_SENDTO,uri); 
 					startActivity(it);  
 				}
 			}
 		});
         // Opens the feed's website in whatever app handles the URL.
         t_website.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view) {
 				if(bean != null && !bean.getWebsite().equals("") && bean.getWebsite() != null){

 		         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getWebsite()));
 		         startActivity(intent);
 				}
 			}
 		});
         // Records where and when a touch starts and ends. It returns false, so the list still
         // scrolls and delivers item clicks.
         lv_episode.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event) {

    			switch(event.getAction()){
    			case MotionEvent.ACTION_DOWN:
    				// Clearing the up values on each new touch keeps a finished gesture's end from
    				// pairing with the new start.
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
    			// a quick, mostly horizontal swipe to the right closes the screen
    			if(upTime-downTime<300 && upX-downX >190 && Math.abs(upY-downY)<100){
    				finish();
    			}
    			return false;	
    		}
    	});
         
         createThreadAndDialog();
	}
	/**
	 * Shows the progress dialog, then parses the feed info on a new thread; errorhandler or
	 * headerHandler dismisses it.
	 */
	public void createThreadAndDialog(){
		loagindDialog = new UProgressDialog(this);
    	loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	loagindDialog.show();
		thread = new Thread(new Runnable(){
			public void run() {
				try {
					infoParser = new IndividualPodcastinfoXmlpaser(IndivitualPodcastInfoActivity.this);
					bean = infoParser.execute(CommonUtil.getInstance().getPodcastAddr(), podcastTitle);
					// A replacement URL from the parser becomes the shared address before the
					// header message, so getList and the subscribe button use it.
					if(infoParser.getReplaceURL() != null && !infoParser.getReplaceURL().equals("")){
						CommonUtil.getInstance().setPodcastAddr(infoParser.getReplaceURL());

					}
			        
					// A delay of 0 posts the message at once, so the header is filled on the UI
					// thread.
					headerHandler.sendEmptyMessageDelayed(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
					errorhandler.sendEmptyMessage(0);
				} 
			}
		});
		thread.start();
	}
	/**
	 * An idle player's service is stopped. A playing one is bound with flag 0, which attaches
	 * without creating it, so the transport buttons get a controller.
	 */
	protected void onStart() {
        super.onStart();
        if(MusicService.mPlayer != null && !MusicService.mPlayer.isPlaying())
        {
        	stopService(new Intent(this, MusicService.class));
        }
        
        if(MusicService.mPlayer != null && MusicService.mPlayer.isPlaying())
        {
        	tserviceConnection = new ServiceConnection() {
    			public void onServiceConnected(ComponentName name, IBinder service) {
    				binded = IMp3Controller.Stub.asInterface(service);	
    			}
    			public void onServiceDisconnected(ComponentName name) {}
    		};
    		bindService(
    				new Intent(this, MusicService.class), 
    				tserviceConnection, 
    				0);
        }
        
	}
	/**
	 * Every finish, including swipes and the close button, plays the slide-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.rightout, R.anim.rightin);
	}
	/**
	 * Sends the podcast title with the device locale's country code on a separate thread.
	 */
	private void insertIntoCountry() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("podcastTitle", podcastTitle));
		Locale locale	= getResources().getConfiguration().locale;
		params.add(new BasicNameValuePair("countrycd", locale.getCountry()));
		Thread thread = new Thread(new HttpSenderRunnable("http://stats.example:8080/statistic/podcasttocoutryinsert.do", params));
		thread.start();		
	}
	/**
	 * Runs the episode parser off the UI thread with the possibly replaced address, the shared
	 * bean and the screen's locale; the bean's reverse flag is passed to getList.
	 */
	private void getList(){
		Thread thread = new Thread(new Runnable(){
			public void run() {
				try {
					episodeListParser = new XmlpaserForIndividualList(CommonUtil.getInstance().getPodcastAddr(), IndivitualPodcastInfoActivity.this, CommonUtil.getInstance().getBeanstatic(), thisLocale);
					// Swaps the field's list on this thread; episodeListHandler then builds an
					// adapter over it.
					resultList = episodeListParser.getList(CommonUtil.getInstance().getBeanstatic().getReverse());
					episodeListHandler.sendEmptyMessageDelayed(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
					errorhandler.sendEmptyMessage(0);
				} 
			}
		});
		thread.start();
	}
	/**
	 * The counter starts at 1 to match ListView positions after the header. With posit 3 the third
	 * episode gets 1 and the others 0; with posit -1 none is flagged.
	 */
	private void setInPlayChecker() {
		int i = 1;
		for (FileInfoBean episode : resultList) {
			if (i == posit) {
				episode.setIsplaying(1);
			} else {				
				episode.setIsplaying(0);
			}	
			i++;
		}
	}
}

/*
 * Background service that, while the autoDownload property is "yes", repeatedly walks the podcast
 * feeds stored in RSSLIST and hands each to DownloadObserverXMLpaser with a download count. The
 * main-thread Handler only spawns a worker thread for each pass. inHandlerThread does the database
 * reads and downloads on that thread and posts the next message when it ends. The cursor field is
 * shared between that worker and onDestroy, which closes it; a pass that finds autoDownload off
 * stops the service instead of rescheduling.
 */
package paid.com.didueattherat.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.util.ConnectionCheckerForWifiOnly;
import paid.com.didueattherat.xml.DownloadObserverXMLpaser;

public class DownloadObserverService extends Service {
	public static boolean serviceState = false;

	SharedPreferences preferences;
	private Cursor cursor = null;
	private volatile boolean destroyed = false;// a pass failing once the service is gone (its cursor closed) schedules no next one

	String downloadUrl;

	@Override
	public void onCreate() {
		// The first pass starts 6 seconds after creation; each later pass is chained from the end
		// of the one before it.
		mProgressHandler.sendEmptyMessageDelayed(0, 6000);
	}

	@Override
	public IBinder onBind(Intent intent) { return null; }

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		stopForeground(true);
		if(cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Built on the thread that constructs the service, so messages are handled there; the network
	 * and database work stays off it because each message starts a new thread.
	 */
	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {    
			// A pass that fails schedules the next one, as a finished pass does, while the service runs.
			Thread thread = new Thread (new Runnable(){@Override public void run(){try{inHandlerThread();} catch (Exception e) {e.printStackTrace(); if(!destroyed) mProgressHandler.sendEmptyMessageDelayed(0, 15*60000);}}});
			thread.start();
		}
	};

	private void inHandlerThread() {
		ConnectionCheckerForWifiOnly con = new ConnectionCheckerForWifiOnly(getApplicationContext());

		//01. 자동다운로드 버전 여부 체크
		if(!CommonUtil.getInstance().propertyGetter(DbManager.withDB(this), "autoDownload").equals("yes")){
			if(cursor != null) { cursor.close(); }
			stopSelf();
		} else {
			CommonUtil.getInstance().duckIconSetter(R.drawable.downloading1);
			//02. 다운로드 선언
			DownloadObserverXMLpaser paser = new DownloadObserverXMLpaser(this, con.checkAllConnection(), DbManager.withDB(this));
			// downloadCount comes from the autoDownload_cnt property: a stored "3" gives 3, while
			// a missing row or a non-numeric value such as "x" falls back to 1.
			cursor = DbManager.withDB(this).rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'autoDownload_cnt'", null);
			Integer downloadCount;

			if(cursor.getCount()>=1)
			{
				cursor.moveToNext();
				try
				{
					downloadCount = new Integer(cursor.getString(0));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					downloadCount = new Integer(1); //Default Value
				}
			}
			else
			{
				downloadCount = new Integer(1); //Default Value
			}
			if(cursor != null) {
				cursor.close();
			}


			//05. 라디오 정보 꺼내서 DOWNLOAD시작
			cursor = DbManager.withDB(this).rawQuery("select rsstitle, addr, videotype, columns3 from RSSLIST where typerss = 'PC' or  typerss = ''" , null);

			// Feeds with typerss 'PC' or empty are processed one at a time, with a 30-second pause
			// before each; ten feeds therefore keep this worker busy for at least five minutes
			// before the next pass is scheduled.
			if(cursor.getCount()>=1)
			{
				while(cursor.moveToNext())
				{

					try {
						Thread.sleep(30000); //30초 딜레이, 1분=60000
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					PodCastInfoBean bean = new PodCastInfoBean();

					bean.setTitle(cursor.getString(0));
					bean.setGuid(cursor.getString(1));

					// The videotype text becomes a number: "4" and "6" through "11" keep their own
					// value, "30" to "34" all become 30, and null or any other value leaves
					// videoYM as the bean sets it.
					if(cursor.getString(2) != null && cursor.getString(2).equals("4"))
					{
						bean.setVideoYM(4);
					}
					else if(cursor.getString(2) != null && cursor.getString(2).equals("6"))
					{
						bean.setVideoYM(6);
					}
					else if(cursor.getString(2) != null && cursor.getString(2).equals("7"))
					{
						bean.setVideoYM(7);
					}
					else if(cursor.getString(2) != null && cursor.getString(2).equals("8"))
					{
						bean.setVideoYM(8);
					}
					else if(cursor.getString(2) != null && cursor.getString(2).equals("9"))
					{
						bean.setVideoYM(9);
					}
					else if(cursor.getString(2) != null && cursor.getString(2).equals("10"))
					{
						bean.setVideoYM(10);
					}
					else if(cursor.getString(2) != null && cursor.getString(2).equals("11"))
					{
						bean.setVideoYM(11);
					}
					else if(cursor.getString(2) != null && (cursor.getString(2).equals("30") || cursor.getString(2).equals("31") || cursor.getString(2).equals("32") || cursor.getString(2).equals("33") || cursor.getString(2).equals("34")))
					{
						bean.setVideoYM(30);
					}

					// A columns3 of "1" sends the feed to the reversed parser whatever its type;
					// otherwise the mapped type picks the parser, and 4 or any value not listed
					// falls to executeforNomal.
					if(cursor.getString(3) != null && cursor.getString(3).equals("1"))
					{
						paser.executeforReversed(bean, downloadCount);

					}
					else
					{
						if(bean.getVideoYM()==6 || bean.getVideoYM()==7)
						{
							paser.executefor6and7(bean, downloadCount);
						}
						else if(bean.getVideoYM()==8 || bean.getVideoYM()==9)
						{
							paser.executefor8and9(bean, downloadCount);
						}
						else if(bean.getVideoYM()==10 || bean.getVideoYM()==11)
						{
							paser.executefor10and11(bean, downloadCount);
						}
						else if(bean.getVideoYM()==30)
						{
							// type 30 feeds are not downloaded
						}
						else
						{
							paser.executeforNomal(bean, downloadCount);
						}
					}
				}

			}
			if(cursor != null) {
				cursor.close();
			}

			// A new pass is scheduled only on the autoDownload branch (or after a failed pass),
			// 15×60000 ms = 15 minutes after this pass ends.
			mProgressHandler.sendEmptyMessageDelayed(0, 15*60000);
		}
	}
}

/*
 * Long-lived service, built on PServiceAlive, that checks podcast feeds about every 30 minutes
 * while the prechecker property is "yes". Each Handler message starts a worker thread running
 * inHandlerThread, which reads RSSLIST rows of type 'PC' and, for country code KR, FIXEDLIST rows,
 * and passes each feed to NotifiyObserverXMLpaser. Each pass posts the next message itself; the
 * shared cursor field is also closed by endService.
 */
package paid.com.didueattherat.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.lib.base.service.PServiceAlive;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.receiver.ServiceRestartReceiver;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.NotifiyObserverXMLpaser;

public class NewNotifyObserverService extends PServiceAlive {
	public static boolean serviceState = false;

	SharedPreferences preferences;
	private Cursor cursor = null;
	
	String downloadUrl;
	
	@Override
	public void startService() {
		// The first pass is posted 600 ms after startService runs.
		mProgressHandler.sendEmptyMessageDelayed(0, 600);
	}
	
	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	@Override
	public void endService() {
		stopForeground(true);
		if(cursor != null) {
			cursor.close();
		}
	}	

	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {    
			Thread thread = new Thread (new Runnable(){@Override public void run(){try{inHandlerThread();} catch (Exception e) {e.printStackTrace();}}});
			thread.start();
		}};

		private void inHandlerThread() {
			try
			{
				openDB();
				String observerChk = CommonUtil.getInstance().propertyGetter(this, "prechecker");
				Log.i("DUER", "observerChk "+observerChk);
				// When prechecker is not "yes" the method returns from inside the try, which skips
				// the rescheduling at its end, so no further pass follows.
				if(!observerChk.equals("yes")){
					
					stopSelf();
					return;
				} else {
					openDB();
					NotifiyObserverXMLpaser paser = new NotifiyObserverXMLpaser(this, 1);
					cursor = DbManager.withDB(this).rawQuery("select rsstitle, addr, columns3 from RSSLIST where typerss = 'PC'" , null);

					// This loop waits 30 seconds once before all RSSLIST feeds, while the
					// FIXEDLIST loop below waits before each row.
					if(cursor.getCount()>=1)
					{
						try 
						{
							Thread.sleep(30000); //30초 딜레이, 1분=60000
						} catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
						while(cursor.moveToNext())
						{
							PodCastInfoBean bean = new PodCastInfoBean();
							
							bean.setTitle(cursor.getString(0));
							bean.setGuid(cursor.getString(1));
							
							if(cursor.getString(2) != null && cursor.getString(2).equals("1"))
							{
								paser.executeforReversed(bean);
							} else {

								paser.executeforNomal(bean);
							}
						}
					}

					//고정현황 알아오기 1번째
					openDB();
					String countryCode = CommonUtil.getInstance().propertyGetter(this, "contry_code");
					
					// Only for KR, the RSSLIST cursor is closed and replaced by FIXEDLIST rows,
					// one fixed title excluded, handled like the feeds above.
					if(countryCode != null && countryCode.equals("KR")) {
						
						cursor.close();
						cursor = DbManager.withDB(this).rawQuery("select title, url, reverse from FIXEDLIST where title != '도올'", null);

						if(cursor.getCount() >= 1)
						{
							while(cursor.moveToNext())
							{
								
								try 
								{
									Thread.sleep(30000); //30초 딜레이, 1분=60000
								} catch (InterruptedException e) 
								{
									e.printStackTrace();
								}
								PodCastInfoBean bean = new PodCastInfoBean();
								
								bean.setTitle(cursor.getString(0));
								bean.setGuid(cursor.getString(1));
								
								if(cursor.getString(2) != null && cursor.getString(2).equals("1"))
								{
									paser.executeforReversed(bean);
								} else {

									paser.executeforNomal(bean);
								}
							}
						}
					}
					
					if(cursor != null) {
						cursor.close();
					}
				}
			}catch(Exception ex) { ex.printStackTrace(); }

			// Runs after a finished pass or any caught exception, so a failed pass still schedules
			// the next one 1800000 ms, that is 30 minutes, later.
			mProgressHandler.sendEmptyMessageDelayed(0, 1800000);
		}
	
	@Override
	public Class<?> getServiceRestartReceiver() {
		return ServiceRestartReceiver.class;
	}
	
	private void openDB(){
	}
}

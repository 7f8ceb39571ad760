/*
 * Connects the radio center panel's power button, the category chosen in the bottom panel, and the
 * RadioService and RadioListDownloadService background services. reData registers a static
 * callback with RadioService that splits each status string for the fragment, and it records
 * whether the service is already running. pushBean saves the chosen category in the database and,
 * while the radio is on, starts RadioService. The power button sets the same on/off flag. Loading
 * states from both services reach the screen through a handler that shows or dismisses a shared
 * progress dialog.
 */
package paid.com.didueattherat.radio.centerfrag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.lib.base.util.U;
import paid.com.didueattherat.lib.base.view.frag.PFragControl;
import paid.com.didueattherat.lib.base.view.frag.PFragment;
import paid.com.didueattherat.radio.bottomfrag.RadioInfoBean;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.service.RadioListDownloadService;
import paid.com.didueattherat.service.RadioService;
import paid.com.didueattherat.util.CommonUtil;

public class RadioCenterControl extends PFragControl{
	private RadioCenterFrag frag;
	private RadioInfoBean bean;
	public static String CATEGORY_TYPE = "categoryType";
	private boolean bound = false;
 	private boolean startRadio = false;
	private static UProgressDialog loagindDialog;
	private boolean showDialog = false;
	private SQLiteDatabase db;

	/**
	 * Uses the db given to the constructor. When the radio list is not stored, it starts the
	 * download service and registers a callback whose loading flag is shown through the handler.
	 */
	public void initializtion()
	{
		CommonUtil.getInstance().checkAndUpdateYearWeekInDB(db);
		if(!CommonUtil.getInstance().isRadioListInDB(db))
		{
			pCon.startService(new Intent(pCon,
					RadioListDownloadService.class));
			RadioListDownloadService
			.CALLBACK(new RadioListDownloadService.CallbackListDownloader(){

				@Override
				public void onDownloading(boolean showDialogin) {
					showDialog = showDialogin;
					// The flag is stored in a field before the empty message is posted, because
					// the handler reads showDialog and not the message.
					handler.sendEmptyMessage(0);	
					
				}});
		}
		
	}
	 
	public RadioCenterControl(Context context,SQLiteDatabase newdb ){
		super(context);
		db=newdb;
	}

	public PFragment forFragCreate() {
		reData();
		frag = RadioCenterFrag.with();
		return pOnCreate(frag);
	}

	public PFragment forFragResume() {
		if (this.frag == null) {
			return forFragCreate();
		}
		reData();
		return pOnResume(frag.withView());
	}
	private void reData(){
		RadioService.CALLBACK(new RadioService.Callback() {
			
			@Override
			public void valueChanged(String value) {
				// RadioCenterFrag reads entries 0 to 3 as image, radio title, episode title and
				// episode link.
				String[] values = value.split(RadioService.DIVIDER);

				frag.setValues(values);
				
			}

			@Override
			public void onLoding(boolean showDialogin) {
				showDialog = showDialogin;
				handler.sendEmptyMessage(0);
				
			}
		});
		// startRadio mirrors whether RadioService was alive, checked by class name, at this create
		// or resume.
		boolean isServiceRunning = U.isServiceAlive(pCon,"paid.com.didueattherat.service.RadioService");
		if (isServiceRunning) {
			startRadio=true;
		} else {
			startRadio=false;
		}
 	}
	public void pushBean(RadioInfoBean newbean){
		bean = newbean;
		if (bean != null) {
			// Types 999 and 997 are ignored. For a category of type 5, "5" is saved under
			// categoryType, and if the radio is on, RadioService is started.
			if (!bean.getType().equals("999")&&!bean.getType().equals("997")) {
				 
				CommonUtil.getInstance().setProperty(db,CATEGORY_TYPE,bean.getType());	
				if (startRadio) {
					// stopServiceBind stops the service only while bound is true, and bound is set
					// true only in the power-off path, so here only the start takes effect.
					stopServiceBind();
					startServiceBind();
				}
			}
		}
	}
	@Override
	public void abCallback() {
		if(frag != null){
			// Requires frag to exist, or no listener is installed. Turning the radio on pushes the
			// last chosen bean again to save it and start the service; with no bean yet, nothing
			// starts.
			frag.setFevent(new RadioCenterFrag.Fevent() {
				@Override
				public void onClick(boolean isOn) {
					startRadio = isOn;
					if(startRadio){
						if(bean!=null){
							pushBean(bean);
						}
					}else{
						// bound is forced true so that stopServiceBind actually stops
						// RadioService.
						bound = true;
						stopServiceBind();
					}
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Every message hides the fragment's round progress first, whether the dialog is then
			// shown or dismissed.
			frag.roundProgressVisibility(View.GONE);
			if(showDialog){
				// Each show request builds a new dialog and replaces the static reference, so a
				// later dismiss acts on the newest one.
				loagindDialog = new UProgressDialog(pCon);
				loagindDialog.setCanceledOnTouchOutside(true);
				loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				if(!loagindDialog.isShowing())
					loagindDialog.show();
			}	
			else{
				if(loagindDialog!=null)
					loagindDialog.dismiss();
			}
		};
	};
	private void startServiceBind() {
		 // MusicService is stopped before RadioService is started.
		 pCon.stopService(new Intent(
				pCon, MusicService.class));
		pCon.startService(new Intent(pCon,
				RadioService.class));
	}
	private void stopServiceBind() {
		if (bound) {
			pCon.stopService(new Intent(
					pCon, RadioService.class));
			bound = false;
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handlerDialog = new Handler(){
		public void handleMessage(Message msg) {
			if(loagindDialog!=null)
				loagindDialog.dismiss();
		};
	};
  
}

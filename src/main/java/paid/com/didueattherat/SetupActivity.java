/*
 * Settings screen that loads each option from name/value rows in a PROPERTY SQLite table, plus the
 * media directory from a property file, into checkboxes and text fields, and writes a change back
 * when a control is clicked. onCreate opens one database handle for all the reads and for
 * inserting default rows that are missing, then closes it at the end. Each click handler opens its
 * own PropertyDB handle, stores its value and closes it again, reusing the shared proDB and db
 * fields. Some toggles also stop or start the notification and download services. The reset button
 * empties the table, the property directory and the cache, then ends the process.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.service.DownloadObserverService;
import paid.com.didueattherat.service.NewNotifyObserverService;
import paid.com.didueattherat.util.CommonUtil;

/**
 * Every setting follows one pattern: look up its row, insert a default row when none exists, set
 * the control to match, then attach a listener that writes 'yes' or 'no' back on each click.
 */
public class SetupActivity extends Activity{

	private TextView pathLabel=null;
	private Button closeButton=null, saveButton=null;
	private CheckBox outterPlayerCheckbox = null;
	private EditText pathEdit = null;
	/**
	 * mediaDir is rebuilt from the path field on each Save click. message keeps the label's layout
	 * text so Save can restore it after the missing-directory warning has replaced it.
	 */
	private String mediaDir="", message="";

	/**
	 * proDB and db are reassigned by onCreate and by every click handler, and each of them closes
	 * both before returning; cursor and row are scratch holders reused for one setting after
	 * another.
	 */
	public PropertyDB proDB =null;
	private SQLiteDatabase db=null;
	private Cursor cursor=null;
	private ContentValues row = null;
	private CheckBox menuo_pener_checkbox;
	private CheckBox prechecker_checkbox;
	private CheckBox prechecker_vibr_checkbox;
	private CheckBox cb_external_sd;
	private CheckBox offlinemode_checkbox;
	private CheckBox floater_checkbox;
	private CheckBox downloadonlyinwifi_checkbox;
	private EditText autodownloadCntet;
	private CheckBox auto_download_checkbox;
	private Button btnReset;
	/**
	 * Holds the second entry of getExternalFilesDirs(null) when the device reports one, and stays
	 * empty otherwise; checking the external SD box copies it into the path field.
	 */
	private String kkFilePath="";
	private CheckBox prechecker_sound_checkbox;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception thrown while building the screen, for example when storage cannot be read,
		// is handled by the catch at the end of onCreate, which disables Save and shows an error.
		try{
			setContentView(R.layout.setup);
			setTitle("SETUP");

			pathLabel = (TextView) findViewById(R.id.saveposition_textview);
			message = pathLabel.getText().toString();


			///이전화면으로 가기 Button()
			closeButton = (Button) findViewById(R.id.clos_btn);
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			///경로 저장하기  Button()
			saveButton = (Button) findViewById(R.id.save_btn);
			saveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ensures a trailing slash. For '/sdcard/media', lastIndexOf returns 7 while
					// length-1 is 12, so '/' is appended, giving '/sdcard/media/'. For an empty
					// field, both sides are -1, so nothing is appended.
					mediaDir = pathEdit.getText().toString();
					if(mediaDir.lastIndexOf("/")!=mediaDir.length()-1){
						mediaDir = mediaDir+"/";
					}
					File dir = new File(mediaDir);
					// When the directory is missing, the field is reset to the default path, but
					// nothing is stored and the screen stays open, so the user can review it and
					// press Save again.
					if(!dir.exists()){
						pathLabel.setTextColor(Color.RED);
						pathLabel.setText("	There is no such directory. Default path is set.");
						pathEdit.setText(Environment.getExternalStorageDirectory().toString()+"/ratpoison_media/");
					}else{
						pathLabel.setText(message);
						pathLabel.setTextColor(Color.WHITE);
						///확인끝났으니까 프로퍼티파일에 저장.
						ReadPropertyFile.getInstance(SetupActivity.this).setProperty("media_dir", mediaDir);
						ReadPropertyFile.getInstance(SetupActivity.this).storeProperty("user changed");

						finish();
					}

					// Runs whether or not the path check passed. An empty count field stores '1'.
					// Any other text is bound as a parameter exactly as typed, and onCreate later
					// shows 1 if that text does not parse as an integer.
					if(auto_download_checkbox.isChecked()){
						proDB = new PropertyDB(SetupActivity.this);
						db = proDB.getWritableDatabase();
						if(autodownloadCntet.getText()==null||"".equals(autodownloadCntet.getText().toString())){
							db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = '1' where NAME_PROPERTY ='autoDownload_cnt'");
						}else{
							db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = ? where NAME_PROPERTY ='autoDownload_cnt'", new Object[]{autodownloadCntet.getText().toString()});
						}
						if(db!=null) db.close();
						if(proDB!=null) proDB.close();
					}
				}
			});
			btnReset = (Button) findViewById(R.id.btnReset);
			btnReset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Order matters: the table is emptied before the property directory and the
					// cache are deleted, then every activity in the task is finished and the
					// process is killed. The next onCreate finds no rows and inserts the defaults
					// again.
					deletePropertiyDB();
					deleteRPSetDir(ReadPropertyFile.PROPERTIY_DIR);
					clearApplicationCache(null);
					finishAffinity();
					moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});

			///SQLITE 이용하여 기본값 추출해 와서 값을넣어줌.
			proDB = new PropertyDB(this);
			// This handle serves all reads and default inserts in onCreate and is closed near the
			// end of it; the click listeners never use it, because each opens its own.
			db = proDB.getWritableDatabase();

			// 미디어 저장 경로 설정
			pathEdit = (EditText) findViewById(R.id.edittext);
			// The path field is filled from the property file rather than from the PROPERTY table,
			// because media_dir is stored there.
			pathEdit.setText(ReadPropertyFile.getInstance(this).getProperty("media_dir"));

			// 외부 플레이어 사용
			outterPlayerCheckbox = (CheckBox) findViewById(R.id.checkbox);
			cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='outter_player'", null);//null은 비었을때,
			// A count of one or more means the row exists, and the first row's value decides the
			// box; otherwise a default 'no' row is inserted and the box is left unchecked to match
			// it.
			if(cursor.getCount()>=1){
				cursor.moveToNext();

				if(cursor.getString(0).equals("yes")) outterPlayerCheckbox.setChecked(true);
				else outterPlayerCheckbox.setChecked(false);

			}else{
				row = new ContentValues();
				row.put("NAME_PROPERTY", "outter_player");
				row.put("VALUE_PROPERTY", "no");
				db.insert("PROPERTY", null, row);

				outterPlayerCheckbox.setChecked(false);
			}
			if(cursor!=null) cursor.close();
			outterPlayerCheckbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proDB = new PropertyDB(SetupActivity .this);
					db = proDB.getWritableDatabase();
					if(outterPlayerCheckbox.isChecked()) db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'yes' where NAME_PROPERTY ='outter_player'");
					else db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'no' where NAME_PROPERTY ='outter_player'");
					if(db!=null) db.close();
					if(proDB!=null) proDB.close();
				}
			});

			/// 미디어 재생후 알림
			prechecker_checkbox = (CheckBox) findViewById(R.id.prechecker_checkbox);
			prechecker_vibr_checkbox = (CheckBox) findViewById(R.id.prechecker_vibr_checkbox);
			prechecker_sound_checkbox = (CheckBox) findViewById(R.id.prechecker_sound_checkbox);

			cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'prechecker'", null);//null은 비었을때,
			// The sound and vibration boxes are enabled only while the stored prechecker value is
			// 'yes'; the listener below keeps them in step whenever the master box is toggled.
			if(cursor.getCount()>=1){
				cursor.moveToNext();

				if(cursor.getString(0).equals("yes")){
					prechecker_checkbox.setChecked(true);
					prechecker_vibr_checkbox.setEnabled(true);
					prechecker_sound_checkbox.setEnabled(true);
				}else {
					prechecker_checkbox.setChecked(false);
					prechecker_vibr_checkbox.setEnabled(false);
					prechecker_sound_checkbox.setEnabled(false);
				}

			}else{
				row = new ContentValues();
				row.put("NAME_PROPERTY", "prechecker");
				// Unlike most settings here, the prechecker defaults to 'yes' on first run, so the
				// box starts checked.
				row.put("VALUE_PROPERTY", "yes");
				db.insert("PROPERTY", null, row);
				prechecker_checkbox.setChecked(true);
			}
			if(cursor!=null) cursor.close();

			prechecker_checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proDB = new PropertyDB(SetupActivity .this);
					db = proDB.getWritableDatabase();
					if(prechecker_checkbox.isChecked()) {
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'yes' where NAME_PROPERTY ='prechecker'");
						prechecker_sound_checkbox.setEnabled(true);
						prechecker_vibr_checkbox.setEnabled(true);
					}
					else {
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'no' where NAME_PROPERTY ='prechecker'");
						prechecker_sound_checkbox.setEnabled(false);
						prechecker_vibr_checkbox.setEnabled(false);
					}
					if(db!=null) db.close();
					if(proDB!=null) proDB.close();
				}
			});

			/// 미디어 재생후 소리로 알림
			cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'prechecker_sound'", null);//null은 비었을때,
			if(cursor.getCount()>=1){
				cursor.moveToNext();

				if(cursor.getString(0).equals("yes")) prechecker_sound_checkbox.setChecked(true);
				else prechecker_sound_checkbox.setChecked(false);

			}else{
				row = new ContentValues();
				row.put("NAME_PROPERTY", "prechecker_sound");
				row.put("VALUE_PROPERTY", "yes");
				db.insert("PROPERTY", null, row);

				prechecker_sound_checkbox.setChecked(true);
			}
			if(cursor!=null) cursor.close();
			prechecker_sound_checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proDB = new PropertyDB(SetupActivity .this);
					db = proDB.getWritableDatabase();
					if(prechecker_sound_checkbox.isChecked()) {
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'yes' where NAME_PROPERTY ='prechecker_sound'");
						Log.i("DUER",   "prechecker_sound_checkbox yes");
					}
					else  {
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'no' where NAME_PROPERTY ='prechecker_sound'");
						Log.i("DUER",   "prechecker_sound_checkbox no");
					}

					// The notification service is touched only while the master prechecker box is
					// checked. With sound or vibration on, it is stopped and then started again;
					// with both off, it is just stopped. With the master box off, the service is
					// left as it is.
					if(prechecker_checkbox.isChecked()){
						if(prechecker_sound_checkbox.isChecked() || prechecker_vibr_checkbox.isChecked()){
							stopService(new Intent(SetupActivity.this, NewNotifyObserverService.class));
							startService(new Intent(SetupActivity.this, NewNotifyObserverService.class));
						}else{
							stopService(new Intent(SetupActivity.this, NewNotifyObserverService.class));
						}
					}


					if(db!=null) db.close();
					if(proDB!=null) proDB.close();
				}
			});

			/// 미디어 재생후 다음 영상으로 해동 진동으로 알림
			cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'prechecker_vibr'", null);//null은 비었을때,
			if(cursor.getCount()>=1){
				cursor.moveToNext();

				if(cursor.getString(0).equals("yes")) prechecker_vibr_checkbox.setChecked(true);
				else prechecker_vibr_checkbox.setChecked(false);

			}else{
				row = new ContentValues();
				row.put("NAME_PROPERTY", "prechecker_vibr");
				row.put("VALUE_PROPERTY", "no");
				db.insert("PROPERTY", null, row);

				prechecker_vibr_checkbox.setChecked(false);
			}
			if(cursor!=null) cursor.close();
			prechecker_vibr_checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proDB = new PropertyDB(SetupActivity .this);
					db = proDB.getWritableDatabase();
					if(prechecker_vibr_checkbox.isChecked()) {
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'yes' where NAME_PROPERTY ='prechecker_vibr'");
						Log.i("DUER",   "yes");
					}
					else {
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'no' where NAME_PROPERTY ='prechecker_vibr'");
						Log.i("DUER",   "no");
					}

					// Same service rule as the sound box: restart when either alert type is on
					// under a checked master box, stop when both are off.
					if(prechecker_checkbox.isChecked()){
						if(prechecker_sound_checkbox.isChecked() || prechecker_vibr_checkbox.isChecked()){
							stopService(new Intent(SetupActivity.this, NewNotifyObserverService.class));
							startService(new Intent(SetupActivity.this, NewNotifyObserverService.class));
						}else{
							stopService(new Intent(SetupActivity.this, NewNotifyObserverService.class));
						}
					}


					if(db!=null) db.close();
					if(proDB!=null) proDB.close();
				}
			});

			/// 국가별 명시서로 열기
			Locale locale = getResources().getConfiguration().locale;//국가코드 구해오기

			menuo_pener_checkbox = (CheckBox) findViewById(R.id.menuo_pener_checkbox);
			// setVisibility is called only when the device language is 'ko'; for every other
			// language, the box keeps the visibility given in the layout.
			if(locale.getLanguage() != null && locale.getLanguage().equals("ko")) {
				menuo_pener_checkbox.setVisibility(1);
			}


			cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'contry_code'", null);//null은 비었을때,
			if(cursor.getCount()>=1){
				cursor.moveToNext();

				// The box is checked only when the stored code is exactly 'KR'. On a first run,
				// the device's own country is stored, for example 'US' or 'DE', and the box starts
				// unchecked.
				if(cursor.getString(0).equals("KR")) menuo_pener_checkbox.setChecked(true);
				else menuo_pener_checkbox.setChecked(false);

			}else{
				String contrycode = locale.getCountry();
				if(contrycode != null && contrycode.equals("")){
				}

				// The stored value is the raw device country, so on a device with no country set
				// this row holds an empty string.
				row = new ContentValues();
				row.put("NAME_PROPERTY", "contry_code");
				row.put("VALUE_PROPERTY", locale.getCountry());
				db.insert("PROPERTY", null, row);

				menuo_pener_checkbox.setChecked(false);
			}
			if(cursor!=null) cursor.close();
			menuo_pener_checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proDB = new PropertyDB(SetupActivity .this);
					db = proDB.getWritableDatabase();
					if(menuo_pener_checkbox.isChecked()) db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'KR' where NAME_PROPERTY ='contry_code'");
					else{

						Locale locale = getResources().getConfiguration().locale;//국가코드 구해오기
						String contrycode = locale.getCountry();
						// Unchecking stores the device country, but an empty code or 'KR' becomes
						// 'US', so an unchecked box never stores 'KR'. For example, a device in KR
						// stores 'US', while one in DE stores 'DE'.
						if(contrycode == null || contrycode.equals("")||contrycode.equals("KR")) 	contrycode = "US";
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = '"+contrycode+"' where NAME_PROPERTY ='contry_code'");

					}
					if(db!=null) db.close();
					if(proDB!=null) proDB.close();
				}
			});

			///off line checker
			offlinemode_checkbox = (CheckBox) findViewById(R.id.offlinemode_checkbox);

			cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'offlineModeChecker'", null);//null은 비었을때,
			if(cursor.getCount()>=1){
				cursor.moveToNext();

				if(cursor.getString(0).equals("yes")) offlinemode_checkbox.setChecked(true);
				else offlinemode_checkbox.setChecked(false);

			}else{
				row = new ContentValues();
				row.put("NAME_PROPERTY", "offlineModeChecker");
				row.put("VALUE_PROPERTY", "no");
				db.insert("PROPERTY", null, row);

				offlinemode_checkbox.setChecked(false);
			}
			offlinemode_checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proDB = new PropertyDB(SetupActivity .this);
					db = proDB.getWritableDatabase();
					// Offline mode and the prechecker are written as opposites: turning offline on
					// stores prechecker 'no', and turning it off stores 'yes'. The prechecker box
					// on screen is not changed here; it shows the new value the next time onCreate
					// runs.
					if(offlinemode_checkbox.isChecked()) {

						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'yes' where NAME_PROPERTY ='offlineModeChecker'");
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'no' where NAME_PROPERTY ='prechecker'");
					}
					else {
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'no' where NAME_PROPERTY ='offlineModeChecker'");
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'yes' where NAME_PROPERTY ='prechecker'");
					}
					if(db!=null) db.close();
					if(proDB!=null) proDB.close();
				}
			});

			///floater_checkbox 맨뒤로 보내고 앞에 아이콘추가 /다뉼ㅇ재생할 동영상이 없을때..
			floater_checkbox = (CheckBox) findViewById(R.id.floater_checkbox);

			cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'floater_checker'", null);//null은 비었을때,
			if(cursor.getCount()>=1){
				cursor.moveToNext();

				if(cursor.getString(0).equals("yes")) floater_checkbox.setChecked(true);
				else floater_checkbox.setChecked(false);

			}else{
				row = new ContentValues();
				row.put("NAME_PROPERTY", "floater_checker");
				row.put("VALUE_PROPERTY", "no");
				db.insert("PROPERTY", null, row);

				floater_checkbox.setChecked(false);
			}
			floater_checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proDB = new PropertyDB(SetupActivity .this);
					db = proDB.getWritableDatabase();
					if(floater_checkbox.isChecked()) {

						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'yes' where NAME_PROPERTY ='floater_checker'");
					}
					else {
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'no' where NAME_PROPERTY ='floater_checker'");
					}
					if(db!=null) db.close();
					if(proDB!=null) proDB.close();
				}
			});

			///WIFI로 연결되었을때만 다운로드 하기..
			downloadonlyinwifi_checkbox = (CheckBox) findViewById(R.id.downloadonlyinwifi);

			cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'downloadonlyinwifi'", null);//null은 비었을때,
			if(cursor.getCount()>=1){
				cursor.moveToNext();

				if(cursor.getString(0).equals("yes")) downloadonlyinwifi_checkbox.setChecked(true);
				else downloadonlyinwifi_checkbox.setChecked(false);

			}else{
				row = new ContentValues();
				row.put("NAME_PROPERTY", "downloadonlyinwifi");
				row.put("VALUE_PROPERTY", "no");
				db.insert("PROPERTY", null, row);

				downloadonlyinwifi_checkbox.setChecked(false);
			}
			downloadonlyinwifi_checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proDB = new PropertyDB(SetupActivity .this);
					db = proDB.getWritableDatabase();
					if(downloadonlyinwifi_checkbox.isChecked()) {

						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'yes' where NAME_PROPERTY ='downloadonlyinwifi'");
					}
					else {
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'no' where NAME_PROPERTY ='downloadonlyinwifi'");
					}
					if(db!=null) db.close();
					if(proDB!=null) proDB.close();
				}
			});

			///자동 다운로드 하기위함.
			autodownloadCntet = (EditText) findViewById(R.id.download_cnt);
			cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'autoDownload_cnt'", null);//null은 비었을때,
			if(cursor.getCount()>=1){
				cursor.moveToNext();
				Integer autoDownloadCount;
				try{
					// A stored value that parses, such as '3', shows as 3. Anything else, such as
					// 'abc' or an empty string, throws, and the field shows 1.
					autoDownloadCount = new Integer(cursor.getString(0));
				}catch(Exception e){
					autoDownloadCount = 1;
				}
				autodownloadCntet.setText(""+autoDownloadCount);
			}else{
				row = new ContentValues();
				row.put("NAME_PROPERTY", "autoDownload_cnt");
				row.put("VALUE_PROPERTY", "1");
				db.insert("PROPERTY", null, row);

				autodownloadCntet.setText("1");
			}

			auto_download_checkbox = (CheckBox) findViewById(R.id.autodownload_checkbox);
			cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'autoDownload'", null);//null은 비었을때,
			if(cursor.getCount()>=1){
				cursor.moveToNext();

				// The count field can be edited only while auto download is on; the listener below
				// enables and disables it together with the box.
				if(cursor.getString(0).equals("yes")) {
					auto_download_checkbox.setChecked(true);
					autodownloadCntet.setEnabled(true);
				}
				else {
					auto_download_checkbox.setChecked(false);
					autodownloadCntet.setEnabled(false);
				}

			}else{
				row = new ContentValues();
				row.put("NAME_PROPERTY", "autoDownload");
				row.put("VALUE_PROPERTY", "no");
				db.insert("PROPERTY", null, row);

				auto_download_checkbox.setChecked(false);
			}
			auto_download_checkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proDB = new PropertyDB(SetupActivity .this);
					db = proDB.getWritableDatabase();
					if(auto_download_checkbox.isChecked()){
						autodownloadCntet.setEnabled(true);

						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'yes' where NAME_PROPERTY ='autoDownload'");

						// The download service is stopped and started only when serviceList
						// returns false for this package name; when it returns true, the running
						// service is left untouched.
						if(!CommonUtil.getInstance().serviceList(SetupActivity.this, "com.didueattherat")){
							stopService(new Intent(SetupActivity.this, DownloadObserverService.class));
							startService(new Intent(SetupActivity.this, DownloadObserverService.class));
						}

						// The icon resource flips between downloading1 when auto download is
						// turned on and downloading when it is turned off.
						CommonUtil.getInstance().duckIconSetter(R.drawable.downloading1);
					}
					else {
						autodownloadCntet.setEnabled(false);
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'no' where NAME_PROPERTY ='autoDownload'");
						stopService(new Intent(SetupActivity.this, DownloadObserverService.class));
						CommonUtil.getInstance().duckIconSetter(R.drawable.downloading);
					}
					if(db!=null) db.close();
					if(proDB!=null) proDB.close();
				}
			});
			cb_external_sd = (CheckBox) findViewById(R.id.cb_external_sd);
			cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY ='external_sd'", null);//null은 비었을때,
			if(cursor.getCount()>=1){
				cursor.moveToNext();

				// Both branches enable the path field, so on load the stored value affects only
				// the checked state, not whether the path can be edited.
				if(cursor.getString(0).equals("yes")){
					cb_external_sd.setChecked(true);
					pathEdit.setEnabled(true);
				}
				else {
					cb_external_sd.setChecked(false);
					pathEdit.setEnabled(true);
				}

			}else{
				row = new ContentValues();
				row.put("NAME_PROPERTY", "external_sd");
				row.put("VALUE_PROPERTY", "no");
				db.insert("PROPERTY", null, row);

				cb_external_sd.setChecked(false);
			}
			if(cursor!=null) cursor.close();
			cb_external_sd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					proDB = new PropertyDB(SetupActivity .this);
					db = proDB.getWritableDatabase();
					if(cb_external_sd.isChecked()){
						// This rewrites the path field. media_dir is stored only by the Save
						// button; the box itself is stored in the external_sd row below.
						pathEdit.setText(kkFilePath+"/");
						pathEdit.setEnabled(true);
					}else{
						// Unchecking puts the default internal path back in the field; as with
						// checking, nothing is saved until Save is pressed.
						pathEdit.setText(Environment.getExternalStorageDirectory().toString()+"/ratpoison_media/");
						pathEdit.setEnabled(true);
					}
					// Stores the box state as 'yes' or 'no' through a bound parameter, after the
					// path field has already been updated.
					db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = ? where NAME_PROPERTY ='external_sd'", new Object[]{cb_external_sd.isChecked() ? "yes" : "no"});


					if(db!=null) db.close();
					if(proDB!=null) proDB.close();
				}
			});

			// The box is shown only when a second external files directory exists. On a device
			// with one storage volume, index 1 is out of bounds, and the catch hides the box
			// instead. The log call reads the same entry first, so either line can trigger the
			// catch.
			if(CommonUtil.getInstance().androidVerisonKitKatChecker()){
				try {
					Log.i("DUER",   "context.getExternalFilesDirs(null) "+ getExternalFilesDirs(null)[1]);
					kkFilePath = getExternalFilesDirs(null)[1].toString();
					cb_external_sd.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					e.printStackTrace();
					cb_external_sd.setVisibility(View.GONE);
				}
			}else{
				cb_external_sd.setVisibility(View.GONE);
			}


			// Closes the last cursor, then the handle opened for the reads, so no database
			// connection from onCreate outlives the method.
			if(cursor!=null) cursor.close();



			if(db!=null) db.close();
			if(proDB!=null) proDB.close();

		}catch(Exception e){
			// The error state disables Save and puts the unreadable-storage message in both the
			// label and the window title.
			e.printStackTrace();
			saveButton.setEnabled(false);
			pathLabel.setTextColor(Color.RED);
			pathLabel.setText("	"+getResources().getString(R.string.cannotreadsdcard));
			setTitle(getResources().getString(R.string.cannotreadsdcard));
		}
	}

	/**
	 * Removes every row but keeps the table, so on the next visit onCreate reinserts each default.
	 */
	private	void deletePropertiyDB(){
		proDB = new PropertyDB(this);
		db = proDB.getWritableDatabase();
		db.execSQL("DELETE FROM PROPERTY");
		if(db!=null) db.close();
		if(proDB!=null) proDB.close();
	}
	/**
	 * Deletes depth-first: files and subdirectories go before the directory itself, because
	 * File.delete removes only an empty directory.
	 */
	private  void deleteRPSetDir(String dir) {
		File file = new File(dir);
		File []childFileList = file.listFiles();
		for(File childFile : childFileList)
		{
			if(childFile.isDirectory())
			{
				//하위 디렉토리 루프
				deleteRPSetDir(childFile.getAbsolutePath());
			}
			else
			{
				//하위 파일
				childFile.delete();
			}
		}
		file.delete();
	};

	/**
	 * Pass null to start at the app cache directory; the recursion passes each subdirectory down.
	 * Files are deleted, but subdirectories are only emptied, and any exception ends the pass
	 * without a report.
	 */
	private void clearApplicationCache(java.io.File dir){
		if(dir==null)
			dir = getCacheDir();
		if(dir==null)
			return;
		java.io.File[] children = dir.listFiles();
		try{
			for(int i=0;i<children.length;i++)
				if(children[i].isDirectory())
					clearApplicationCache(children[i]);
				else children[i].delete();
		}
		catch(Exception e){}
	}
}

/*
 * Lets the user pick a country from a list built on a background thread, stores the chosen code in
 * the PROPERTY table, then ends the process. onCreate opens the writable database, wires the same
 * quick rightward swipe to close as the comment screen, and calls createThreadAndDialog. That
 * shows a progress dialog while CountryListXmlpaser builds searchArray; the handler then binds the
 * list to a new adapter, dismisses the dialog and animates the rows in. The shared CommonUtil
 * breaker flag is true from onCreate until onStop.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import paid.com.didueattherat.adapter.CountryListBaseAdapter;
import paid.com.didueattherat.bean.CountryListBean;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.CountryListXmlpaser;

@SuppressLint("HandlerLeak")
public class CountryListActivity extends Activity {

	public static String podcastAddr = "";

	private CountryListBaseAdapter adapter;
	private ListView listView; 
	private CountryListXmlpaser countryParser;
	private ArrayList<CountryListBean> searchArray = null;
	private PropertyDB proDB = null;
	private SQLiteDatabase db = null;
	private Cursor cursor = null;

	private UProgressDialog loagindDialog;


	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0;
	private float upX = 0;

	private float downY = 0;
	private float upY = 0;


	@Override
	public void onStop() {
		super.onStop();
		CommonUtil.getInstance().breaker = false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.getInstance().breaker = true;
		setContentView(R.layout.country_list);


		proDB = new PropertyDB(this);
		// The database stays open for the screen's lifetime; onDestroy closes the helper.
		db = proDB.getWritableDatabase();

		listView = (ListView) findViewById(R.id.country_row);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				if (upTime - downTime < 300 && (upX - downX) > 190 && Math.abs(upY - downY) < 100) {

					finish();
				} else {

					CountryListBean bean = (CountryListBean)listView.getItemAtPosition(position);
					// A missing or empty code leaves the stored value unchanged, but the process
					// still exits below.
					if(bean != null && bean.getCode() != null && !bean.getCode().equals("")){

						// Parameterised update of the row named list_contry_code; if that row is
						// absent, nothing is stored.
						db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = ? where NAME_PROPERTY = 'list_contry_code'", new Object[] { bean.getCode() });

					}

					Toast.makeText(CountryListActivity.this, "RESTART", Toast.LENGTH_SHORT).show();
					// Ends the process right after the toast, so the new code is read only on the
					// next start.
					System.exit(0);

				}

			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Zeroing upTime and upX keeps the swipe test from firing during the down
					// event on the previous gesture's values.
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

				default:
					break;
				}

				if (upTime - downTime < 300 && (upX - downX) > 190 && Math.abs(upY - downY) < 100) {

					finish();

				}
				return false;
			}
		});

		// Unlike the comment screen, the whole list loads at once when the screen is created.
		createThreadAndDialog();

	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the loading dialog in case the load has not yet finished.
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

	// 옵션

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "")
		.setIcon(R.drawable.settings_icon);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		Intent myIntent = new Intent(this, SetupActivity.class);
		startActivity(myIntent);
		return true;
	}

	/**
	 * Http Connection ---> Thread Start
	 */
	private void createThreadAndDialog() {

		// Shown before the worker starts; only the handler dismisses it.
		loagindDialog = new UProgressDialog(this);
		loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loagindDialog.show();

		Thread t = new Thread(new Runnable() {
			public void run() {

				countryParser = new CountryListXmlpaser(CountryListActivity.this);
				searchArray = countryParser.getList();
				// A null list ends the process with status 1 before any message is posted.
				if (searchArray == null) {
					System.exit(1);
				}
				handler.sendEmptyMessage(0);
			}
		});
		t.start();

	}

	// Handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Runs on the main thread, where the handler was created, so it can bind the list and
			// dismiss the dialog.
			adapter = new CountryListBaseAdapter(CountryListActivity.this, searchArray);
			listView.setAdapter(adapter);
			loagindDialog.dismiss();

			listView.setLayoutAnimation(CommonUtil.getInstance()
					.getListAnimationRightToLeft(150));

		}
	};

	/**
	 * Closing plays the same rightout and rightin transition as the comment screen.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.rightout, R.anim.rightin);
	}
}

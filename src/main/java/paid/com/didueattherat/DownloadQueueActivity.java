/*
 * Shows the shared download queue in a list and lets the user turn auto-download on or off, pause
 * or resume DownloadService, remove queue entries after a confirmation dialog, or close the screen
 * with a quick rightward swipe. onCreate reads or seeds the autoDownload row in the PROPERTY
 * table, wires the listeners, then starts a background check of the queue whose handler builds the
 * list adapter. A handler polling every second refreshes the list and closes the screen once the
 * queue is empty. onDestroy stops that loop by clearing retrydownloading.
 */
package paid.com.didueattherat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import paid.com.didueattherat.adapter.DownloaderQueueBaseAdapter;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.service.DownloadObserverService;
import paid.com.didueattherat.service.DownloadService;
import paid.com.didueattherat.util.CommonUtil;

public class DownloadQueueActivity extends Activity implements DialogInterface.OnDismissListener {

	public static String podcastAddr = "";
	private UProgressDialog loagindDialog;
	private DownloaderQueueBaseAdapter adapter;
	private FileInfoBean bean = null;
	private CheckBox auto_download_checkbox;
	public View view = null;

	/**
	 * Read by the background thread in createThreadAndDialog to choose between the offline toast
	 * and the failed-download toast.
	 */
	private boolean internetYN = true;
	private Button stop_btn = null;

	/**
	 * Time and position of the latest touch down and up on the list. The touch listener writes
	 * them, and both the touch listener and the item-click listener read them to detect a swipe.
	 */
	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0;
	private float upX = 0;
	private float downY = 0;
	private float upY = 0;

	/**
	 * True after the stop button has stopped DownloadService, so the next press restarts it. It
	 * only flips while the queue has entries.
	 */
	private boolean pausedYN = false;

	public PropertyDB proDB = null;
	private SQLiteDatabase db = null;
	private Cursor cursor = null;
	private ContentValues row = null;

	@Override
	public void onStop() {
		super.onStop();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.downloadqueue);

		Toast.makeText(this,getText(R.string.toaset_down), Toast.LENGTH_SHORT).show();

		proDB = new PropertyDB(this);
		try {
			db = proDB.getWritableDatabase();
		} catch (Exception e) {
			finish();
		}
		auto_download_checkbox = (CheckBox) findViewById(R.id.autodownload_checkbox);

		// The checkbox is checked only when the stored value is exactly "yes".
		cursor = db.rawQuery("select VALUE_PROPERTY from PROPERTY where NAME_PROPERTY = 'autoDownload'", null);

		if (cursor.getCount() >= 1) {
			cursor.moveToNext();
			if (cursor.getString(0).equals("yes")) {
				auto_download_checkbox.setChecked(true);
			} else {
				auto_download_checkbox.setChecked(false);
			}
		} else {
			// With no row yet, "no" is stored so that the UPDATE statements in the checkbox
			// listener have a row to change. Otherwise they would match nothing and the setting
			// would never persist.
			db = proDB.getWritableDatabase();
			row = new ContentValues();
			row.put("NAME_PROPERTY", "autoDownload");
			row.put("VALUE_PROPERTY", "no");
			db.insert("PROPERTY", null, row);
			auto_download_checkbox.setChecked(false);
		}

		// The database is closed right after this read. The checkbox listener opens its own helper
		// on each click and closes it again.
		if (cursor != null) {
			cursor.close();
		}

		if (db != null) {
			db.close();
		}

		if (proDB != null) {
			proDB.close();
		}

		auto_download_checkbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				proDB = new PropertyDB(DownloadQueueActivity.this);
				db = proDB.getWritableDatabase();

				// When checked, "yes" is stored and DownloadObserverService is stopped and then
				// started, so it begins again. When unchecked, "no" is stored and the service is
				// only stopped. The icon switches between the two downloading drawables to match.
				if (auto_download_checkbox.isChecked() == true) {
					db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'yes' where NAME_PROPERTY ='autoDownload'");
					stopService(new Intent(DownloadQueueActivity.this, DownloadObserverService.class));
					startService(new Intent(DownloadQueueActivity.this, DownloadObserverService.class));
					CommonUtil.getInstance().duckIconSetter(R.drawable.downloading1);
				} else {
					db.execSQL("UPDATE PROPERTY SET VALUE_PROPERTY = 'no' where NAME_PROPERTY ='autoDownload'");
					stopService(new Intent(DownloadQueueActivity.this, DownloadObserverService.class));
					CommonUtil.getInstance().duckIconSetter(R.drawable.downloading);
				}

				if (db != null) {
					db.close();
				}

				if (proDB != null) {
					proDB.close();
				}
			}
		});

		stop_btn = (Button) findViewById(R.id.stopbtn);
		stop_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Presses do nothing while the queue is empty, so the button image and pausedYN
				// stay in step with whether DownloadService was stopped here.
				if (pausedYN == true) {
					if (CommonUtil.getInstance().getDownloadQueue().size() > 0) {
						stop_btn.setBackgroundResource(R.drawable.pause_change);
						startService(new Intent(DownloadQueueActivity.this, DownloadService.class));
						pausedYN = false;
					}
				} else {
					if (CommonUtil.getInstance().getDownloadQueue().size() > 0) {
						pausedYN = true;
						stopService(new Intent(DownloadQueueActivity.this, DownloadService.class));
						stop_btn.setBackgroundResource(R.drawable.btn_streamstream);
					}
				}
			}
		});

		listView = (ListView) findViewById(R.id.addrss_list_row);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {




				// A click that ends a swipe closes the screen instead of asking to delete the
				// item. For example, down at x=40 and up at x=250 within 250 ms with 30 px of
				// vertical drift gives 210 > 190, so the screen finishes.
				if (upTime - downTime < 300 && upX - downX > 190 && Math.abs(upY - downY) < 100) {
					finish();
				} else {

					bean = (FileInfoBean) listView.getItemAtPosition(position);

					wanntDeleteDialog();

				}
			}
		});



		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// The previous gesture's times and x positions are cleared before the new down
				// point is recorded.
				case MotionEvent.ACTION_DOWN: {
					downTime = 0;
					downX = 0;
					upTime = 0;
					upX = 0;
					downTime = System.currentTimeMillis();
					downX = event.getX();

					downY = event.getY();

					break;
				}
				case MotionEvent.ACTION_UP: {
					upTime = System.currentTimeMillis();

					upX = event.getX();
					upY = event.getY();

					break;
				}
				}

				if (upTime - downTime < 300 && upX - downX > 190 && Math.abs(upY - downY) < 100) {
					finish();
				}
				// Returning false leaves the event to the ListView, so item clicks still fire
				// after this listener runs.
				return false;
			}
		});

		createThreadAndDialog();

		// Starts the one-second polling loop. It does nothing useful until the handler has created
		// the adapter.
		downloadcheckHandler.sendEmptyMessageDelayed(0, 1000);

	}

	private void wanntDeleteDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		String message = getResources().getString(R.string.down_remove);

		message = message + "\n" + bean.getTitle();
		String yes = getResources().getString(R.string.yes);
		String no = getResources().getString(R.string.no);

		alt_bld.setMessage(message).setCancelable(true).setPositiveButton(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// DownloadService is stopped before the queue changes and restarted only if
				// entries remain after the removal.
				stopService(new Intent(DownloadQueueActivity.this, DownloadService.class));

				CommonUtil.getInstance().getDownloadQueue().remove(bean);

				// Removing through the values view drops a single map entry whose value equals
				// bean, keeping the map in step with the list.
				CommonUtil.getInstance().getDownloadQueueMap()
						.values().remove(bean);
				DownloadQueueActivity.this.adapter.notifyDataSetChanged();

				if (CommonUtil.getInstance().getDownloadQueue().size() > 0) {
					startService(new Intent(DownloadQueueActivity.this, DownloadService.class));
				}
			}
		}).setNegativeButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	@Override
	public void onDestroy() {

		retrydownloading = false;

		if (loagindDialog != null) {
			loagindDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "").setIcon(R.drawable.settings_icon);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(this, SetupActivity.class);
		startActivity(intent);
		return true;
	}

	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * Runs on the main thread after the background check and attaches the adapter. Until then
	 * adapter is null, so the polling handler skips its refresh and empty-queue check.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter = new DownloaderQueueBaseAdapter(DownloadQueueActivity.this);
			listView.setAdapter(adapter);
			loagindDialog.dismiss();

		}
	};

	private Handler offlineToastHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(DownloadQueueActivity.this,
					DownloadQueueActivity.this.getResources().getString(R.string.offline_call), Toast.LENGTH_LONG)
					.show();
		}
	};

	private Handler failedDownloadToastHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(DownloadQueueActivity.this,
					DownloadQueueActivity.this.getResources().getString(R.string.faile_download_list),
					Toast.LENGTH_LONG).show();
		}
	};

	void createThreadAndDialog() {
		// The progress dialog stays up until the handler dismisses it once the adapter is set.
		loagindDialog = new UProgressDialog(this);
		loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loagindDialog.show();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				// A null queue ends the whole process. When online, the failed-download toast is
				// queued first. When offline, the offline toast is only sent if the queue exists.
				if (internetYN == false) {
					if (CommonUtil.getInstance().getDownloadQueue() == null) {
						System.exit(1);
					}
					offlineToastHandler.sendEmptyMessage(0);
				} else {
					if (CommonUtil.getInstance().getDownloadQueue() == null) {
						failedDownloadToastHandler.sendEmptyMessage(0);
						System.exit(1);
					}
				}

				handler.sendEmptyMessage(0);
			}
		});

		thread.start();
	}


	protected ImageView selectedView;
	private ListView listView;
	/**
	 * Cleared in onDestroy so the polling handler stops scheduling itself.
	 */
	private boolean retrydownloading = true;

	/**
	 * Every second it refreshes the list from the shared queue. When the queue is empty, it stops
	 * DownloadService and closes the screen. It reschedules itself only while retrydownloading is
	 * true.
	 */
	private Handler downloadcheckHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (retrydownloading) {
				if (DownloadQueueActivity.this.adapter != null) {

					DownloadQueueActivity.this.adapter.notifyDataSetChanged();
					if (CommonUtil.getInstance().getDownloadQueue().size() == 0) {
						stopService(new Intent(DownloadQueueActivity.this, DownloadService.class));
						finish();
					}
				}
				downloadcheckHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};



	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.rightout, R.anim.rightin);
	}

}

/*
 * Shows a dialog of donation options for one podcast. onCreate inflates the layout, sets a
 * swipe-to-close gesture on the scroll view and calls createThreadAndDialog. That method shows a
 * spinner and parses the podcast's donation URL on a worker thread. When parsing succeeds, the
 * worker posts to mProgressHandler, which runs on the looper of the thread that built the dialog.
 * The handler hides the spinner, fills the title and description from the parser, and adds one
 * button per parsed entry. Each button opens its entry's link, or its uri when link is empty, with
 * an ACTION_VIEW intent.
 */
package paid.com.didueattherat.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.bean.PodcastDonationNONBean;
import paid.com.didueattherat.xml.PodcastDonationXmlpaser;

/**
 * 
 * 기부금액 확인 다이얼로그 클래스
 */
public final class PodcastDonationDialog extends Dialog {

	private ProgressDialog loagindDialog;
	private PodCastInfoBean Podinfobean = null;

	private Context context = null;

	private ScrollView donationScroll = null;
	private TextView t_title = null;
	private TextView t_main_desc = null;
	private PodcastDonationXmlpaser donationParser = null;
	LinearLayout linear;
	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0.0f;
	private float upX = 0.0f;
	private float downY = 0.0f;
	private float upY = 0.0f;
	public String filePath = "";
	private ArrayList<PodcastDonationNONBean> list = null;
	Thread thread = null;

	/**
	 * Runs only after the worker has assigned donationParser and list, and reads both without null
	 * checks. On a parse exception no message is sent, so this never runs and the spinner stays up
	 * until the user cancels it or onStop closes it.
	 */
	private Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			loagindDialog.dismiss();
			t_title.setText(donationParser.name);
			t_main_desc.setText(donationParser.main_desc);
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Button donationButton = new Button(context);
				// The tag stores the entry's index, so the one shared click handler can find the
				// matching PodcastDonationNONBean in list.
				donationButton.setTag(i);
				donationButton.setText(list.get(i).desc);
				donationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Failures such as no app being able to handle the URI are caught and
						// logged here, and the dialog stays open.
						try {
							PodcastDonationNONBean bean = list.get((Integer) v
									.getTag());
							// A non-empty link wins over uri. An entry with both null or empty
							// makes its button do nothing.
							if (bean.link != null && !bean.link.equals("")) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(bean.link));
								context.startActivity(intent);
							} else if (bean.uri != null && !bean.uri.equals("")) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setData(Uri.parse(bean.uri));
								context.startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
				linear.addView(donationButton);
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();

		// The spinner may still be showing if the dialog stops before the background parse reports
		// back.
		if (loagindDialog != null)
			loagindDialog.dismiss();
	}

	public PodcastDonationDialog(Context context, PodCastInfoBean Podinfobean) {
		super(context);
		this.context = context;
		this.Podinfobean = Podinfobean;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_donation_dialog);

		donationScroll = (ScrollView) findViewById(R.id.sb);

		t_title = (TextView) findViewById(R.id.t_title);
		t_main_desc = (TextView) findViewById(R.id.t_maindesc);

		donationScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps the press and release position and time in fields, because they arrive as
				// separate events. The check below runs on every event, so it fires on the release
				// event that completes a qualifying pair.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Clearing the release values here keeps the previous gesture's release from
					// meeting the check while a new press is in progress.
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

				// A quick rightward flick closes the dialog. For example, a press at (50,400) and
				// a release at (300,430) 200 ms later give 200<300, dx 250>190 and dy 30<100, so
				// it dismisses. A leftward swipe gives a negative dx and never closes it.
				if ((upTime - downTime) < 300 && (upX - downX) > 190) {
					if (Math.abs(upY - downY) < 100) {
						dismiss();
					}
				}
				// Returning false leaves the event to the ScrollView, so normal scrolling still
				// works.
				return false;
			}
		});

		linear = (LinearLayout) findViewById(R.id.linear);

		createThreadAndDialog();
	}

	public void createThreadAndDialog() {
		// The last two arguments make the spinner indeterminate and let the user cancel it.
		loagindDialog = ProgressDialog.show(context, context
				.getString(R.string.connecting), context
				.getString(R.string.connecting_desc), true, true);
		thread = new Thread(new Runnable() {
			public void run() {

				try {
					donationParser = new PodcastDonationXmlpaser();
					// The parse runs off the UI thread. Besides returning the entries, the parser
					// keeps name and main_desc, which the handler reads later.
					list = donationParser.execute(Podinfobean.getDonation_url());
					Log.i("DUER", "donationParser.name "+donationParser.name);
					Log.i("DUER", "donationParser.main_desc "+donationParser.main_desc);
					// Views are not touched here; the handler applies the results on its own
					// thread. The empty message carries no data because everything is read from
					// fields.
					mProgressHandler.sendEmptyMessageDelayed(0, 0);
					

				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		});
		thread.start();
	}
}

/*
 * Shows the detail card for one podcast. onCreate opens PropertyDB, binds the views, wires the
 * email and website rows to outside apps and the scroll view to a swipe-to-close gesture, then
 * calls createThreadAndDialog. That method shows a UProgressDialog and fetches the podcast's
 * details by guid on a worker thread. Both success and failure post to mProgressHandler. The
 * handler hides the spinner and then either fills the fields and loads the cover image, or closes
 * the dialog when no bean came back. onStop releases the spinner, database helper and cursor.
 */
package paid.com.didueattherat.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.IndividualPodcastBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.util.AnimateFirstDisplayListener;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.IndividualPodcastinfoXmlpaser;

/***
 * 개별 팟케스트 상세정보 다이얼로그 클래스
 */
public final class PodcastInfoDialog extends Dialog {

	public PodcastInfoDialog(Context context, PodCastInfoBean Podinfobean) {
		super(context);
		this.context = context;
		this.Podinfobean = Podinfobean;
	}

	private UProgressDialog loagindDialog;
	private SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private PodCastInfoBean Podinfobean = null;

	private Context context = null;

	private ScrollView infoScroll = null;
	private ImageView img_mypic = null;
	private TextView t_name = null;
	private TextView t_category = null;
	private TextView t_language = null;
	private TextView t_website = null;
	private TextView t_email = null;
	private TextView t_desc = null;
	private TextView t_author = null;
	private IndividualPodcastBean bean = null;
	private IndividualPodcastinfoXmlpaser infoParser = null;
	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0.0f;
	private float upX = 0.0f;
	private float downY = 0.0f;
	private float upY = 0.0f;
	private PropertyDB proDB = null;
	private Cursor cursor = null;
	public String filePath = "";

	Thread thread = null;

	@SuppressLint("HandlerLeak")
	private Handler mProgressHandler = new Handler() {
		// Runs once per fetch, after bean has been assigned or left null. Each getter that returns
		// null leaves that view with whatever text the layout gave it.
		public void handleMessage(Message msg) {
			loagindDialog.dismiss();
			if (bean != null) {
				if (bean.getName() != null) {
					t_name.setText(bean.getName());
				}
				if (bean.getAuthor() != null) {
					t_author.setText(bean.getAuthor());
				}

				if (bean.getCategory() != null) {
					t_category.setText(bean.getCategory());
				}

				if (bean.getLanguage() != null) {
					t_language.setText(bean.getLanguage());
				}

				if (bean.getWebsite() != null) {
					t_website.setText(bean.getWebsite());
				}

				if (bean.getEmail() != null) {
					t_email.setText(bean.getEmail());
				}

				if (bean.getDesc() != null) {
					t_desc.setText(bean.getDesc());
				}

				// The shared CommonUtil bean is seeded only when none exists yet. An existing bean
				// is not overwritten and keeps its earlier values.
				if (CommonUtil.getInstance().getBeanstatic() == null) {
					CommonUtil.getInstance().setBeanstatic(
							new UnRegesteredPodcastBean());

					CommonUtil.getInstance().getBeanstatic()
							.setAutorh(bean.getAuthor());
					CommonUtil.getInstance().getBeanstatic()
							.setTitle(bean.getName());
					CommonUtil.getInstance().getBeanstatic()
							.setTypeRss("PC");
					CommonUtil.getInstance().getBeanstatic()
					.setStreamingYn("y");
				}

				// Loading goes through the image loader and display options held by the CommonUtil
				// singleton. That loader fills img_mypic asynchronously and reports progress to
				// animateFirstListener.
				CommonUtil
						.getInstance()
						.imageLoader
						.displayImage(bean.getImgAddr(), img_mypic,
								CommonUtil.getInstance().options,
								animateFirstListener);

			} else {
				// A null bean means the fetch threw or returned nothing, so the dialog closes
				// instead of showing empty fields.
				dismiss();
			}

		}
	};

	@Override
	public void onStop() {
		super.onStop();

		// The spinner may still be up if the dialog stops before the worker reports back.
		if (loagindDialog != null)
			loagindDialog.dismiss();

		// Releases the database helper opened in onCreate.
		if (proDB != null)
			proDB.close();

		if (cursor != null)
			cursor.close();
	}

	@Override
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcastinfo_dialog);

		proDB = new PropertyDB(context);

		infoScroll = (ScrollView) findViewById(R.id.sb);
		img_mypic = (ImageView) findViewById(R.id.img_mypic);
		t_name = (TextView) findViewById(R.id.t_name);
		t_author = (TextView) findViewById(R.id.t_author);
		t_category = (TextView) findViewById(R.id.t_category);
		t_language = (TextView) findViewById(R.id.t_language);
		t_website = (TextView) findViewById(R.id.t_website);
		t_email = (TextView) findViewById(R.id.t_email);
		t_name = (TextView) findViewById(R.id.t_name);
		t_desc = (TextView) findViewById(R.id.t_desc);

		t_email.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bean != null && bean.getEmail() != null && !bean.getEmail().equals("")) {
					Uri uri = Uri.parse("mailto:" + bean.getEmail());
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					context.startActivity(intent);
				}
			}

		});

		t_website.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Same guard as the email row: a tap before the fetch finishes, or one with an
				// empty website, is ignored.
				if (bean != null && bean.getWebsite() != null
						&& !bean.getWebsite().equals("")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getWebsite()));
					context.startActivity(intent);

				}
			}

		});

		infoScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same swipe rule as the donation dialog. A press at (40,500) and a release at
				// (260,540) 180 ms later give dx 220>190 and dy 40<100, so the dialog closes.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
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

				if ((upTime - downTime) < 300 && (upX - downX) > 190) {
					if (Math.abs(upY - downY) < 100) {
						dismiss();
					}
				}
				// Returning false leaves scrolling to the ScrollView.
				return false;
			}
		});

		createThreadAndDialog();
	}

	public void createThreadAndDialog() {
		loagindDialog = new UProgressDialog(context);
		// The no-title feature must be requested before show(). show() triggers
		// UProgressDialog.onCreate, which calls setContentView, and window features cannot be
		// requested after that.
		loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Dismissed by the handler, which a failed parse also reaches, or by onStop.
		loagindDialog.show();
		thread = new Thread(new Runnable() {
			public void run() {

				try {
					infoParser = new IndividualPodcastinfoXmlpaser(context);
					// bean is written here and read by the handler only after the message below is
					// queued, so the handler sees the finished result or null.
					bean = infoParser.execute(Podinfobean.getGuid(), null);
					// An empty message is enough because the handler reads everything from fields.
					mProgressHandler.sendEmptyMessageDelayed(0, 0);

				} catch (Exception e) {
					e.printStackTrace();
					// bean stays null, so the handler closes the dialog.
					mProgressHandler.sendEmptyMessage(0);
				}
			}

		});
		thread.start();
	}
}

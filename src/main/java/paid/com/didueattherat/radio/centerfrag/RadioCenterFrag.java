/*
 * Shows the radio's current state with a power button, podcast image, radio and episode titles,
 * and a round progress bar. Status arrives as a string array through setValues, which stores it
 * and posts a message so the handler updates the views. The handler changes the views only while
 * isOn is set. The power button flips isOn, updates the visuals and reports the new state to the
 * Fevent listener, which must be set before the first click. Tapping either title opens the
 * podcast detail screen for the current episode link.
 */
package paid.com.didueattherat.radio.centerfrag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import paid.com.didueattherat.IndivitualPodcastInfoActivity;
import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.lib.base.util.U;
import paid.com.didueattherat.lib.base.view.frag.PFragment;
import paid.com.didueattherat.service.RadioListDownloadService;
import paid.com.didueattherat.util.CommonUtil;

public class RadioCenterFrag extends PFragment {

	private final String TAG = "RadioCenterFrag:X.Y";

	/**
	 * Entry 0 is an image URL or "LOADING", 1 the radio title, 2 the episode title, 3 the episode
	 * link.
	 */
	private String[] values;
	private ImageView ivPodImg;
	private TextView tvRadioTitle;
	private TextView tvEpisodeTitle;
	private TextView tvratpodradioTitle;
	private String encloseURL = "";
	private ImageButton imgbtnRadionPower;
	private ProgressBar roundProgress;

	public interface Fevent {
		public abstract void onClick(boolean isChecked);
	}

	private Fevent mFevent;

	/**
	 * Starts from whether RadioService is running when the view is built, then follows the power
	 * button.
	 */
	private boolean isOn = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isOn) 
			{
				// The picture changes only when entry 0 is non-empty, while entries 1 to 3 are
				// applied on every update.
				if (values != null && values[0] != null
						&& !values[0].equals("")) {
					// "LOADING" shows a transparent thumbnail with the spinner. Any other value is
					// loaded as an image URL and hides the spinner.
					if (values[0].equals("LOADING")) {
						// skipMemoryCache makes Picasso bypass its memory cache, so each status
						// change loads the image again.
						Picasso.with(pCon)
								.load(R.drawable.thumb_transparent)
				 				.placeholder(
										R.drawable.thumb_transparent)
								.skipMemoryCache().into(ivPodImg);
						roundProgressVisibility(View.VISIBLE);
					} else {
			 			Picasso.with(pCon).load(values[0])
								.skipMemoryCache().into(ivPodImg);
						roundProgressVisibility(View.GONE);
					}
				}
				tvRadioTitle.setText(values[1]);
				tvEpisodeTitle.setText(values[2]);
				encloseURL = values[3];
			}
		};
	};

	protected static RadioCenterFrag with() {
		RadioCenterFrag frag = new RadioCenterFrag();
		return frag;
	}

	protected RadioCenterFrag withView() {
		return this;
	}

	@Override
	public View abCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.radio_center_frag, container, false);
		ivPodImg = (ImageView) v.findViewById(R.id.ivPodImg);
		tvRadioTitle = (TextView) v.findViewById(R.id.tvRadioTitle);
		tvEpisodeTitle = (TextView) v.findViewById(R.id.tvEpisodeTitle);
		roundProgress = (ProgressBar) v.findViewById(R.id.roundProgress);
		imgbtnRadionPower = (ImageButton) v
				.findViewById(R.id.imgbtnRadionPower);
		tvratpodradioTitle = (TextView) v
				.findViewById(R.id.tvratpodradioTitle);
		// The initial button state comes from the running RadioService, so the panel matches a
		// radio that was already playing.
		boolean isServiceRunning = U.isServiceAlive(pCon, "paid.com.didueattherat.service.RadioService");
		if (isServiceRunning) {
			imgbtnRadionPower.setBackgroundResource(R.drawable.radioon);
			tvratpodradioTitle.setVisibility(View.INVISIBLE);
			isOn = true;
		} else {
			imgbtnRadionPower.setBackgroundResource(R.drawable.radiooff);
			tvratpodradioTitle.setVisibility(View.VISIBLE);
			isOn = false;
			Picasso.with(pCon)
	 		.load(R.drawable.radio_icon)
				.placeholder(R.drawable.radio_icon)
				.skipMemoryCache().into(ivPodImg);
		}
		tvRadioTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callIndividualActivity();
			}
		});
		tvEpisodeTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callIndividualActivity();
			}
		});
		imgbtnRadionPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// While the radio list download flag is set, a click only shows a toast and
				// changes nothing.
				if(RadioListDownloadService.isBringPodNameRunning)
				{
					Toast.makeText(pCon, "Still Loading....", Toast.LENGTH_SHORT).show();
				}
				else 
				{
					if (!isOn) {
						imgbtnRadionPower
								.setBackgroundResource(R.drawable.radioon);
						tvratpodradioTitle.setVisibility(View.INVISIBLE);
						isOn = true;
						// The listener is called after isOn changes, so it receives the new state,
						// here true.
						mFevent.onClick(isOn);
					} else {
						// Turning off clears the titles and restores the default icon before
						// telling the listener, which then stops RadioService.
						roundProgressVisibility(View.INVISIBLE);
						imgbtnRadionPower
								.setBackgroundResource(R.drawable.radiooff);
						tvratpodradioTitle.setVisibility(View.VISIBLE);
						isOn = false;
						tvRadioTitle.setText("");
						tvEpisodeTitle.setText("");
						Picasso.with(pCon)
				 		.load(R.drawable.radio_icon)
							.placeholder(R.drawable.radio_icon)
							.skipMemoryCache().into(ivPodImg);
						mFevent.onClick(isOn);
					}
				}
			}
		});
		 return v;
	}

	@Override
	public boolean abResume_isRefresh() {
		return false;
	}

	public void roundProgressVisibility(int visivility) {
		roundProgress.setVisibility(visivility);
	}

	protected void setValues(String[] newvalues) {
		values = newvalues;
		// Storing first and then posting means the view updates run in the handler, on the thread
		// that built this fragment.
		handler.sendEmptyMessage(0);
	}

	public void setFevent(Fevent mFeventin) {
		mFevent = mFeventin;
	}

	private void callIndividualActivity() {
		// Opens details only for a known radio title other than the "Loading Next Podcast..."
		// placeholder, and only once an episode link has arrived.
		if (values != null && values[1] != null
				&& !values[1].equals("Loading Next Podcast...")) {

              UnRegesteredPodcastBean ubean = new UnRegesteredPodcastBean();
			  ubean.setLink(encloseURL);
			  ubean.setTitle(values[1]);
			  ubean.setReverse(0);
			  ubean.setType("2");
			 
			  if(encloseURL != null && !encloseURL.equals(""))
			  {
		      // The link and bean go through the CommonUtil singleton, not intent extras, so they
		      // are set before startActivity.
		      CommonUtil.getInstance().setPodcastAddr(encloseURL);
		      CommonUtil.getInstance().setBeanstatic(ubean);
			  
		 	  Intent intent = new Intent(pCon, IndivitualPodcastInfoActivity.class);
		      startActivity(intent);
			  }
		}
	}
}

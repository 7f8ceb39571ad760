/*
 * Shows the radio category beans as a horizontal cover flow with reflections, each cell a title
 * above an image, and reports the selected bean to the control's listener. The bean list arrives
 * through with or withView before the view is used. abCreateView must find the cover flow before
 * the first resume attaches the adapter. The adapter reads the shared beans field on each count
 * and cell build, so a list replaced through withView is what later cells use.
 */
package paid.com.didueattherat.radio.bottomfrag;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import paid.com.didueattherat.R;
import paid.com.didueattherat.lib.base.view.coverflow.FancyCoverFlow;
import paid.com.didueattherat.lib.base.view.coverflow.FancyCoverFlowAdapter;
import paid.com.didueattherat.lib.base.view.frag.PFragment;

public class RadioBottonFrag extends PFragment{
	private final String TAG = "BottomFrag:X.Y";
	
	private FancyCoverFlow fancyCoverFlow;
	private RadioCoverFlowAdapter mAdapter;
	private ArrayList<RadioInfoBean> beans = null;
	boolean positionset = false;
	
	/**
	 * Set by the control right after creation; the selection listener only checks it for null, so
	 * events before it is set are dropped.
	 */
	private IFragtoControlEvent mIFragtoControlEvent;
	protected void setBeans(ArrayList<RadioInfoBean> newbeans){
		beans = newbeans;
	}
	protected void setEvent(IFragtoControlEvent newIFragtoControlEvent){
		mIFragtoControlEvent = newIFragtoControlEvent;
	};
	protected static RadioBottonFrag with(ArrayList<RadioInfoBean> newbeans){
		RadioBottonFrag frag = new RadioBottonFrag();
		frag.setBeans(newbeans);
		return frag;
	}
	protected RadioBottonFrag withView(ArrayList<RadioInfoBean> newbeans){
		beans = newbeans;
		return this;
	}
	@Override
	public View abCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.radio_botton_frag, container,
				false);
		fancyCoverFlow = (FancyCoverFlow) v.findViewById(R.id.fancyCoverFlow);
		fancyCoverFlow.setCallbackDuringFling(false);
		fancyCoverFlow.setReflectionEnabled(true);
		fancyCoverFlow.setReflectionRatio(0.4f);
		fancyCoverFlow.setReflectionGap(0);
		fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				if (mIFragtoControlEvent != null) {
					// The position indexes beans directly, which holds because getCount and
					// getItemId use the same list and index.
					mIFragtoControlEvent.scrollSelected(beans.get(position));
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}

		});
		return v;
	}
	
	protected interface IFragtoControlEvent{
		public abstract void scrolling(RadioInfoBean bean);
		public abstract void scrollSelected(RadioInfoBean bean);
	}
	@Override
	public boolean abResume_isRefresh() {
		// Only the first resume creates and attaches the adapter; later resumes keep it.
		if (mAdapter == null) {
			mAdapter = new RadioCoverFlowAdapter();
			fancyCoverFlow.setAdapter(mAdapter);
		}
 		return false;
	}
	/**
	 * Text sits above the image, which fills the rest of the fixed cell set by the adapter.
	 */
	private class CustomViewGroup extends LinearLayout {
		private ImageView imageView;
		private TextView textView;

		private CustomViewGroup(Context context) {
			super(context);
			this.setOrientation(LinearLayout.VERTICAL);
			textView = new TextView(context);
			imageView = new ImageView(context);
			// These MATCH_PARENT params go only to the image. The text gets its own WRAP_CONTENT
			// height, so in this vertical layout it takes one line at the top and the image gets
			// the rest of the cell.
			LayoutParams param = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			imageView.setLayoutParams(param);
			textView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			// CENTER_INSIDE with adjustViewBounds keeps the whole drawable visible and never
			// scales it beyond its own size.
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setAdjustViewBounds(true);
			addView(textView);
			addView(imageView);
		}
		private TextView getTextView() {
			return textView;
		}
		private ImageView getImageView() {
			return imageView;
		}
	}
	private class RadioCoverFlowAdapter extends FancyCoverFlowAdapter {
		@Override
		public int getCount() {
			return beans.size();
		}
		@Override
		public Integer getItem(int i) {
	 		// Returns the drawable resource id stored in the bean, which getCoverFlowItem passes
	 		// straight to setImageResource.
	 		return beans.get(i).getImgAddr();
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
			CustomViewGroup customViewGroup = null;
			// A recycled view is cast back to CustomViewGroup, so it keeps the 230dp-square params
			// set at creation and only its image and title are rebound.
			if (reuseableView != null) {
				customViewGroup = (CustomViewGroup) reuseableView;
			} else {
				customViewGroup = new CustomViewGroup(viewGroup
						.getContext());
				customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(
						getPxFromDip(230),  
						getPxFromDip(230)));
			}
			customViewGroup.getImageView().setImageResource(getItem(i));
			customViewGroup.getTextView().setText(
					beans.get(i).getTitle());
			return customViewGroup;
		}
		private int getPxFromDip(int dimensionDp) {
			final float scale = getResources().getDisplayMetrics().density;
			// Adding 0.5 before truncating rounds to the nearest pixel. For example, at density
			// 1.33, 230dp gives 305.9 + 0.5 = 306.4, which becomes 306px, where plain truncation
			// would give 305.
			return (int) (dimensionDp * scale + 0.5f);
		}
	}
}

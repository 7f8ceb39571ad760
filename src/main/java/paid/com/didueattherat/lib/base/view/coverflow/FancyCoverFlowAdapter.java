/*
 * Wraps each item the subclass builds in a FancyCoverFlow.ItemWrapper. getView is final: it hands
 * getCoverFlowItem the inner view of a recycled wrapper, reuses that wrapper, and swaps its single
 * child only when the subclass returns a different view. The parent must be the FancyCoverFlow
 * itself, because the wrapper reads its reflection settings.
 */
package paid.com.didueattherat.lib.base.view.coverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of FancyCoverFlow. Subclasses build their items in getCoverFlowItem; each item is
 * wrapped so the cover flow can draw its saturation and reflection.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FancyCoverFlow.ItemWrapper wrapper = null;
		View reusableView = null;
		if (convertView instanceof FancyCoverFlow.ItemWrapper) {
			wrapper = (FancyCoverFlow.ItemWrapper) convertView;
			reusableView = wrapper.getChildAt(0);
		}
		View item = getCoverFlowItem(position, reusableView, parent);
		if (wrapper == null) {
			wrapper = new FancyCoverFlow.ItemWrapper(parent.getContext(), (FancyCoverFlow) parent);
		}
		if (item != reusableView) {
			wrapper.removeAllViews();
			wrapper.addView(item);
		}
		return wrapper;
	}

	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}

/*
 * Adds one footer, inflated from layout_activity_pull_to_refresh_footer, in the constructor and
 * keeps its xlistview_footer_content child. hideFooter and stopLoadMore only switch that child
 * between GONE and VISIBLE; they never add or remove the footer itself. The list does no loading
 * of its own, so callers decide when a page has arrived and call these methods.
 */
package paid.com.didueattherat.paginglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import paid.com.didueattherat.R;

/**
 * A ListView that loads its rows page by page. The screen loads the next page when the last row,
 * the footer, comes into view; the footer shows a progress bar for as long as more pages may
 * follow. Because of the footer the list is never empty, so the first page loads as soon as the
 * list is laid out.
 */
public class PagingListRefresableListView extends ListView {

	private View mFooterContent;

	public PagingListRefresableListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflating against this with attachToRoot false gives the footer layout params suited to
		// the list without making it a direct child; addFooterView adds it.
		View footer = LayoutInflater.from(context).inflate(R.layout.layout_activity_pull_to_refresh_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		// The footer is not a row: it cannot be selected and its item is null.
		addFooterView(footer, null, false);
	}

	/**
	 * No more pages: the footer's progress bar goes away. The footer view itself stays in the
	 * list, so positions keep their meaning.
	 */
	public void hideFooter() {
		mFooterContent.setVisibility(View.GONE);
	}

	/**
	 * A page has arrived and more may follow: the footer shows again below the new rows, also
	 * after hideFooter when a screen reloads its list from the start.
	 */
	public void stopLoadMore() {
		mFooterContent.setVisibility(View.VISIBLE);
	}

}

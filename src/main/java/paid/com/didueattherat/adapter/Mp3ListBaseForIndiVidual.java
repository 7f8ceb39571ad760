/*
 * Lists episodes with title, publication date and duration, and shades the row whose isplaying
 * value is 1 light gray and every other row white. A null list passed to the constructor becomes
 * an empty list, so getCount never sees null.
 */
package paid.com.didueattherat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.FileInfoBean;

public class Mp3ListBaseForIndiVidual extends BaseAdapter {
	private List<FileInfoBean> searchArrayList;
	private LayoutInflater mInflater;

	public Mp3ListBaseForIndiVidual(Context context, List<FileInfoBean> results) {

		searchArrayList = results;
		if (searchArrayList == null)
			searchArrayList = new ArrayList<FileInfoBean>();
		mInflater = LayoutInflater.from(context);
	}
	/**
	 * Starts with an empty list and no inflater; with zero rows the list asks for no views.
	 */
	public Mp3ListBaseForIndiVidual() {
		searchArrayList = new ArrayList<FileInfoBean>();
	}
	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * No animation handling exists here, so this behaves exactly like notifyDataSetChanged.
	 */
	public void notifyDataSetChangedWithoutAnimation() {
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return searchArrayList.size();
	}

	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are cached in the tag; recycled rows reuse the
		// holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_list_for_individual_row, null);
			holder = new ViewHolder();

			holder.eachrow = (RelativeLayout) convertView.findViewById(R.id.eachrow);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);

			holder.txtDuration_Pubdate = (TextView) convertView.findViewById(R.id.duration_pubdate);
			holder.duration_only = (TextView) convertView.findViewById(R.id.duration_only);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtTitle.setText(searchArrayList.get(position).getTitle());

		holder.txtDuration_Pubdate.setText(searchArrayList.get(position).getPubDate());
		holder.duration_only.setText(searchArrayList.get(position).getDuration());

		if (searchArrayList.get(position).getIsplaying() == 1) {// play mark
			holder.eachrow.setBackgroundColor(Color.rgb(220, 220, 220));
		} else {
			holder.eachrow.setBackgroundColor(Color.rgb(255, 255, 255));
		}

		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout eachrow;
		private TextView txtTitle;
		private TextView txtDuration_Pubdate;
		private TextView duration_only;
	}
}

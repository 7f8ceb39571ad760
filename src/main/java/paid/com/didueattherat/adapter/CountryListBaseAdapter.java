/*
 * Shows a list of countries, one text row per CountryListBean, using each bean's display name.
 * Rows are recycled through a ViewHolder kept in the row's tag, so each call only rewrites the
 * title. The caller's list is read live, and item ids are positions.
 */
package paid.com.didueattherat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.CountryListBean;

public class CountryListBaseAdapter extends BaseAdapter {

	/*
	 * adapter for the country list; each row shows the country's name
	 */

	private ArrayList<CountryListBean> searchArrayList;
	private LayoutInflater mInflater;

	/**
	 * results must not be null; getCount calls size() on it directly.
	 */
	public CountryListBaseAdapter(Context context, ArrayList<CountryListBean> results) {

		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return searchArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// The row is inflated only when none is offered for reuse, and its single TextView is
		// looked up once here.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.country_list_row, null);
			holder = new ViewHolder();

			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The country code stays in the bean; only the shown name reaches the row.
		holder.txtTitle.setText(searchArrayList.get(position).getTitle());

		return convertView;
	}

	public class ViewHolder {

		public TextView txtTitle;

	}
}

package paid.com.didueattherat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;

public class AddYoutubeListBaseAdapter extends BaseAdapter {

	/*
	 * adapter for the list of YouTube words and channels that can be added
	 */

	private List<UnRegesteredPodcastBean> searchArrayList;
	private LayoutInflater mInflater;

	/**
	 * results must not be null; getCount calls size() on it directly. The flag is taken as
	 * PodcastListiTunewLankingAdapter takes its own; the rows do not depend on it.
	 */
	public AddYoutubeListBaseAdapter(Context context,
			List<UnRegesteredPodcastBean> results, int flag) {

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

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.add_rss_list_row, null);
			holder = new ViewHolder();

			holder.iconImage = (ImageView) convertView.findViewById(R.id.rowicon);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtAuthor = (TextView) convertView.findViewById(R.id.author);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UnRegesteredPodcastBean pb = searchArrayList.get(position);

		holder.txtTitle.setText(pb.getTitle());
		holder.txtAuthor.setText(pb.getAutorh());

		// As AddYouTubeList builds the address: a non-empty type other than "2" is a channel (the
		// uploads feed); null, empty or "2" is a search word (the videos feed).
		if (pb.getType() != null && !pb.getType().equals("") && !pb.getType().equals("2")) {
			holder.iconImage.setImageResource(R.drawable.rss_youtubcha);
		} else {
			holder.iconImage.setImageResource(R.drawable.rss_youtube);
		}

		return convertView;
	}

	public class ViewHolder {

		public ImageView iconImage;
		public TextView txtTitle;
		public TextView txtAuthor;

	}
}

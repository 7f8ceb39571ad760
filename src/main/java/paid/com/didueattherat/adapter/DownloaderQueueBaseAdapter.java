/*
 * Shows the download queue held by the CommonUtil singleton as rows, reading the shared queue
 * again for each count, item and row request so the list follows what the downloader has added or
 * removed. The row at position 0 is the active download, shown with the icon and progress text
 * from CommonUtil in an orange status colour. Every later row is a waiting item shown in grey.
 */
package paid.com.didueattherat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.util.CommonUtil;

public class DownloaderQueueBaseAdapter extends BaseAdapter {

	/**
	 * class snippet representing the current status of downloader class
	 *
	 */

	private int activeStatusColor = Color.rgb(255, 100, 51);

	private LayoutInflater mInflater;

	public DownloaderQueueBaseAdapter(Context context) {

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return CommonUtil.getInstance().getDownloadQueue().size();
	}

	@Override
	public Object getItem(int position) {
		return CommonUtil.getInstance().getDownloadQueue().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Rows are recycled, and both branches below set the icon, status text and colour, so a
		// reused row never keeps the active-download look.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.downloadqueue_row, null);
			holder = new ViewHolder();
			holder.iconImage = (ImageView) convertView.findViewById(R.id.rowicon);
			holder.txtPodcastTitle = (TextView) convertView.findViewById(R.id.podcast_title);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.file_title);
			holder.txtStatus = (TextView) convertView.findViewById(R.id.downstatus);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Example: with three queued files, position 0 shows live progress and positions 1 and 2
		// show "Waiting......".
		if (position == 0) {

			holder.iconImage.setImageResource(CommonUtil.getInstance().duckIconGetter());
			holder.txtStatus.setText(CommonUtil.getInstance().getDownProcess());
			holder.txtStatus.setTextColor(activeStatusColor);
		} else {

			holder.iconImage.setImageResource(R.drawable.rss_podcasta);
			holder.txtStatus.setText("Waiting......");
			holder.txtStatus.setTextColor(Color.GRAY);
		}

		// Each queue entry is cast to FileInfoBean, so any other type in the queue throws
		// ClassCastException here.
		holder.txtPodcastTitle.setText(((FileInfoBean) CommonUtil.getInstance().getDownloadQueue().get(position)).getPdocastTitle());
		holder.txtPodcastTitle.setTextColor(Color.GREEN);
		holder.txtTitle.setText(((FileInfoBean) CommonUtil.getInstance().getDownloadQueue().get(position)).getTitle());

		return convertView;
	}

	public class ViewHolder {

		public ImageView iconImage;
		public TextView txtPodcastTitle;
		public TextView txtTitle;
		public TextView txtStatus;
	}

}

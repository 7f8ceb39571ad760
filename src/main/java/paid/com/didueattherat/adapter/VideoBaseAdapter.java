/*
 * Binds file beans to rows showing a title, a subtitle, a publication date and a thumbnail,
 * reusing views through a ViewHolder in each row's tag. While binding, it marks a bean as stored
 * when the downloaded map in CommonUtil has an entry for it. Thumbnail loading goes to the
 * Universal Image Loader instance and display options held by CommonUtil.
 */
package paid.com.didueattherat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.util.AnimateFirstDisplayListener;
import paid.com.didueattherat.util.CommonUtil;

public class VideoBaseAdapter extends BaseAdapter {
	private List<FileInfoBean> searchArrayList;
    private LayoutInflater mInflater;
	/**
	 * Holds only the bean of the most recent bind, overwritten each time getView checks the
	 * downloaded map.
	 */
	private FileInfoBean fib=null;
	private SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public VideoBaseAdapter(Context context, List<FileInfoBean> results, boolean internetYN, PodCastInfoBean pcb) {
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
			convertView = mInflater.inflate(R.layout.file_list_row, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView)convertView.findViewById(R.id.title);
			holder.txtSubtitle = (TextView)convertView.findViewById(R.id.subtitle);
			holder.txtDuration_Pubdate = (TextView)convertView.findViewById(R.id.duration_pubdate);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// The lookup key is the bean's podcast title joined with its origin guid, so title "Show"
		// and guid "42" give "Show42". A hit sets the in-file flag to 1, and a miss leaves the
		// flag as it was; an empty or null map skips the check.
		if(CommonUtil.getInstance().getDownloadedMap() !=null && CommonUtil.getInstance().getDownloadedMap().size()>0){
			this.fib=searchArrayList.get(position);

			if(CommonUtil.getInstance().getDownloadedMap().get(this.fib.getPdocastTitle()+this.fib.getOriginGuid()) !=null){
				//file is in store
				this.fib.setInFile(1);

			}
		}


		holder.txtTitle.setText(searchArrayList.get(position).getTitle());
		holder.txtTitle.setTextColor(Color.rgb(200, 160, 155));
		holder.txtSubtitle.setText(searchArrayList.get(position).getSubtitle());
		holder.txtDuration_Pubdate.setText( searchArrayList.get(position).getPubDate());


		// The default icon is set first and stays until the loader replaces it with the fetched
		// thumbnail; animateFirstListener receives the loader's display callbacks.
		holder.iconImage=(ImageView) convertView.findViewById(R.id.rowicon);
		holder.iconImage.setImageResource(R.drawable.rss_youtube);
		holder.txtSubtitle.setTextColor(Color.GRAY);

		CommonUtil.getInstance().imageLoader.displayImage(searchArrayList.get(position).getImgsrc(), holder.iconImage, CommonUtil.getInstance().options, this.animateFirstListener);


		return convertView;

	}

	public class ViewHolder {
		public ImageView iconImage;
		public TextView txtTitle;
		public TextView txtSubtitle, txtDuration_Pubdate;
		
	}
	
}

/*
 * Binds cartoon entries to list rows that show a title, a subtitle, a publication date and a
 * thumbnail. getView recycles rows through a tagged ViewHolder and colours the title by whether
 * the entry has been opened. It then hands the thumbnail to the shared image loader in CommonUtil,
 * with the shared display options and a listener that animates the first display. The connection
 * flag and podcast bean given to the constructor are not kept; only the context, for the inflater,
 * and the list are used.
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

import java.util.ArrayList;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.CartoonItemInFoNONbean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.util.AnimateFirstDisplayListener;
import paid.com.didueattherat.util.CommonUtil;

/**
 * Adapter for cartoon entry rows. Thumbnails come from the shared image loader in CommonUtil.
 */
public class CartoonBaseAdapter extends BaseAdapter {
	private ArrayList<CartoonItemInFoNONbean> searchArrayList;
	private LayoutInflater mInflater;
	/**
	 * Created once per adapter and passed to every row's image request.
	 */
	private SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * The results list is kept by reference, and rows read it directly.
	 */
	public CartoonBaseAdapter(Context context, ArrayList<CartoonItemInFoNONbean> results, boolean internetYN, PodCastInfoBean pcb) {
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
	    // With no row to reuse, the layout is inflated once and its four child views are cached in
	    // the holder.
	    if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_list_row, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView)convertView.findViewById(R.id.title);
			holder.txtSubtitle = (TextView)convertView.findViewById(R.id.subtitle);
			holder.txtDuration_Pubdate = (TextView)convertView.findViewById(R.id.duration_pubdate);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.rowicon);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		CartoonItemInFoNONbean cib = searchArrayList.get(position);

		holder.txtTitle.setText(cib.title);
		// An entry already opened (playflag "Y", as CartoonCastList writes it on a tap) is greyed.
		// The list redraws every second, so a tapped row changes colour on return.
		if ("Y".equals(cib.playflag)) {
			holder.txtTitle.setTextColor(Color.GRAY);
		} else {
			// Both branches set a colour, so a recycled row that was grey is reset to the rgb(200,
			// 160, 155) tint for an unopened entry.
			holder.txtTitle.setTextColor(Color.rgb(200, 160, 155));
		}
		holder.txtSubtitle.setText(cib.subTitle);
		holder.txtSubtitle.setTextColor(Color.GRAY);
		// The date string is shown exactly as stored in the bean, with no formatting.
		holder.txtDuration_Pubdate.setText(cib.pubDate);

		// The default icon is set first so that a reused row does not show the previous thumbnail
		// while the loader fetches the new one. The thumbnail is the entry's first image.
		holder.iconImage.setImageResource(R.drawable.rss_podcasta);
		CommonUtil.getInstance().imageLoader.displayImage(cib.thumbNail, holder.iconImage, CommonUtil.getInstance().options, this.animateFirstListener);

		return convertView;

	}

	/**
	 * Caches the row's child views found once at inflation.
	 */
	public class ViewHolder {
		public ImageView iconImage;
		public TextView txtTitle;
		public TextView txtSubtitle, txtDuration_Pubdate;

	}

}

/*
 * Renders a ranked podcast list in which each row carries a rank badge, a title and an icon.
 * getView recycles rows through a tagged ViewHolder. On every call it resets the badge background
 * and text and reloads the icon through Picasso. During a fling it also attaches a slide animation
 * whose direction comes from static scroll state in RpRankingListFrag. Rank is only the position
 * plus one, so the order of the caller's list decides the ranking.
 */
package paid.com.didueattherat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.rpranking.listfrag.RpRankingListFrag;

public class RankingBaseAdapter extends BaseAdapter {

	/*
	 * adapter for the podcast title ranking list
	 */

	private List<UnRegesteredPodcastBean> searchArrayList;
	/**
	 * The context is kept for Picasso and for loading the fling animations.
	 */
	private Context context;
	private LayoutInflater mInflater;

	/**
	 * results must not be null; getCount calls size() on it directly.
	 */
	public RankingBaseAdapter(Context context,
			List<UnRegesteredPodcastBean> results) {

		this.context = context;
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

			convertView = mInflater.inflate(R.layout.title_lanking_list_row,
					null);
			holder = new ViewHolder();

			// The badge is a TextView that shows either a medal background or a rank number.
			holder.button = (TextView) convertView.findViewById(R.id.rowbtn);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.iv_icon);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UnRegesteredPodcastBean podcast = searchArrayList.get(position);

		holder.txtTitle.setText(podcast.getTitle());

		// Positions are 0-based and ranks 1-based. Position 0, 1 and 2 get medal backgrounds. From
		// position 3 the rank number shows as text, e.g. position 3 gives "4".
		if (position + 1 == 1) {

			holder.button.setBackgroundResource(R.drawable.first);
			// A blank label hides any number left from a recycled row.
			holder.button.setText(" ");

		} else if (position + 1 == 2) {

			holder.button.setBackgroundResource(R.drawable.second);
			holder.button.setText(" ");

		} else if (position + 1 == 3) {

			holder.button.setBackgroundResource(R.drawable.third);
			holder.button.setText(" ");

		} else {

			// The transparent background clears a medal a recycled row may still carry.
			holder.button.setBackgroundResource(R.drawable.thumb_transparent);
			// The addition runs before the concatenation, so position 9 yields "10", not "91".
			holder.button.setText(position + 1 + "");

		}

		// A row without an icon address shows the podcast icon, so a recycled row does not keep
		// the previous podcast's picture. Loading it through Picasso too cancels a request still
		// pending for the row's previous address.
		if (podcast.imageaddress != null && !"".equals(podcast.imageaddress)) {
			// The placeholder shows until the download finishes, and resizeDimen scales the
			// picture to the chat_pic_dim dimension in both directions.
			Picasso.with(context).load(podcast.imageaddress)
					.placeholder(R.drawable.rss_podcasta)
					.resizeDimen(R.dimen.chat_pic_dim, R.dimen.chat_pic_dim)
					.into(holder.iconImage);
		} else {
			Picasso.with(context).load(R.drawable.rss_podcasta).into(holder.iconImage);
		}

		// Only during a fling is the whole row animated, in the direction RpRankingListFrag last
		// recorded.
		if (RpRankingListFrag.SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

			// mIsScrollingUp chooses between the scroll-up and scroll-down animations.
			if (RpRankingListFrag.mIsScrollingUp) {

				convertView.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.listview_anim_scrollup));
			} else {

				convertView.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.listview_anim_scrolldown));
			}
		}

		return convertView;
	}

	public class ViewHolder {

		public TextView button;
		public ImageView iconImage;
		public TextView txtTitle;

	}
}

/*
 * Feeds a ListView with rows for podcasts the user can add, each showing a title, an author and an
 * icon. getView recycles rows through a ViewHolder kept in the row's tag, binds the text, and then
 * calls two protected hooks, showIcon and animateFling, which a subclass can replace. The caller's
 * list is read live, so changes to it appear after notifyDataSetChanged. The animation direction
 * comes from static scroll state that AddPodcastList keeps.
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

import paid.com.didueattherat.AddPodcastList;
import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;

public class AddPodcastListBaseAdapter extends BaseAdapter {

	/*
	 * adapter for the list of podcasts that can be added
	 */

	private List<UnRegesteredPodcastBean> searchArrayList;
	/**
	 * The context is kept for the Picasso calls and animation loading in the two hooks.
	 */
	private Context context;
	private LayoutInflater mInflater;

	/**
	 * results must not be null; getCount calls size() on it directly.
	 */
	public AddPodcastListBaseAdapter(Context context,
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
		// Ids are plain positions, so an item's id changes when the list is reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A null convertView means there is no row to reuse. The row is inflated once, and its
		// child views are cached in a holder so later calls skip findViewById.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.add_rss_list_row, null);
			holder = new ViewHolder();

			holder.iconImage = (ImageView) convertView.findViewById(R.id.rowicon);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtAuthor = (TextView) convertView.findViewById(R.id.author);

			convertView.setTag(holder);

		} else {
			// A recycled row was built by the branch above, so its tag is always this class's
			// ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}

		final UnRegesteredPodcastBean podcast = searchArrayList.get(position);

		holder.txtTitle.setText(podcast.getTitle());
		holder.txtAuthor.setText(podcast.getAutorh());

		// Every field is rewritten on every call, because a recycled row still shows the previous
		// position's content.
		showIcon(holder.iconImage, podcast);
		animateFling(convertView);

		return convertView;
	}

	/** The row's icon: the podcast's picture from its address. */
	protected void showIcon(ImageView iconImage, UnRegesteredPodcastBean podcast) {
		// A row without an icon address shows the podcast icon, so a recycled row does not keep
		// the previous podcast's picture. Loading it through Picasso too cancels a request still
		// pending for the row's previous address.
		if (podcast.imageaddress != null && !"".equals(podcast.imageaddress)) {
			// The placeholder shows until the download finishes, and resizeDimen scales the
			// picture to the chat_pic_dim dimension in both directions.
			Picasso.with(context).load(podcast.imageaddress)
					.placeholder(R.drawable.rss_podcasta)
					.resizeDimen(R.dimen.chat_pic_dim, R.dimen.chat_pic_dim)
					.into(iconImage);
		} else {
			Picasso.with(context).load(R.drawable.rss_podcasta).into(iconImage);
		}
	}

	/** Only during a fling is the whole row animated, in the direction AddPodcastList last recorded. */
	protected void animateFling(View row) {
		if (AddPodcastList.SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

			if (AddPodcastList.mIsScrollingUp) {

				row.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.listview_anim_scrollup));
			} else {

				row.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.listview_anim_scrolldown));
			}
		}
	}

	/**
	 * Caches the row's child views found once at inflation.
	 */
	public class ViewHolder {

		public ImageView iconImage;
		public TextView txtTitle;
		public TextView txtAuthor;

	}
}

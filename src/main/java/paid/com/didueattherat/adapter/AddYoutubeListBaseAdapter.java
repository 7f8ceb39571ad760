/*
 * Reuses the podcast-add adapter's row layout and text binding for YouTube entries, replacing only
 * its two hooks. The icon is a packaged drawable chosen by the entry's type rather than a
 * downloaded image, and rows are never animated.
 */
package paid.com.didueattherat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;

/**
 * adapter for the list of YouTube words and channels that can be added: the podcast list's rows,
 * with the YouTube icons and no fling animation.
 */
public class AddYoutubeListBaseAdapter extends AddPodcastListBaseAdapter {

	/**
	 * results must not be null; getCount calls size() on it directly. The flag is taken as
	 * PodcastListiTunewLankingAdapter takes its own; the rows do not depend on it.
	 */
	public AddYoutubeListBaseAdapter(Context context,
			List<UnRegesteredPodcastBean> results, int flag) {
		super(context, results);
	}

	@Override
	protected void showIcon(ImageView iconImage, UnRegesteredPodcastBean podcast) {
		// As AddYouTubeList builds the address: a non-empty type other than "2" is a channel (the
		// uploads feed); null, empty or "2" is a search word (the videos feed).
		if (podcast.getType() != null && !podcast.getType().equals("") && !podcast.getType().equals("2")) {
			// For example, type "5" gives the channel icon, while "2", "" or null give the
			// search-word icon.
			iconImage.setImageResource(R.drawable.rss_youtubcha);
		} else {
			iconImage.setImageResource(R.drawable.rss_youtube);
		}
	}

	/**
	 * Left empty, so getView never attaches a fling animation to these rows.
	 */
	@Override
	protected void animateFling(View row) {
	}
}

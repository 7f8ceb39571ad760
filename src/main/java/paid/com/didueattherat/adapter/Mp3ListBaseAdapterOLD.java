package paid.com.didueattherat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import paid.com.didueattherat.Mp3List;
import paid.com.didueattherat.R;
import paid.com.didueattherat.WebViewActivity;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.util.CommonUtil;

public class Mp3ListBaseAdapterOLD extends BaseAdapter {
	/**
	 * Supplies the podcast title, the marker substrings matched against episode titles and the
	 * URLs of every icon family.
	 */
	private PodCastInfoBean pcb = null;
	/**
	 * When true, icons may be downloaded and the default title colour is gray instead of red.
	 */
	private boolean internetYN = false;
	/**
	 * Recomputed from the enclosure URL on every getView call, so it only holds the last rendered
	 * row's extension.
	 */
	private String fileExtension = "";
	/**
	 * Scratch reference to the bean being merged with download state; it is reassigned in getView
	 * and holds no lasting meaning.
	 */
	private FileInfoBean fib = null;
	private Context context = null;
	/**
	 * Background for rows whose playflag is not "Y"; played rows get black.
	 */
	private int back_unplayed = Color.rgb(40, 40, 40);
	private int suttitleColor = Color.rgb(152, 183, 223);
	private String podcast_title = "";
	/**
	 * True only while notifyDataSetChangedWithoutAnimation is inside its super call; getView skips
	 * the fling animation when it is set.
	 */
	private boolean noAnimation = false;
	private Bitmap bm = null;

	/**
	 * Each tail is appended to the property directory and podcast title to form a cache path, e.g.
	 * title "Show" gives dir + "Show_aicon1.png". The "a" family is used for the playing row, the
	 * "b" family for rows not in a file, and the plain family for rows in a file.
	 */
	private final String aicon1Tail = "_aicon1.png";
	private final String aicon2Tail = "_aicon2.png";
	private final String aicon3Tail = "_aicon3.png";
	private final String aicon4Tail = "_aicon4.png";

	private final String icon1Tail = "_icon1.png";
	private final String icon2Tail = "_icon2.png";
	private final String icon3Tail = "_icon3.png";
	private final String icon4Tail = "_icon4.png";

	private final String bicon1Tail = "_bicon1.png";
	private final String bicon2Tail = "_bicon2.png";
	private final String bicon3Tail = "_bicon3.png";
	private final String bicon4Tail = "_bicon4.png";

	/**
	 * Replaces CommonUtil's podcastTileImgChecker with a fresh synchronized map, so fetch markers
	 * left by an earlier adapter are dropped and those icons can be requested again. pcb must be
	 * non-null because its title is read here.
	 */
	public Mp3ListBaseAdapterOLD(Context context,
			List<FileInfoBean> results, boolean internetYN, PodCastInfoBean pcb) {
		this.context = context;
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
		this.pcb = pcb;
		this.internetYN = internetYN;
		CommonUtil.getInstance().podcastTileImgChecker = Collections.synchronizedMap(new HashMap<String, Integer>());
		this.podcast_title = pcb.getTitle();
	}

	/**
	 * The flag is reset as soon as the super call returns, so only getView calls made during that
	 * call skip the animation.
	 */
	public void notifyDataSetChangedWithoutAnimation() {
		this.noAnimation = true;
		super.notifyDataSetChanged();
		this.noAnimation = false;
	}

	private List<FileInfoBean> searchArrayList;

	private LayoutInflater mInflater;

	/**
	 * A null list reports zero rows.
	 */
	public int getCount() {
		return searchArrayList == null ? 0 : searchArrayList.size();
	}

	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	/**
	 * The id is the position, so ids are not stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View-holder pattern: a new row is inflated and its child views are cached in the tag
		// once; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_list_row, null);
			holder = new ViewHolder();

			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtSubtitle = (TextView) convertView
					.findViewById(R.id.subtitle);

			holder.txtDuration_Pubdate = (TextView) convertView
					.findViewById(R.id.duration_pubdate);
			holder.btn_article = (Button) convertView
					.findViewById(R.id.btn_article);

			holder.duration_only = (TextView) convertView
					.findViewById(R.id.duration_only);
			holder.tv_percentage = (TextView) convertView
					.findViewById(R.id.tv_percentage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An episode is downloaded when the key podcast title + original guid is in the map. The
		// bean in the list is then changed in place to in-file and given the downloaded enclosure
		// URL, so later rows and calls see the change.
		if (CommonUtil.getInstance().getDownloadedMap() != null
				&& CommonUtil.getInstance().getDownloadedMap().size() > 0) {
			fib = searchArrayList.get(position);
			if (CommonUtil.getInstance().getDownloadedMap()
					.get(fib.getPdocastTitle() + fib.getOriginGuid()) != null) {
				fib.setInFile(1);
				fib.setEnclosure_url(CommonUtil.getInstance()
						.getDownloadedMap()
						.get(fib.getPdocastTitle() + fib.getOriginGuid())
						.getEnclosure_url());
			}
		}
		if (searchArrayList.get(position).getPlayflag() != null && searchArrayList.get(position).getPlayflag().equals("Y"))
		{
			convertView.setBackgroundColor(Color.BLACK);
		}
		else
		{
			convertView.setBackgroundColor(this.back_unplayed);
		}
		holder.txtTitle.setText(searchArrayList.get(position).getTitle());
		holder.txtSubtitle.setText(searchArrayList.get(position).getSubtitle());
		holder.txtDuration_Pubdate
				.setText(searchArrayList.get(position).getPubDate());

		holder.duration_only
				.setText(searchArrayList.get(position).getDuration());
		holder.tv_percentage.setText(searchArrayList.get(position)
				.getPlayPercentage());

		fileExtension = "."
				+ searchArrayList
						.get(position)
						.getEnclosure_url()
						.substring(
								searchArrayList.get(position)
										.getEnclosure_url()
										.lastIndexOf(".") + 1);
		// The icon view is looked up on every call rather than cached when the holder is created.
		holder.iconImage = (ImageView) convertView.findViewById(R.id.rowicon);

		// Default title colour for rows not in a file; the video check below can override it.
		int color = Color.RED;
		if (internetYN) {
			color = Color.GRAY;
		}
		// The playing row shows a stream icon with gray text when not in a file. Otherwise it gets
		// a yellow title and an "a" icon.
		if (searchArrayList.get(position).getIsplaying() == 1) {// play mark
			if (searchArrayList.get(position).getInFile() == 0) {
				holder.iconImage
						.setImageResource(R.drawable.sicon_stream_play);
				holder.txtTitle.setTextColor(Color.GRAY);
				holder.txtSubtitle.setTextColor(Color.GRAY);
			} else {

				holder.txtTitle.setTextColor(Color.YELLOW);

				// Markers are tried in order 1 to 3 and the first contained in the title wins; a
				// title matching none uses slot 4. An empty marker makes indexOf return 0 and so
				// matches every title.
				if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon1()) != -1) {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "aicon1", context)) {
						// If decoding yields null, the view keeps whatever image it already had,
						// which on a recycled row is the previous row's icon.
						bm = BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+pcb.getTitle()+aicon1Tail);
						if (bm != null)
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
					} else {
						// Starts the background fetch and shows the placeholder until a later
						// getView finds the cached file.
						downloadImage(pcb.getAni1(),aicon1Tail);
						holder.iconImage.setImageResource(R.drawable.playing);
					}
				} else if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon2()) != -1) {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "aicon2", context)) {
						bm = BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+pcb.getTitle()+aicon2Tail);
						if (bm != null)
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
					} else {
						downloadImage(pcb.getAni2(),aicon2Tail);
						holder.iconImage.setImageResource(R.drawable.playing);
					}
				} else if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon3()) != -1) {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "aicon3", context)) {
						bm = BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+pcb.getTitle()+aicon3Tail);
						if (bm != null)
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
					} else {
						downloadImage(pcb.getAni3(),aicon3Tail);
						holder.iconImage.setImageResource(R.drawable.playing);
					}
				} else {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "aicon4", context)) {
						bm = BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+pcb.getTitle()+aicon4Tail);
						if (bm != null)
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
					} else {
						downloadImage(pcb.getAni4(),aicon4Tail);
						holder.iconImage.setImageResource(R.drawable.playing);
					}
				}

			}
		} else {

			// For rows not in a file, a video extension changes the title colour: olive when
			// online, orange when offline.
			if (searchArrayList.get(position).getInFile() == 0) {
				if (CommonUtil.getInstance().videofilenameChecker(
						fileExtension.replace(".", ""))) {
					if (internetYN) {
						color = Color.rgb(132, 132, 81);
					} else {
						color = Color.rgb(255, 100, 51);
					}
				}
				holder.txtTitle.setTextColor(color);
				if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon1()) != -1) {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "bicon1", context)) {
						bm = BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+pcb.getTitle()+bicon1Tail);
						if (bm != null)
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
					} else {
						downloadImage(pcb.getBicon1(),bicon1Tail);
						holder.iconImage.setImageResource(R.drawable.rssb);
					}

				} else if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon2()) != -1) {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "bicon2", context)) {
						bm = BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+pcb.getTitle()+bicon2Tail);
						if (bm != null)
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
					} else {
						downloadImage(pcb.getBicon2(),bicon2Tail);
						holder.iconImage.setImageResource(R.drawable.rssb);
					}
				} else if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon3()) != -1) {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "bicon3", context)) {
						bm = BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+pcb.getTitle()+bicon3Tail);
						if (bm != null)
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
					} else {
						downloadImage(pcb.getBicon3(),bicon3Tail);
						holder.iconImage.setImageResource(R.drawable.rssb);
					}
				} else {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "bicon4", context)) {
						bm = BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+pcb.getTitle()+bicon4Tail);
						if (bm != null)
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
					} else {
						downloadImage(pcb.getBicon4(),bicon4Tail);
						holder.iconImage.setImageResource(R.drawable.rssb);
					}
				}

			} else {
				// For rows in a file, video episodes get a pale yellow title and others white.
				if (CommonUtil.getInstance().videofilenameChecker(
						fileExtension.replace(".", ""))) {
					color = Color.rgb(224, 224, 173);
					holder.txtTitle.setTextColor(color);
				} else {
					holder.txtTitle.setTextColor(Color.WHITE);
				}

				if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon1()) != -1) {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "icon1", context)) {
						bm = BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+pcb.getTitle()+icon1Tail);
						if (bm != null)
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
					} else {
						downloadImage(pcb.getIcon1(),icon1Tail);
						holder.iconImage.setImageResource(R.drawable.rss_podcast);
					}
				} else if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon2()) != -1) {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "icon2", context)) {
						bm = BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+pcb.getTitle()+icon2Tail);
						if (bm != null)
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
					} else {
						downloadImage(pcb.getIcon2(),icon2Tail);
						holder.iconImage.setImageResource(R.drawable.rss_podcast);
					}
				} else if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon3()) != -1) {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "icon3", context)) {
						bm = BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+pcb.getTitle()+icon3Tail);
						if (bm != null)
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
					} else {
						downloadImage(pcb.getIcon3(),icon3Tail);
						holder.iconImage.setImageResource(R.drawable.rss_podcast);
					}
				} else {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "icon4", context)) {
						bm = BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+pcb.getTitle()+icon4Tail);
						if (bm != null)
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
					} else {
						downloadImage(pcb.getIcon4(),icon4Tail);
						holder.iconImage.setImageResource(R.drawable.rss_podcast);
					}
				}
			}
			// mark episodes that are in the download queue
			if (CommonUtil.getInstance().getDownloadQueueMap() != null
					&& CommonUtil.getInstance().getDownloadQueueMap().size() > 0) {
				// Queue entries are keyed by podcast title + enclosure URL, unlike the downloaded
				// map's guid key, so the URL adopted above is part of the lookup. The episode
				// whose title equals CommonUtil's current episode shows the live progress text;
				// other queued ones show the in-downloader string.
				fib = searchArrayList.get(position);
				if (CommonUtil.getInstance().getDownloadQueueMap()
						.get(fib.getPdocastTitle() + fib.getEnclosure_url()) != null) {
					holder.iconImage.setImageResource(CommonUtil.getInstance()
							.duckIconGetter());
					holder.txtSubtitle.setTextColor(Color.GREEN);
					if (CommonUtil.getInstance().getPodcast_episode()
							.equals(fib.getTitle()))
						holder.txtSubtitle.setText(CommonUtil.getInstance()
								.getDownProcess());
					else
						holder.txtSubtitle.setText(context.getText(R.string.indownloader));
				} else {
					// Subtitle is gray for rows not in a file and blue-gray for rows in a file.
					if (searchArrayList.get(position).getInFile() == 0) {
						holder.txtSubtitle.setTextColor(Color.GRAY);
					} else {
						holder.txtSubtitle.setTextColor(suttitleColor);
					}
				}
			} else {
				if (searchArrayList.get(position).getInFile() == 0) {
					holder.txtSubtitle.setTextColor(Color.GRAY);
				} else {
					holder.txtSubtitle.setTextColor(suttitleColor);
				}
			}
		}
		// The button appears only for a non-empty article URL. The listener captures the final
		// position and opens WebViewActivity with that URL as the "url" extra.
		if (searchArrayList.get(position).getArticle() != null
				&& !searchArrayList.get(position).getArticle().equals("")) {
			holder.btn_article.setVisibility(View.VISIBLE);

			holder.btn_article.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					context.startActivity(new Intent(context,WebViewActivity.class).putExtra("url",searchArrayList.get(position).getArticle()));
				}
			});
		} else {
			holder.btn_article.setVisibility(View.GONE);
		}
		// Animates only while Mp3List reports a fling and animation is not suppressed; the up or
		// down animation follows Mp3List.mIsScrollingUp.
		if (Mp3List.SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_FLING && noAnimation == false) {
			if (Mp3List.mIsScrollingUp) {
				Animation mLoadAnimation = AnimationUtils.loadAnimation(
						context, R.anim.listview_anim_scrollup);
				convertView.setAnimation(mLoadAnimation);
			} else {
				Animation mLoadAnimation = AnimationUtils.loadAnimation(
						context, R.anim.listview_anim_scrolldown);
				convertView.setAnimation(mLoadAnimation);
			}
		}
		return convertView;
	}

	/**
	 * Does nothing without a non-empty URL and internet. podcastTileImgChecker, keyed by cache
	 * file path, stops a second thread for the same file while one is running. The key is removed
	 * only after the save call returns, so an exception leaves it set and blocks retries until the
	 * constructor resets the map. The image is rounded before saving; if that yields null, the raw
	 * image is fetched once more and saved as is.
	 */
	private void downloadImage(final String imageUrl, final String iconTailName) {
		if (imageUrl != null && imageUrl.equals("") == false && internetYN) {
			final String filePath = ReadPropertyFile.getInstance(context).getPropertyDIR()+podcast_title+iconTailName;
			if (imageUrl != null
					&& imageUrl.equals("") == false
					&& CommonUtil.getInstance().podcastTileImgChecker
							.get(filePath) == null) {
				CommonUtil.getInstance().podcastTileImgChecker.put(filePath,1);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Bitmap bm = CommonUtil.getInstance()
									.getRemoteImage(imageUrl);
							if (bm != null) {
								bm = CommonUtil.getInstance()
										.getRoundedCornerBitmap(bm);
							}
							if (bm == null)
								bm = CommonUtil.getInstance().getRemoteImage(imageUrl);
							CommonUtil.getInstance().saveBitmapToFileCache(bm,
									filePath);
							CommonUtil.getInstance().podcastTileImgChecker
									.remove(filePath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
		}
	}

	/**
	 * Holds the child views of one row; iconImage is reassigned on every getView.
	 */
	private class ViewHolder {
		private TextView txtTitle;
		private TextView txtSubtitle;
		private ImageView iconImage;
		private TextView txtDuration_Pubdate;
		private TextView duration_only;
		private TextView tv_percentage;

		private Button btn_article;
	}

}

/*
 * Binds a list of podcast episode beans to list rows: it inflates or reuses each row, fills its
 * text fields, and picks the background, title color and icon from the episode's played, playing
 * and downloaded state. Before reading a row, getView copies download state from the shared
 * CommonUtil maps into that row's bean. Icons come from per-podcast image files in the property
 * directory; when a file is not there, downloadImage fetches it on a background thread and the row
 * shows a bundled drawable in the meantime. CommonUtil's podcastTileImgChecker map, replaced by
 * the constructor, stops two downloads of the same file from running at once. The list-screen
 * scroll state and the noAnimation flag decide whether a row animates.
 */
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
import android.view.animation.AnimationUtils;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class Mp3ListBaseAdapter extends BaseAdapter {
	/**
	 * fib, bm and fileExtension are scratch fields overwritten on every getView call and carry no
	 * state between rows.
	 */
	private PodCastInfoBean pcb = null;
	/**
	 * Gates two things: downloadImage starts no fetch when this is false, and it sets the default
	 * title color for streamed rows (DKGRAY online, RED offline).
	 */
	private boolean internetYN = false;
	private String fileExtension = "";
	private FileInfoBean fib = null;
	private LayoutInflater mInflater;
	private List<FileInfoBean> searchArrayList;
	private Context context = null;

	/**
	 * Background for rows whose playflag is "Y"; every other row gets back_unplayed.
	 */
	private int back_played = Color.rgb(217, 217, 217);
	/**
	 * Assigned Color.WHITE in the constructor rather than here.
	 */
	private int back_unplayed;
	private int suttitleColor = Color.rgb(104, 135, 175);
	private int playing_titleColor = Color.rgb(30, 30, 170);

	/**
	 * Read once from pcb at construction; downloadImage builds its cache paths from it, while
	 * getView reads pcb.getTitle() again for the same paths.
	 */
	private String podcast_title = "";

	/**
	 * Icon file suffixes in three families: "aicon" for a playing episode that is in a local file,
	 * "bicon" for a non-playing episode that is not, and "icon" for a non-playing episode that is.
	 * Numbers 1 to 3 match pcb's S_icon1..3 strings in the episode title; 4 is the fallback.
	 */
	final private String aicon1Tail = "_aicon1.png";
	final private String aicon2Tail = "_aicon2.png";
	final private String aicon3Tail = "_aicon3.png";
	final private String aicon4Tail = "_aicon4.png";

	final private String icon1Tail = "_icon1.png";
	final private String icon2Tail = "_icon2.png";
	final private String icon3Tail = "_icon3.png";
	final private String icon4Tail = "_icon4.png";

	final private String bicon1Tail = "_bicon1.png";
	final private String bicon2Tail = "_bicon2.png";
	final private String bicon3Tail = "_bicon3.png";
	final private String bicon4Tail = "_bicon4.png";

	private Bitmap bm = null;
	/**
	 * True only while notifyDataSetChangedWithoutAnimation is running; getView skips the fling
	 * animation while it is set.
	 */
	private boolean noAnimation = false;

	/**
	 * pcb must not be null because its title is read here; the results list is stored by
	 * reference, so callers change it and then call a notify method.
	 */
	public Mp3ListBaseAdapter(Context context, List<FileInfoBean> results,
			boolean internetYN, PodCastInfoBean pcb) {
		back_unplayed = Color.WHITE;

		this.context = context;
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
		this.pcb = pcb;
		this.internetYN = internetYN;
		// Installs a fresh synchronized marker map on the shared CommonUtil instance, so markers
		// left by an earlier adapter are dropped and their icons can be fetched again.
		CommonUtil.getInstance().podcastTileImgChecker = Collections.synchronizedMap(new HashMap<String, Integer>());
		podcast_title = pcb.getTitle();
	}

	/**
	 * Sets the flag only for the length of the super.notifyDataSetChanged() call and resets it
	 * right after.
	 */
	public void notifyDataSetChangedWithoutAnimation() {
		noAnimation = true;
		super.notifyDataSetChanged();
		noAnimation = false;
	}

	public int getCount() {
		return searchArrayList.size();
	}

	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	/**
	 * The position serves as the id, so ids are not stable when the list's contents change.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflating with a null parent means layout_* attributes on the row's root element are not
	 * applied; the lint annotation silences that warning.
	 */
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A new row gets its child views found once and stored in a ViewHolder tag; a recycled row
		// reuses them, so every field set below has to be set on every call or it keeps the
		// earlier row's value.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_list_row, null);
			holder = new ViewHolder();
			holder.eachrow = (RelativeLayout) convertView
					.findViewById(R.id.eachrow);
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

		// This merge must run before inFile and the enclosure URL are read further down.
		// Downloaded entries are keyed by podcast title plus origin GUID, and a hit marks the bean
		// as in a file and swaps in the downloaded entry's enclosure URL.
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

		if (searchArrayList.get(position).getPlayflag() != null
				&& searchArrayList.get(position).getPlayflag().equals("Y")) {
			convertView.setBackgroundColor(back_played);
		} else {
			convertView.setBackgroundColor(back_unplayed);
		}

		holder.txtTitle.setText(searchArrayList.get(position).getTitle());
		holder.txtSubtitle.setText(searchArrayList.get(position).getSubtitle());
		holder.txtDuration_Pubdate.setText(searchArrayList.get(position)
				.getPubDate());

		holder.duration_only.setText(searchArrayList.get(position)
				.getDuration());

		holder.tv_percentage.setText(searchArrayList.get(position)
				.getPlayPercentage());

		// Takes everything after the last dot of the enclosure URL, so "ep.mp4" gives ".mp4"; with
		// no dot, lastIndexOf returns -1 and the whole URL is kept. The dot is stripped again
		// before videofilenameChecker is called.
		fileExtension = "."
				+ searchArrayList.get(position).getEnclosure_url()
						.substring(
								searchArrayList.get(position).getEnclosure_url()
										.lastIndexOf(".") + 1);

		// Looked up on every call, not stored when the holder is created.
		holder.iconImage = (ImageView) convertView.findViewById(R.id.rowicon);

		// Default title color for non-playing rows that are not in a file; the video-extension
		// check below may replace it.
		int color;
		if (internetYN) {
			color = Color.DKGRAY;
		} else {
			color = Color.RED;
		}

		// Playing rows take a streaming icon when the episode is not in a local file, or an
		// "aicon" image when it is; subtitle color and the download-queue display are not set in
		// this branch.
		if (searchArrayList.get(position).getIsplaying() == 1) {

			if (searchArrayList.get(position).getInFile() == 0) {
				holder.iconImage.setImageResource(R.drawable.sicon_stream_play);
				holder.txtTitle.setTextColor(Color.DKGRAY);
				holder.txtSubtitle.setTextColor(Color.DKGRAY);
			} else {
				holder.txtTitle.setTextColor(playing_titleColor);
				// The first of S_icon1, S_icon2, S_icon3 found in the title picks the icon number;
				// a title matching none of them gets number 4.
				if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon1()) != -1) {

					// When the cached file is reported present, it is decoded and rounded; if
					// decoding returns null, the ImageView keeps whatever image it already had.
					if (CommonUtil.getInstance().fixMenuImgChk(pcb.getTitle(),
							"aicon1", context)) {
						bm = BitmapFactory
								.decodeFile(ReadPropertyFile.getInstance(
										context).getPropertyDIR()
										+ pcb.getTitle() + aicon1Tail);
						if (bm != null) {
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
						}
					} else {
						// Starts a fetch of the matching pcb image (skipped when one is already
						// marked in progress) and shows the bundled drawable meanwhile.
						downloadImage(pcb.getAni1(), aicon1Tail);
						holder.iconImage.setImageResource(R.drawable.playing);
					}
				} else if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon2()) != -1) {

					if (CommonUtil.getInstance().fixMenuImgChk(pcb.getTitle(),
							"aicon2", context)) {
						bm = BitmapFactory
								.decodeFile(ReadPropertyFile.getInstance(
										context).getPropertyDIR()
										+ pcb.getTitle() + aicon2Tail);
						if (bm != null) {
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
						}
					} else {
						downloadImage(pcb.getAni2(), aicon2Tail);
						holder.iconImage.setImageResource(R.drawable.playing);
					}
				} else if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon3()) != -1) {

					if (CommonUtil.getInstance().fixMenuImgChk(pcb.getTitle(),
							"aicon3", context)) {

						bm = BitmapFactory
								.decodeFile(ReadPropertyFile.getInstance(
										context).getPropertyDIR()
										+ pcb.getTitle() + aicon3Tail);
						if (bm != null) {
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
						}
					} else {
						downloadImage(pcb.getAni3(), aicon3Tail);
						holder.iconImage.setImageResource(R.drawable.playing);
					}
				} else {

					if (CommonUtil.getInstance().fixMenuImgChk(pcb.getTitle(),
							"aicon4", context)) {
						bm = BitmapFactory
								.decodeFile(ReadPropertyFile.getInstance(
										context).getPropertyDIR()
										+ pcb.getTitle() + aicon4Tail);
						if (bm != null) {
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
						}
					} else {
						downloadImage(pcb.getAni4(), aicon4Tail);
						holder.iconImage.setImageResource(R.drawable.playing);
					}
				}
			}
		} else {
			// Rows that are not in a local file use the "bicon" images and the bundled rssb
			// fallback.
			if (searchArrayList.get(position).getInFile() == 0) {
				// Media files that videofilenameChecker accepts get their own title color, again
				// split by internetYN.
				if (CommonUtil.getInstance().videofilenameChecker(
						fileExtension.replace(".", ""))) {
					if (internetYN) {
						color = Color.rgb(164, 164, 103);
					} else {
						color = Color.rgb(255, 100, 51);
					}
				}
				holder.txtTitle.setTextColor(color);

				if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon1()) != -1) {

					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "bicon1", context)) {
						bm = BitmapFactory
								.decodeFile(ReadPropertyFile.getInstance(
										context).getPropertyDIR()
										+ pcb.getTitle() + bicon1Tail);
						if (bm != null) {
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
						}
					} else {
						downloadImage(pcb.getBicon1(), bicon1Tail);
						holder.iconImage.setImageResource(R.drawable.rssb);
					}
				} else if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon2()) != -1) {

					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "bicon2", context)) {
						bm = BitmapFactory
								.decodeFile(ReadPropertyFile.getInstance(
										context).getPropertyDIR()
										+ pcb.getTitle() + bicon2Tail);
						if (bm != null) {
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
						}
					} else {
						downloadImage(pcb.getBicon2(), bicon2Tail);
						holder.iconImage.setImageResource(R.drawable.rssb);
					}
				} else if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon3()) != -1) {

					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "bicon3", context)) {

						bm = BitmapFactory
								.decodeFile(ReadPropertyFile.getInstance(
										context).getPropertyDIR()
										+ pcb.getTitle() + bicon3Tail);
						if (bm != null) {
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
						}
					} else {
						downloadImage(pcb.getBicon3(), bicon3Tail);
						holder.iconImage.setImageResource(R.drawable.rssb);
					}
				} else {

					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "bicon4", context)) {
						bm = BitmapFactory
								.decodeFile(ReadPropertyFile.getInstance(
										context).getPropertyDIR()
										+ pcb.getTitle() + bicon4Tail);
						if (bm != null) {
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
						}
					} else {
						downloadImage(pcb.getBicon4(), bicon4Tail);
						holder.iconImage.setImageResource(R.drawable.rssb);
					}
				}
			} else {

				// Rows in a local file use the "icon" images; the title color depends only on
				// whether the extension passes videofilenameChecker.
				if (CommonUtil.getInstance().videofilenameChecker(
						fileExtension.replace(".", ""))) {
					color = Color.rgb(120, 120, 50);
					holder.txtTitle.setTextColor(color);
				} else {
					holder.txtTitle.setTextColor(Color.rgb(0, 51, 102));
				}

				if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon1()) != -1) {

					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "icon1", context)) {
						bm = BitmapFactory
								.decodeFile(ReadPropertyFile.getInstance(
										context).getPropertyDIR()
										+ pcb.getTitle() + icon1Tail);
						if (bm != null) {
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
						}
					} else {
						downloadImage(pcb.getIcon1(), icon1Tail);
						holder.iconImage.setImageResource(R.drawable.rss_podcast);
					}
				} else if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon2()) != -1) {

					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "icon2", context)) {
						bm = BitmapFactory
								.decodeFile(ReadPropertyFile.getInstance(
										context).getPropertyDIR()
										+ pcb.getTitle() + icon2Tail);
						if (bm != null) {
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
						}
					} else {
						downloadImage(pcb.getIcon2(), icon2Tail);
						holder.iconImage.setImageResource(R.drawable.rss_podcast);
					}
				} else if (searchArrayList.get(position).getTitle()
						.indexOf(pcb.getS_icon3()) != -1) {
					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "icon3", context)) {

						bm = BitmapFactory
								.decodeFile(ReadPropertyFile.getInstance(
										context).getPropertyDIR()
										+ pcb.getTitle() + icon3Tail);
						if (bm != null) {
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
						}
					} else {
						downloadImage(pcb.getIcon3(), icon3Tail);
						holder.iconImage.setImageResource(R.drawable.rss_podcast);
					}
				} else {

					if (CommonUtil.getInstance().fixMenuImgChk(
							pcb.getTitle(), "icon4", context)) {
						bm = BitmapFactory
								.decodeFile(ReadPropertyFile.getInstance(
										context).getPropertyDIR()
										+ pcb.getTitle() + icon4Tail);
						if (bm != null) {
							holder.iconImage.setImageBitmap(CommonUtil
									.getInstance().getRoundedCornerBitmap(bm));
						}
					} else {
						downloadImage(pcb.getIcon4(), icon4Tail);
						holder.iconImage.setImageResource(R.drawable.rss_podcast);
					}
				}
			}
			// Download-queue entries are keyed by podcast title plus enclosure URL, unlike the
			// downloaded map's GUID key, and only non-playing rows are checked.
			if (CommonUtil.getInstance().getDownloadQueueMap() != null
					&& CommonUtil.getInstance().getDownloadQueueMap().size() > 0) {
				fib = searchArrayList.get(position);
				if (CommonUtil.getInstance().getDownloadQueueMap()
						.get(fib.getPdocastTitle() + fib.getEnclosure_url()) != null) {
					holder.iconImage.setImageResource(CommonUtil.getInstance()
							.duckIconGetter());

					holder.txtSubtitle.setTextColor(Color.BLUE);

					// Only the episode whose title equals CommonUtil's current podcast episode
					// shows live progress text; other queued episodes show the generic
					// in-downloader string.
					if (CommonUtil.getInstance().getPodcast_episode()
							.equals(fib.getTitle())) {
						holder.txtSubtitle.setText(CommonUtil.getInstance()
								.getDownProcess());
					} else {
						holder.txtSubtitle.setText(context
								.getText(R.string.indownloader));
					}

				} else if (searchArrayList.get(position).getInFile() == 0) {
					holder.txtSubtitle.setTextColor(Color.GRAY);
				} else {
					holder.txtSubtitle.setTextColor(suttitleColor);
				}
			} else if (searchArrayList.get(position).getInFile() == 0) {
				holder.txtSubtitle.setTextColor(Color.GRAY);
			} else {
				holder.txtSubtitle.setTextColor(suttitleColor);
			}

		}

		// A null or empty article hides the button; otherwise a new listener is attached on every
		// bind, so a recycled row never opens the previous row's link.
		if (searchArrayList.get(position).getArticle() == null
				|| searchArrayList.get(position).getArticle().equals("")) {
			holder.btn_article.setVisibility(View.GONE);
		} else {
			holder.btn_article.setVisibility(View.VISIBLE);
			holder.btn_article.setOnClickListener(new Button.OnClickListener() {

				public void onClick(View v) {
					// Opens the article in WebViewActivity, passing it as the "url" extra;
					// position is captured when the row is bound.
					context.startActivity(new Intent(context,
							WebViewActivity.class).putExtra("url",
							searchArrayList.get(position).getArticle()));

				}
			});
		}

		// Rows animate only while the list screen's shared scroll state is FLING, and scrolling
		// direction picks the up or down animation.
		if (Mp3List.SCROLL_STATE == OnScrollListener.SCROLL_STATE_FLING) {
			if (!noAnimation) {
				if (Mp3List.mIsScrollingUp) {
					holder.eachrow.setAnimation(AnimationUtils.loadAnimation(
							context, R.anim.listview_anim_scrollup));
				} else {
					holder.eachrow.setAnimation(AnimationUtils.loadAnimation(
							context, R.anim.listview_anim_scrolldown));
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated, so rebinding a recycled
	 * row skips findViewById, except for iconImage.
	 */
	private class ViewHolder {
		private RelativeLayout eachrow;
		private TextView txtTitle;
		private TextView txtSubtitle;
		private TextView txtDuration_Pubdate;
		private ImageView iconImage;

		private TextView duration_only;

		private Button btn_article;

		private TextView tv_percentage;
	}

	/**
	 * Every row with the same icon family and number shares one file per podcast, so many rows can
	 * ask for the same path; the marker map lets only the first request start a thread until that
	 * thread clears it.
	 */
	private void downloadImage(final String imageUrl, final String iconTailName) {

		// Nothing is fetched when offline or when pcb has no URL for this icon.
		if (imageUrl != null && !imageUrl.equals("") && internetYN) {
			final String filePath = ReadPropertyFile.getInstance(context)
					.getPropertyDIR()
					+ podcast_title + iconTailName;
			if (imageUrl != null && !imageUrl.equals("")
					&& CommonUtil.getInstance().podcastTileImgChecker
							.get(filePath) == null) {
				// The marker is placed before the thread starts, so getView calls made while the
				// fetch runs do not start a second one.
				CommonUtil.getInstance().podcastTileImgChecker.put(filePath, 1);
				Thread thread = new Thread(new Runnable() {

					public void run() {

						try {

							// The row that asked keeps its bundled drawable; the saved file is
							// only read when a later getView call takes the cached branch, and
							// this thread does not notify the adapter.
							Bitmap bm = CommonUtil.getInstance()
									.getRemoteImage(imageUrl);

							if (bm != null) {
								bm = CommonUtil.getInstance()
										.getRoundedCornerBitmap(bm);
							}
							// retry the download once if nothing came back
							if (bm == null) {
								bm = CommonUtil.getInstance().getRemoteImage(imageUrl);
							}

							// local storage
							CommonUtil.getInstance().saveBitmapToFileCache(bm,
									filePath);
							// Clearing the marker lets a later call fetch the file again; if
							// anything above throws, the marker stays until the constructor
							// replaces the map.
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
}

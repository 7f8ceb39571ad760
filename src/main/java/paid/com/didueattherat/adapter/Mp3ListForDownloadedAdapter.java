/*
 * Binds a list of FileInfoBean episodes to recycled file_list_row views. Each getView first checks
 * the shared downloaded map in CommonUtil and, on a match, writes inFile=1 and the download's
 * enclosure URL back into the list's bean, so the extension used for the title color comes from
 * the downloaded entry. It then sets the background by play flag, the title color by playing state
 * or video extension, and the icon to a playing drawable or a thumbnail from the shared image
 * loader. Rows get a scroll animation only while the static scroll state in Mp3ListForDownloaded
 * is a fling.
 */
package paid.com.didueattherat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

import paid.com.didueattherat.Mp3ListForDownloaded;
import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.util.AnimateFirstDisplayListener;
import paid.com.didueattherat.util.CommonUtil;

public class Mp3ListForDownloadedAdapter extends BaseAdapter {
	
	/**
	 * One listener instance serves every thumbnail request this adapter makes.
	 */
	private SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private List<FileInfoBean> searchArrayList;
	/**
	 * Scratch values rewritten on each getView; they only carry the current row's data from one
	 * step to the next.
	 */
	private String fileExtension="";
	private FileInfoBean fib = null;
	private boolean internetYN = false;
	private Context pCon;
	
	/**
	 * Played rows get light grey and all others white; the playing title color matches the color
	 * used for non-video titles.
	 */
	private int back_played = Color.rgb(217, 217, 217);
	private int back_unplayed = Color.WHITE;
	private int suttitleColor= Color.rgb(104, 135, 175);
	private int playing_titleColor = Color.rgb(0, 51, 102);
	
  private LayoutInflater mInflater;

  /**
   * Keeps the caller's list itself, so the bean updates made in getView are visible to the caller.
   */
  public Mp3ListForDownloadedAdapter(Context context, List<FileInfoBean> results) {
  	pCon = context;
    searchArrayList = results;
    mInflater = LayoutInflater.from(context);
  }

  public int getCount() {
    return searchArrayList.size();
  }

  public Object getItem(int position) {
    return searchArrayList.get(position);
  }

  /**
   * The id is the position, so it changes whenever the list order changes.
   */
  public long getItemId(int position) {
    return position;
  }

  @SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
  	ViewHolder holder;
    // A row handed back for reuse already carries its ViewHolder as tag, so only new rows are
    // inflated and have their text views looked up.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.file_list_row, null);
      holder = new ViewHolder();
      holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
      holder.txtSubtitle = (TextView) convertView.findViewById(R.id.subtitle);
      holder.txtDuration_Pubdate = (TextView) convertView.findViewById(R.id.duration_pubdate);
      convertView.setTag(holder);
    } else {
    	holder = (ViewHolder) convertView.getTag();
    }
    
    if(CommonUtil.getInstance().getDownloadedMap()!=null && CommonUtil.getInstance().getDownloadedMap().size()>0){
  		fib = searchArrayList.get(position);
  		// The key is the podcast title followed by the origin guid with no separator: title "Show"
  		// and guid "42" give "Show42". A null or empty map skips the lookup entirely.
  		if(CommonUtil.getInstance().getDownloadedMap().get(fib.getPdocastTitle()+fib.getOriginGuid())!=null){
  			fib.setInFile(1);
  			fib.setEnclosure_url(CommonUtil.getInstance().getDownloadedMap().get(fib.getPdocastTitle()+fib.getOriginGuid()).getEnclosure_url());
  		}
  	}
    // Both branches set a color because a recycled row still shows the previous row's background.
    if(searchArrayList.get(position).getPlayflag()!=null && searchArrayList.get(position).getPlayflag().equals("Y")){
    	convertView.setBackgroundColor(back_played);
  	}else {
  		convertView.setBackgroundColor(back_unplayed);
  	}
    
    holder.txtTitle.setText(searchArrayList.get(position).getTitle());
    holder.txtSubtitle.setText(searchArrayList.get(position).getSubtitle());
    holder.txtDuration_Pubdate.setText(searchArrayList.get(position).getPubDate());
    
		// Takes the text after the last dot: "ep.mp3" gives ".mp3". With no dot, lastIndexOf is
		// -1, the substring starts at 0 and the whole URL becomes the extension; a null URL
		// throws.
		fileExtension="."+searchArrayList.get(position).getEnclosure_url().substring(searchArrayList.get(position).getEnclosure_url().lastIndexOf(".")+1);

    // The icon view is looked up on every call rather than once when the row is created.
    holder.iconImage = (ImageView) convertView.findViewById(R.id.rowicon);
    if(internetYN){
    }
    
    if(searchArrayList.get(position).getIsplaying()==1){
    	holder.txtTitle.setTextColor(playing_titleColor);
    	// A thumbnail still loading for the row's previous episode must not replace this icon.
    	CommonUtil.getInstance().imageLoader.cancelDisplayTask(holder.iconImage);
    	holder.iconImage.setImageResource(R.drawable.playing);
    } else {
    	// The dot is stripped before the check, so ".mp4" is passed as "mp4".
    	if(CommonUtil.getInstance().videofilenameChecker(fileExtension.replace(".", ""))){
    		int videoTitleColor = Color.rgb(120, 120, 50);
    		holder.txtTitle.setTextColor(videoTitleColor);
    	} else {
    		holder.txtTitle.setTextColor(Color.rgb(0, 51, 102));
    	}
			
	      CommonUtil.getInstance().imageLoader.displayImage(searchArrayList.get(position).getImgsrc(), holder.iconImage, CommonUtil.getInstance().options, animateFirstListener);
    		
	      // Only non-playing rows set the subtitle color; a playing row keeps whatever color its
	      // reused view had.
	      holder.txtSubtitle.setTextColor(suttitleColor);
    }
    
    //Animate
    	if(Mp3ListForDownloaded.SCROLL_STATE==OnScrollListener.SCROLL_STATE_FLING){
				// The scroll animation applies only while Mp3ListForDownloaded.SCROLL_STATE is a
				// fling, for playing and non-playing rows alike. mIsScrollingUp picks the resource.
				if(Mp3ListForDownloaded.mIsScrollingUp){
					convertView.setAnimation(AnimationUtils.loadAnimation(pCon, R.anim.listview_anim_scrollup));
				} else {
					convertView.setAnimation(AnimationUtils.loadAnimation(pCon, R.anim.listview_anim_scrolldown));
				}
			} 

    return convertView;
  }

  public class ViewHolder {
  	public TextView txtTitle;
  	public TextView txtSubtitle;
  	public TextView txtDuration_Pubdate;
  	public ImageView iconImage;
  }


}

/*
 * Shows a ranked list of episode beans, each row holding a rank badge, a title, a second text line
 * and a thumbnail loaded through Picasso. Rows reuse their views through a ViewHolder in the
 * view's tag. During a fling, each row gets an animation chosen from the static scroll fields of
 * RpRankingEpisodeListFrag.
 */
package paid.com.didueattherat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.rpranking.listfrag.RpRankingEpisodeListFrag;

public class RankingEpisodeAdapter extends BaseAdapter{
	
	private List<UnRegesteredPodcastBean> searchArrayList;
	private LayoutInflater mInflater;
	private Context context;

	public RankingEpisodeAdapter(Context context, List<UnRegesteredPodcastBean> results) {
		this.context = context;
		searchArrayList = results;

		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null list counts as empty, so the list view shows no rows instead of failing.
	 */
	public int getCount() {
		return searchArrayList == null?0:searchArrayList.size();
	}

	public Object getItem(int position) {
		return  searchArrayList==null?0:searchArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;		
	
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.episode_lanking_list_row, null);
			holder = new ViewHolder();
			holder.button = (TextView) convertView.findViewById(R.id.rowbtn);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.txtTitle = (TextView)convertView.findViewById(R.id.title);
			holder.episodeTitle = (TextView)convertView.findViewById(R.id.episode_title);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.episodeTitle.setText(searchArrayList.get(position).getAutorh());
		holder.txtTitle.setText(searchArrayList.get(position).getTitle());
		
		// Rank is position plus one. Ranks 1 to 3 show a badge drawable with a blank label, so
		// only the image is seen. Later ranks get a transparent background and the number as text,
		// for example position 9 shows "10".
		if(position+1==1){
			holder.button.setBackgroundResource(R.drawable.first);
			holder.button.setText(" ");
		}else if(position+1==2){
			holder.button.setBackgroundResource(R.drawable.second);
			holder.button.setText(" ");
		}else if(position+1==3){
			holder.button.setBackgroundResource(R.drawable.third);
			holder.button.setText(" ");			
		}else{
			holder.button.setBackgroundResource(R.drawable.thumb_transparent);
			holder.button.setText(Integer.toString(position+1));			
		}
		
		// Picasso resizes the image to the chat_pic_dim dimension and shows the placeholder while
		// it loads. If building the request throws, the placeholder drawable is loaded instead.
		// With a null address, no request is made for this row.
		if(searchArrayList.get(position).imageaddress !=null){
			try{
				Picasso.with(this.context).load(searchArrayList.get(position).imageaddress).placeholder(R.drawable.rss_podcasta).resizeDimen(R.dimen.chat_pic_dim, R.dimen.chat_pic_dim).into(holder.iv_icon);
			}catch(Exception e){
				Picasso.with(this.context).load(R.drawable.rss_podcasta).into(holder.iv_icon);
			}

		}
		
  		// The fling state and direction are read from static fields of RpRankingEpisodeListFrag,
  		// so they reflect whatever that fragment last recorded.
  		if( RpRankingEpisodeListFrag.SCROLL_STATE==OnScrollListener.SCROLL_STATE_FLING){
			//start animations
    		 
        	if(RpRankingEpisodeListFrag.mIsScrollingUp){
        		convertView.setAnimation(AnimationUtils.loadAnimation(this.context,R.anim.listview_anim_scrollup));
            }else{
            	convertView.setAnimation(AnimationUtils.loadAnimation(this.context,R.anim.listview_anim_scrolldown));
            }
    		
    		 
  		}
  		
		return convertView;

	}

	/**
	 * Filled once when a row is inflated, then reused for each item that row shows.
	 */
	public class ViewHolder {
		public TextView txtTitle;
		public TextView button;
	    public ImageView iv_icon;
	    public TextView episodeTitle;

	}
}

/*
 * Binds podcast beans to simple rows of a black title and a category icon, reusing each row's
 * views through a ViewHolder stored in its tag. The bean's type chooses the icon. During a fling,
 * each row gets an animation that follows the scroll direction recorded in PodCastList's static
 * fields. Creating the adapter also replaces the podcastTileImgChecker map on the CommonUtil
 * singleton with an empty one, which resets it for every other code path that reads that map.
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

import java.util.HashMap;
import java.util.List;

import paid.com.didueattherat.PodCastList;
import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.util.CommonUtil;

public class PodcastListiTunewLankingAdapter extends BaseAdapter {
    /**
     * The caller's list, kept by reference; every bind reads the bean at the row's position from
     * it.
     */
    private List<PodCastInfoBean> searchArrayList;
    private LayoutInflater mInflater;
    private Context context;


    public PodcastListiTunewLankingAdapter(Context context, List<PodCastInfoBean> results, int flag) {
        searchArrayList = results;
        this.context=context;
        // Each new adapter discards whatever entries the singleton's map held before.
        CommonUtil.getInstance().podcastTileImgChecker = new HashMap<>();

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
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Only a fresh row needs inflating and its title view looked up, since a recycled one
        // brings its holder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.podcast_itunes_list_row, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.podcast_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtTitle.setText(searchArrayList.get(position).getTitle());
        holder.txtTitle.setTextColor(Color.BLACK);

        // The icon view is looked up on each bind rather than stored at inflation, and its image
        // is set again every time.
        holder.iconImage=(ImageView) convertView.findViewById(R.id.podcast_rowicon);


        // Types 101 to 117 each map to one category icon, for example type 110 shows the music
        // icon; any other type falls through to the add-user icon.
        if(searchArrayList.get(position).getType()==101){  
        	holder.iconImage.setImageResource(R.drawable.itunes_all);
	    }else if(searchArrayList.get(position).getType()==102){  
        	holder.iconImage.setImageResource(R.drawable.itunes_art); 
	    }else if(searchArrayList.get(position).getType()==103){  
        	holder.iconImage.setImageResource(R.drawable.itunes_business); 
	    }else if(searchArrayList.get(position).getType()==104){  
        	holder.iconImage.setImageResource(R.drawable.itunes_comedy); 
	    }else if(searchArrayList.get(position).getType()==105){  
        	holder.iconImage.setImageResource(R.drawable.itunes_education); 
	    }else if(searchArrayList.get(position).getType()==106){  
        	holder.iconImage.setImageResource(R.drawable.itunes_game);
	    }else if(searchArrayList.get(position).getType()==107){  
        	holder.iconImage.setImageResource(R.drawable.itunes_gorvenment); 
	    }else if(searchArrayList.get(position).getType()==108){  
        	holder.iconImage.setImageResource(R.drawable.itunes_health); 
	    }else if(searchArrayList.get(position).getType()==109){  
        	holder.iconImage.setImageResource(R.drawable.itunes_kids); 
	    }else if(searchArrayList.get(position).getType()==110){  
        	holder.iconImage.setImageResource(R.drawable.itunes_music);
	    }else if(searchArrayList.get(position).getType()==111){  
        	holder.iconImage.setImageResource(R.drawable.itunes_news);
	    }else if(searchArrayList.get(position).getType()==112){  
        	holder.iconImage.setImageResource(R.drawable.itunes_religion); 
	    }else if(searchArrayList.get(position).getType()==113){  
        	holder.iconImage.setImageResource(R.drawable.itunes_science); 
	    }else if(searchArrayList.get(position).getType()==114){  
        	holder.iconImage.setImageResource(R.drawable.itunes_society); 
	    }else if(searchArrayList.get(position).getType()==115){  
        	holder.iconImage.setImageResource(R.drawable.itunes_sports); 
	    }else if(searchArrayList.get(position).getType()==116){  
        	holder.iconImage.setImageResource(R.drawable.itunes_tv); 
	    }else if(searchArrayList.get(position).getType()==117){  
        	holder.iconImage.setImageResource(R.drawable.itunes_technology); 
	    }else{
	    	holder.iconImage.setImageResource(R.drawable.user_add);

		}


  		// Rows bound while the list is not flinging get no animation set here; during a fling, the
  		// direction flag picks the scroll-up or scroll-down animation.
  		if( PodCastList.SCROLL_STATE==OnScrollListener.SCROLL_STATE_FLING){
			//start animations
        	if(PodCastList.mIsScrollingUp){
        		convertView.setAnimation(AnimationUtils.loadAnimation(this.context,R.anim.listview_anim_scrollup));
            }else{
            	convertView.setAnimation(AnimationUtils.loadAnimation(this.context,R.anim.listview_anim_scrolldown));
            }

  		}


        return convertView;
    }

    /**
     * Only the title view is stored at inflation; iconImage is filled on each bind.
     */
    public class ViewHolder {
        public TextView txtTitle;
        public ImageView iconImage;
    }

}

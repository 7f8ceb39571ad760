/*
 * Builds one podcast_list_row per PodCastInfoBean and shapes it by the bean's type: types 1 and 2
 * show a wall button that opens a CommentDialog, type 3 picks a built-in icon, type 20 turns the
 * row into a sort bar that calls back to the owner, and type 22 shows up/down buttons that reorder
 * the list. Reordering swaps the two beans and their sort values in the shared list, renumbers all
 * type-22 beans through setNeworder, writes the numbers to the RSSLIST table, and refreshes the
 * list. A separate badge shows new or loading state, and rows animate while PodCastList reports a
 * fling.
 */
package paid.com.didueattherat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;

import paid.com.didueattherat.PodCastList;
import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.dialog.CommentDialog;
import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.util.AnimateFirstDisplayListener;
import paid.com.didueattherat.util.CommonUtil;

public class PodcastListBaseAdapter extends BaseAdapter {
	
	private SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private List<PodCastInfoBean> searchArrayList;
	private Context context;
	/**
	 * Invoked from the type-20 sort bar; set only by the five- and six-argument constructors.
	 */
	private IsortCallback sortCallback;
	private LayoutInflater mInflater;
	/**
	 * When "yes", unseen rows show a loading badge instead of a blank one.
	 */
	private String prechecker = "";
	/**
	 * Set only by the six-argument constructor; setNeworder writes through it, so the type-22
	 * up/down buttons need that constructor.
	 */
	private SQLiteDatabase db;
	
	
	/**
	 * Building any adapter replaces CommonUtil's shared podcastTileImgChecker with an empty map.
	 * The internetYN argument is not stored.
	 */
	public PodcastListBaseAdapter(Context context, List<PodCastInfoBean> results,int internetYN, String prechecker) {
		this.prechecker = prechecker;
		searchArrayList = results;
		this.context = context;
		CommonUtil.getInstance().podcastTileImgChecker = new HashMap<>();
		mInflater = LayoutInflater.from(context);
		
	}
	public PodcastListBaseAdapter(Context context, List<PodCastInfoBean> results,int internetYN, String prechecker, IsortCallback sortCallback) {
		this(context, results, internetYN, prechecker);
		this.sortCallback = sortCallback; 
	}

	public  PodcastListBaseAdapter(Context context, List<PodCastInfoBean> results,int internetYN, String prechecker, IsortCallback sortCallback, SQLiteDatabase db) {
		this(context, results, internetYN, prechecker);
		this.sortCallback = sortCallback; 
		this.db = db;
	}

	

  public int getCount() {
    return searchArrayList.size();
  }

  public Object getItem(int position) {
    return searchArrayList.get(position);
  }

  /**
   * The id is the position, so it changes after each reorder.
   */
  public long getItemId(int position) {
    return position;
  }

  @SuppressLint({"InflateParams", "ViewHolder"})
	public View getView(final int position, View convertView, ViewGroup parent) {
  	
  	   // Every call inflates a fresh row and ignores convertView, so visibility and listener
  	   // changes made for one type never carry over to another row; the ViewHolder lint warning is
  	   // suppressed for this.
  	   View view = mInflater.inflate(R.layout.podcast_list_row, null);
       ViewHolder holder = new ViewHolder();
       
       holder.txtTitle = (TextView) view.findViewById(R.id.podcast_title);	          
       holder.subTitle = (TextView) view.findViewById(R.id.podcast_subtitle);

       view.setTag(holder);
       
       holder.ll_for_sort = (LinearLayout) view.findViewById(R.id.ll_for_sort);
       holder.rr_for_pod = (RelativeLayout) view.findViewById(R.id.rr_for_pod);
       holder.tv_sort_up = (TextView) view.findViewById(R.id.tv_sort_up);
       holder.tv_sort_down = (TextView) view.findViewById(R.id.tv_sort_down);
       holder.walldown  = (TextView) view.findViewById(R.id.wall_id_down);

    holder.txtTitle.setText(searchArrayList.get(position).getTitle());
    holder.txtTitle.setTextColor(Color.DKGRAY);
    
    holder.subTitle.setText(searchArrayList.get(position).getSubTitle());
    
    holder.iconImage = (ImageView) view.findViewById(R.id.podcast_rowicon);
    
    holder.ll_sort= (LinearLayout) view.findViewById(R.id.ll_sort);
    holder.ll_row= (LinearLayout) view.findViewById(R.id.ll_row);
    
    // Every row starts with a transparent, visible wall view; types 1 and 2 replace its
    // background, and type 20 replaces it with the sort drawable.
    holder.wallView =   (TextView) view.findViewById(R.id.wall_id);
    holder.wallView.setBackgroundResource(R.drawable.thumb_transparent); 
    holder.wallView.setVisibility(View.VISIBLE);
    if( searchArrayList.get(position).getType() ==1){
    	
        holder.wallView =   (TextView) view.findViewById(R.id.wall_id);
        holder.wallView.setBackgroundResource(R.drawable.wall);
        holder.wallView.setVisibility(1);
        holder.wallView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog's target is kept in the static PodCastList.rankingBean, replaced on
				// each click, with "To " prefixed to the title: title "News" gives "To News".
				PodCastList.rankingBean =new PodCastInfoBean();
				PodCastList.rankingBean.setTitle("To "+searchArrayList.get(position).getTitle());
				PodCastList.rankingBean.setGuid(searchArrayList.get(position).getGuid());
				final CommentDialog dialog = new CommentDialog(context,PodCastList.rankingBean );
		    	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	   WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		    	   params.width = WindowManager.LayoutParams.MATCH_PARENT;
		    	   params.height = WindowManager.LayoutParams.MATCH_PARENT;
		    	   // The full-size layout params are applied after show, once the dialog's window
		    	   // exists.
		    	   dialog.show();
		    	   dialog.getWindow().setAttributes(params);
			}
		});
        
        
    	// When the fixed-image check passes, the icon comes from a local file named directory plus
    	// title plus "_title.png". The decoded bitmap is cached in the bean, so later rows reuse
    	// it; a null result leaves the cache empty and the file is decoded again next time.
    	if(CommonUtil.getInstance().fixMenuImgChk(searchArrayList.get(position).getTitle(), "title",context)){
    		if(searchArrayList.get(position).getBm() == null){
	    		searchArrayList.get(position).setBm(BitmapFactory.decodeFile(ReadPropertyFile.getInstance(context).getPropertyDIR()+searchArrayList.get(position).getTitle()+"_title.png"));
    		}
    		holder.iconImage.setImageBitmap(searchArrayList.get(position).getBm());
    		
    	}else{
    		CommonUtil.getInstance().imageLoader.displayImage(searchArrayList.get(position).getImgAddr(), holder.iconImage, CommonUtil.getInstance().options, animateFirstListener);
    	}
    	
    }else if(searchArrayList.get(position).getType() == 2){
    	
        holder.wallView =   (TextView) view.findViewById(R.id.wall_id);
        holder.wallView.setBackgroundResource(R.drawable.wall);
        holder.wallView.setVisibility(1);
        holder.wallView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PodCastList.rankingBean =new PodCastInfoBean();
				PodCastList.rankingBean.setTitle("To "+searchArrayList.get(position).getTitle());
				PodCastList.rankingBean.setGuid(searchArrayList.get(position).getGuid());
				final CommentDialog dialog = new CommentDialog(context,PodCastList.rankingBean );
		    	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	   WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		    	   params.width = WindowManager.LayoutParams.MATCH_PARENT;
		    	   params.height = WindowManager.LayoutParams.MATCH_PARENT;
		    	   dialog.show();
		    	   dialog.getWindow().setAttributes(params);
			}
		});
        
		CommonUtil.getInstance().imageLoader.displayImage(searchArrayList.get(position).getImgAddr(), holder.iconImage, CommonUtil.getInstance().options, animateFirstListener);
    
    }else if(searchArrayList.get(position).getType() == 3){
    	 // Checks run in order and are case-sensitive substring matches on the title; the first
    	 // match wins, then videoYM 5 picks one drawable and anything else gets the default.
    	 if(searchArrayList.get(position).getTitle().indexOf("iu")!=-1){
    		 holder.iconImage.setImageResource(R.drawable.iu);
    	 } else if(searchArrayList.get(position).getTitle().indexOf("아이유")!=-1){
    		 holder.iconImage.setImageResource(R.drawable.iu2);
    	 } else if(searchArrayList.get(position).getTitle().indexOf("IU")!=-1){
    		 holder.iconImage.setImageResource(R.drawable.iu);
    	 }else if(searchArrayList.get(position).getVideoYM() == 5){
    		 holder.iconImage.setImageResource(R.drawable.rss_youtubcha);
    	 } else {
    		 holder.iconImage.setImageResource(R.drawable.rss_youtube);
    	 }
    }else if(searchArrayList.get(position).getType() ==20){
    	// The normal row content is hidden; the sort bar appears only when the list holds more
    	// than two items, so with two items this row shows nothing.
    	holder.ll_row.setVisibility(View.GONE);
    	if(searchArrayList.size()>2){
	    	holder.ll_sort.setVisibility(View.VISIBLE);
	    	holder.wallView.setBackgroundResource(R.drawable.sort);
	    	holder.ll_sort.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sortCallback.setSort();
				}
			});
    	}
    }else if(searchArrayList.get(position).getType() == 30 ){
    	holder.iconImage.setImageResource(R.drawable.youtube_add);
    } else if(searchArrayList.get(position).getType() ==  21){
    	
			holder.iconImage.setImageResource(R.drawable.sort);
			
				
    } else if(searchArrayList.get(position).getType() ==  22){
    	holder.ll_for_sort.setVisibility(View.VISIBLE);
    	holder.rr_for_pod.setVisibility(View.GONE);
    	holder.txtTitle.setAlpha(0.5f);
    	holder.tv_sort_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moving up is allowed only from index 2 onward, so a type-22 row never swaps into
				// index 0 or 1. The neighbor's type is not checked.
				if(position > 1){
				PodCastInfoBean beanup = searchArrayList.get(position-1);
				PodCastInfoBean beandown = searchArrayList.get(position);
				String upvaule =  beanup.getSortValue();
				String downValue = beandown.getSortValue();
				beanup.setSortValue(downValue);
				beandown.setSortValue(upvaule);
				// The beans trade places and sort values: A at 2 with "02" and B at 3 with "03"
				// become B at 2 with "02" and A at 3 with "03". setNeworder then renumbers every
				// type-22 bean from the new list order anyway.
				searchArrayList.set(position-1, beandown);
				searchArrayList.set(position, beanup);
				setNeworder();
				notifyDataSetChanged();

				}
			}
		});
    	holder.tv_sort_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moving down stops at the last index, so position+1 always exists.
				if(position < searchArrayList.size()-1){
				PodCastInfoBean beanup = searchArrayList.get(position);
				PodCastInfoBean beandown = searchArrayList.get(position+1);
				String upvaule =  beanup.getSortValue();
				String downValue = beandown.getSortValue();
				beanup.setSortValue(downValue);
				beandown.setSortValue(upvaule);
				searchArrayList.set(position, beandown);
				searchArrayList.set(position+1, beanup);
				setNeworder();
				notifyDataSetChanged();

				}
			}
		});
		CommonUtil.getInstance().imageLoader.displayImage(searchArrayList.get(position).getImgAddr(), holder.iconImage, CommonUtil.getInstance().options, animateFirstListener);
    
    }else{
	    holder.iconImage.setImageResource(R.drawable.user_add);
    }
    
    holder.newcheckerImage = (ImageView) view.findViewById(R.id.new_itemid);
	// Guid "ignore" always gets a blank badge; a null guid throws here. Newcheker 0 shows the
	// loading image only when prechecker is "yes", and 1 shows the new-item image.
	if(searchArrayList.get(position).getNewcheker()==0 && !searchArrayList.get(position).getGuid().equals("ignore")){
		if(prechecker!=null && prechecker.equals("yes")){
			holder.newcheckerImage.setImageResource(R.drawable.loading);
		} else {
			holder.newcheckerImage.setImageResource(R.drawable.thumb_transparent);
		}
		
  } else if(searchArrayList.get(position).getNewcheker()==1 && !searchArrayList.get(position).getGuid().equals("ignore")){
  	holder.newcheckerImage.setImageResource(R.drawable.new_item);
  } else {
  	holder.newcheckerImage.setImageResource(R.drawable.thumb_transparent);
  }
    
    //Animate
    	if(PodCastList.SCROLL_STATE==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
				if(PodCastList.mIsScrollingUp){
					view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.listview_anim_scrollup));
				} else {
					view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.listview_anim_scrolldown));
				}
			} 

    return view;
  }

  /**
   * Fields are filled during getView; the holder is stored as the row's tag but never read back
   * here.
   */
  public class ViewHolder {
  	public TextView txtTitle;
  	public TextView subTitle;
  	public ImageView iconImage;
  	public ImageView newcheckerImage;
  	public TextView wallView;
  	public LinearLayout ll_sort;
  	public LinearLayout ll_row;
  	
  	public LinearLayout  ll_for_sort;
  	public RelativeLayout rr_for_pod;
  	public TextView tv_sort_up;
  	public TextView tv_sort_down;
  	public TextView walldown;
  }
  
  
  /**
   * Implemented by the owner to change the sort mode when the type-20 sort bar is tapped.
   */
  public interface IsortCallback {
	  public abstract  void setSort();
  }
  
  /**
   * Numbers only type-22 beans, starting at 1 in list order, skipping all other types. The bean
   * keeps the plain number, while the database gets two digits below 10, so 7 is stored as "07"
   * and 12 as "12", keeping text order equal to numeric order up to 99. Rows are matched by title,
   * so beans sharing a title update the same RSSLIST rows.
   */
  private void setNeworder(){
		int i = 1;
		for(PodCastInfoBean bean : searchArrayList){
			if(bean.getType()== 22){
				bean.setSortValue(i+"");
				Log.i("DUER", bean.getTitle()+" "+bean.getSortValue());
				String paddedOrder = "";
				if(i < 10){
					paddedOrder = "0"+i;
				}else{
					paddedOrder=i+"";
				}
				db.execSQL("UPDATE RSSLIST SET sort_value = ? where rsstitle = ?", new Object[]{paddedOrder, bean.getTitle()});
				i++;				
			}
		}
	}
  

}

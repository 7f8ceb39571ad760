/*
 * Binds a list of podcast beans to rows for a ListView, each showing a yellow title, a subtitle,
 * an icon and a status marker. Each row reuses its inflated views through a ViewHolder kept in the
 * row's tag. For type 2 entries, a background thread fetches the icon with getRemoteImage, caches
 * it on the bean and posts it back to the row's ImageView. The marker and a scroll-direction
 * animation depend on state outside the adapter: a property read through ReadPropertyFile and the
 * static scroll fields of PodCastList.
 */
package paid.com.didueattherat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import paid.com.didueattherat.PodCastList;
import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.properties.ReadPropertyFile;

public class PodcastListUserInstallAdapter extends BaseAdapter {
    /**
     * Kept by reference as passed in, so later changes the caller makes to the list are seen by
     * every later getView.
     */
    private List<PodCastInfoBean> searchArrayList;
    private LayoutInflater mInflater;
    private Context context;

    public PodcastListUserInstallAdapter(Context context, List<PodCastInfoBean> results) {
        searchArrayList = results;
        this.context=context;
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
        // A recycled row already carries its holder in its tag, so only a freshly inflated row has
        // to look up its text views.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.podcast_list_row, null);
            holder = new ViewHolder();

            holder.txtTitle = (TextView) convertView.findViewById(R.id.podcast_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.podcast_subtitle);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        holder.txtTitle.setText(searchArrayList.get(position).getTitle());
        holder.txtTitle.setTextColor(Color.YELLOW);

        holder.subTitle.setText(searchArrayList.get(position).getSubTitle());

        // The icon view is looked up on every bind and tagged with the bean, so the background
        // fetch below can tell whether this row still shows the same item when the bitmap arrives.
        holder.iconImage = (ImageView) convertView.findViewById(R.id.podcast_rowicon);
        holder.iconImage.setTag(searchArrayList.get(position));

        // Type 2 entries may get a remote icon, type 20 gets the add-user icon, and any other type
        // gets the default podcast icon.
        if(searchArrayList.get(position).getType()==2){
            // An empty address keeps only the default icon; any other value, null included, shows
            // the default first and then starts a fetch.
            if(searchArrayList.get(position).getImgAddr()!=null && searchArrayList.get(position).getImgAddr().equals("")){

                holder.iconImage.setImageResource(R.drawable.rss_podcast);
            }else{
                holder.iconImage.setImageResource(R.drawable.rss_podcast);

                final PodCastInfoBean podcast=searchArrayList.get(position);
                final ViewHolder rowHolder=holder;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The decoded bitmap is cached on the bean, so a later bind of the
                            // same item skips the network and only reposts it; a failed fetch
                            // stores null, and the next bind tries again.
                            if(podcast.getBm()==null){
                                podcast.setBm(getRemoteImage(podcast.getImgAddr()));
                            }
                            // The view is set on the main thread, and only while the row still
                            // shows this item.
                            rowHolder.iconImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(rowHolder.iconImage.getTag()==podcast){
                                        rowHolder.iconImage.setImageBitmap(podcast.getBm());
                                    }
                                }
                            });
                        }catch(Exception e){
                        }
                    }
                });
                thread.start();


            }
        }else if(searchArrayList.get(position).getType()==20){

            holder.iconImage.setImageResource(R.drawable.user_add);

        }else{
            holder.iconImage.setImageResource(R.drawable.rss_podcast);
        }



        holder.newcheckerImage=(ImageView) convertView.findViewById(R.id.new_itemid);

        // The marker is hidden when the prechecker property is set to anything but "yes". When the
        // property is absent or "yes", newcheker picks the image: 0 shows the loading image and 1
        // the new-item image, while any other value, or a guid of "ignore", shows nothing.
        if(ReadPropertyFile.getInstance(context).getProperty("prechecker") !=null && ! ReadPropertyFile.getInstance(context).getProperty("prechecker").equals("yes")){
            holder.newcheckerImage.setImageResource(R.drawable.thumb_transparent);
        }else{
            //check new and selected episode
            if(searchArrayList.get(position).getNewcheker()==0 && !searchArrayList.get(position).getGuid().equals("ignore")){
                holder.newcheckerImage.setImageResource(R.drawable.loading);

            }else if(searchArrayList.get(position).getNewcheker()==1 && !searchArrayList.get(position).getGuid().equals("ignore")){

                holder.newcheckerImage.setImageResource(R.drawable.new_item);

            }else{
                holder.newcheckerImage.setImageResource(R.drawable.thumb_transparent);

            }
        }




        // A row gets an entry animation only during a fling, and the scroll direction recorded by
        // PodCastList chooses which one.
        if(PodCastList.SCROLL_STATE== OnScrollListener.SCROLL_STATE_FLING){
            if(PodCastList.mIsScrollingUp){
                convertView.setAnimation(AnimationUtils.loadAnimation(this.context,R.anim.listview_anim_scrollup));
            }else{
                convertView.setAnimation(AnimationUtils.loadAnimation(this.context,R.anim.listview_anim_scrolldown));
            }
        }

        return convertView;
    }

    /**
     * The text views are found once per inflated row, while iconImage and newcheckerImage are
     * looked up again on every bind.
     */
    public class ViewHolder {
        public TextView txtTitle, subTitle;
        public ImageView iconImage,newcheckerImage;
    }

    /**
     * Blocking network read, so it has to run off the main thread, as getView arranges. The
     * decoded image is scaled to 100 by 100 pixels with filtering. It returns null when the stream
     * can't be decoded or an IOException occurs, a malformed URL included, and the error is only
     * logged.
     */
    public Bitmap getRemoteImage(String imageUrl){
        Bitmap bm=null;
        try{
            URL url =new URL(imageUrl);
            URLConnection conn=  url.openConnection();
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            bm = BitmapFactory.decodeStream(bis);
            if(bm!=null){
                bm=Bitmap.createScaledBitmap(bm, 100, 100, true);
            }
            bis.close();
        } catch (IOException e) {
            Log.i("DUER","Oh noooz an error..."+e);
        }
        return bm;

    }
}

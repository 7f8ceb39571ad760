/*
 * Binds a list of comment records to chat-style rows, inflating one layout for comments whose id
 * matches the id given to the constructor and another layout for everyone else. Each row's
 * nickname colour comes from the record's colour type, and its badge and bubble come from the
 * stars field. An optional picture is loaded through Picasso. While the list is flinging, as
 * recorded in CommentDialog's static scroll fields, each new row gets an up or down slide
 * animation.
 */
package paid.com.didueattherat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.CommentNONbean;
import paid.com.didueattherat.dialog.CommentDialog;

public class CommentListAdapter extends BaseAdapter {

	/**
	 * Nickname colours chosen by colorType: aColor to fColor match types 1 to 6 in order, and
	 * gColor covers every other value.
	 */
	private int aColor = Color.rgb(41, 150, 173);
	private int bColor = Color.rgb(208, 147, 6);
	private int cColor = Color.rgb(205, 64, 115);
	private int dColor = Color.rgb(133, 68, 214);
	private int eColor = Color.rgb(79, 173, 45);
	private int fColor = Color.rgb(192, 61, 51);
	private int gColor = Color.rgb(52, 140, 212);

	private Context context;
	private List<CommentNONbean> searchArrayList;
	private LayoutInflater mInflater;
	/**
	 * Id compared with each record's android_id_NON_ to pick the current user's row layout.
	 */
	private String android_id;

	public CommentListAdapter(Context context, List<CommentNONbean> results,
			String android_id) {

		this.context = context;
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
		this.android_id = android_id;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list shows nothing instead of failing.
		return searchArrayList == null ? 0 : searchArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchArrayList == null ? 0 : searchArrayList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row and holder are built on every call and convertView is never reused, so no
		// setting from an earlier record can carry over. This is why the stars branch below can
		// set the bubble background in only one case.
		final CommentNONbean bean = searchArrayList.get(position);
		View view;

		// Equality is tested on the record's id, so a record with a null id throws here, while a
		// null android_id passed to the constructor just selects comment_row.
		if (bean.android_id_NON_.equals(android_id)) {

			// customize a different layout for the current user!

			view = mInflater.inflate(R.layout.comment_my_row, null);

		} else {

			view = mInflater.inflate(R.layout.comment_row, null);
		}

		ViewHolder holder = new ViewHolder();

		holder.ll_row = (LinearLayout) view.findViewById(R.id.ll_row);
		holder.eachrow = (LinearLayout) view.findViewById(R.id.eachrow);
		holder.android_id = (TextView) view.findViewById(R.id.android_id);
		holder.comment = (TextView) view.findViewById(R.id.comment);
		holder.auto_date = (TextView) view.findViewById(R.id.auto_date);
		holder.nickName = (TextView) view.findViewById(R.id.nickName);
		holder.iv_gender = (TextView) view.findViewById(R.id.iv_gender);
		holder.iv_img = (ImageView) view.findViewById(R.id.iv_img);

		view.setTag(holder);

		holder.android_id.setText(bean.android_id_NON_);
		holder.comment.setText(bean.comment);
		holder.auto_date.setText(bean.auto_date);
		holder.nickName.setText(bean.nickName);

		// Both null and empty addresses hide the picture, so the row collapses instead of leaving
		// an empty image area.
		if (bean.imgUrl != null && !"".equals(bean.imgUrl)) {
			holder.iv_img.setVisibility(View.VISIBLE);
			Picasso.with(context).load(bean.imgUrl).fit()
					.placeholder(R.drawable.imgloading).into(holder.iv_img);
		} else {
			holder.iv_img.setVisibility(View.GONE);
		}

		// nickname colour depends on the user's colour type
		if (bean.colorType == 1) {

			holder.nickName.setTextColor(aColor);

		} else if (bean.colorType == 2) {

			holder.nickName.setTextColor(bColor);

		} else if (bean.colorType == 3) {

			holder.nickName.setTextColor(cColor);

		} else if (bean.colorType == 4) {

			holder.nickName.setTextColor(dColor);

		} else if (bean.colorType == 5) {

			holder.nickName.setTextColor(eColor);

		} else if (bean.colorType == 6) {

			holder.nickName.setTextColor(fColor);

		} else {

			// Any colorType outside 1 to 6, for example 0 or 7, falls through to gColor.
			holder.nickName.setTextColor(gColor);
		}

		// The animation runs only while CommentDialog reports a fling, and mIsScrollingUp then
		// picks its direction; slow scrolls add none.
		if (CommentDialog.SCROLL_STATE == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (CommentDialog.mIsScrollingUp) {
				holder.eachrow.setAnimation(AnimationUtils.loadAnimation(
						context, R.anim.listview_anim_scrollup));
			} else {
				holder.eachrow.setAnimation(AnimationUtils.loadAnimation(
						context, R.anim.listview_anim_scrolldown));
			}
		}

		if (bean.stars != null) {
			// stars must hold a decimal integer string, or Integer.valueOf throws
			// NumberFormatException. Example: "11" gives the girl badge, "100" gives the yellow
			// bubble with the launcher icon, and "7" gives the question mark.
			int star = Integer.valueOf(bean.stars);
			if (star == 10) {

				holder.iv_gender.setBackgroundResource(R.drawable.sex_boy_small);

			} else if (star == 11) {

				holder.iv_gender
						.setBackgroundResource(R.drawable.sex_girl_small);
			} else if (star == 100) {
				holder.ll_row
						.setBackgroundResource(R.drawable.bubble_yellow);
				holder.iv_gender
						.setBackgroundResource(R.drawable.ic_launcher);
				
			}  else {
				holder.iv_gender
						.setBackgroundResource(R.drawable.sex_question_small);
			}
		} else {
			// A null stars value shows no badge image.
			holder.iv_gender.setBackgroundResource(R.drawable.thumb_transparent);

		}

		return view;
	}

	private class ViewHolder {

		private LinearLayout ll_row;
		private LinearLayout eachrow;
		private TextView android_id;
		private TextView comment;
		private TextView auto_date;
		private TextView nickName;
		private TextView iv_gender;
		private ImageView iv_img;

	}

}

/*
 * Turns a list of Comment objects into post rows. For each row, getView parses the comment's
 * metadata JSON into a MetaData and inflates a fresh layout chosen by the number of attached
 * images: none, one or two, or three. It fills in the title, author, formatted time and reply
 * count, and loads images through Universal Image Loader with in-memory and disk caching. Rows
 * whose position is a nonzero multiple of ten also show a banner from Advert in their ad
 * container. The list given to setData is kept by reference and extended by addData.
 */
package com.selritra.raiders.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritra.raiders.RaiderUtil;
import com.selritra.raiders.entity.MetaData;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.replace.Advert;
import com.selritra.raiders.replace.IAdvert;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;
import java.util.List;

import yingxiongtuan.hbook.us.R;

public class PostAdapter extends BaseAdapter {
	private static final String TAG = "PostAdapter";
	private Context mContext;
	private List<Comment> mCommentList = new ArrayList<Comment>();

	public PostAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<Comment> comments) {
		this.mCommentList = comments;
		notifyDataSetChanged();
	}

	public void addData(List<Comment> comments) {
		this.mCommentList.addAll(comments);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller show up after the next
	 * notifyDataSetChanged.
	 */
	public List<Comment> getData() {
		return mCommentList;
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each of the branches below inflates a new view instead of reusing convertView, because
		// the three layouts differ by image count.
		Comment comment = (Comment) getItem(position);
		MetaData metaData = new MetaData();
		metaData.parseJson(comment.metadata);
		MyLog.d(TAG, "id=" + comment.comment_id + ", title="
				+ metaData.getPostTitle());
		if (metaData.getmAttachImage().size() == 0) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_post_noimage, null);
			TextView title = (TextView) convertView
					.findViewById(R.id.ipn_tv_title);
			title.setText(metaData.getPostTitle());
			TextView user = (TextView) convertView
					.findViewById(R.id.ipn_tv_user);
			user.setText("by " + metaData.getUserName());
			TextView date = (TextView) convertView
					.findViewById(R.id.ipn_tv_date);
			date.setText(RaiderUtil.formatTime(comment.create_time));
			TextView comment_count = (TextView) convertView
					.findViewById(R.id.ipn_tv_comment_count);
			// The count shown is the size of the comment's replies list.
			comment_count.setText("" + comment.comments.size());
		} else if (metaData.getmAttachImage().size() == 1
				|| metaData.getmAttachImage().size() == 2) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_post_1image, null);
			TextView title = (TextView) convertView
					.findViewById(R.id.ip_tv_title);
			title.setText(metaData.getPostTitle());
			TextView user = (TextView) convertView.findViewById(R.id.ip_tv_user);
			user.setText("by " + metaData.getUserName());
			TextView date = (TextView) convertView.findViewById(R.id.ip_tv_date);
			date.setText(RaiderUtil.formatTime(comment.create_time));
			TextView comment_count = (TextView) convertView
					.findViewById(R.id.ip_tv_comment_count);
			comment_count.setText("" + comment.comments.size());
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.ip_iv_image);
			ArrayList<String> attachImage = metaData.getmAttachImage();

			// Shows image_loading both while loading and on failure; caching in memory and on disk
			// avoids refetching when the row is rebuilt.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_loading)
					.showImageOnFail(R.drawable.image_loading).cacheInMemory(true)
					.cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(attachImage.get(0), imageView,
					options);
		} else if (metaData.getmAttachImage().size() == 3) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_post_3image, null);
			TextView title = (TextView) convertView
					.findViewById(R.id.ip3_tv_title);
			title.setText(metaData.getPostTitle());
			TextView user = (TextView) convertView
					.findViewById(R.id.ip3_tv_user);
			user.setText("by " + metaData.getUserName());
			TextView date = (TextView) convertView
					.findViewById(R.id.ip3_tv_date);
			MyLog.d(TAG, "time=" + comment.create_time);
			date.setText(RaiderUtil.formatTime(comment.create_time));
			TextView comment_count = (TextView) convertView
					.findViewById(R.id.ip3_tv_comment_count);
			comment_count.setText("" + comment.comments.size());
			ImageView[] arrImageViews = new ImageView[3];
			arrImageViews[0] = (ImageView) convertView
					.findViewById(R.id.ip3_iv_image1);
			arrImageViews[1] = (ImageView) convertView
					.findViewById(R.id.ip3_iv_image2);
			arrImageViews[2] = (ImageView) convertView
					.findViewById(R.id.ip3_iv_image3);
			final DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_loading)
					.showImageOnFail(R.drawable.image_loading).cacheInMemory(true)
					.cacheOnDisk(true).build();
			// The three images map one to one onto the three ImageViews, index i to
			// arrImageViews[i].
			for (int i = 0; i < metaData.getmAttachImage().size(); i++) {
				ImageLoader.getInstance().displayImage(
						metaData.getmAttachImage().get(i), arrImageViews[i],
						options);
			}
		}

		// Each of the three layouts must contain community_ll_ad, since it is looked up after
		// whichever branch ran.
		LinearLayout adGroup = (LinearLayout) convertView
				.findViewById(R.id.community_ll_ad);

		// Position 0 is skipped, so positions 10 and 20 show a banner while 0, 5 and 11 hide the
		// container.
		if (position != 0 && position % 10 == 0) {
			MyLog.d(TAG, "post=" + metaData.getPostTitle());
			adGroup.setVisibility(View.VISIBLE);
			// The IAdvert from Advert.getInstance is asked to place its banner inside adGroup.
			IAdvert advertObj = Advert.getInstance(mContext);
			advertObj.showBanner(adGroup);
		} else {
			// Hidden explicitly because every other row also contains the ad container in its
			// layout.
			adGroup.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView title;
		TextView user;
		TextView date;
		TextView comment_count;
	}

}

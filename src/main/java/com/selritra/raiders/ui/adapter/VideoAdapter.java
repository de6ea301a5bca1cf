/*
 * Shows Video entries with thumbnail, title, duration and click count, and supports a delete mode
 * driven through the ItemEditable methods. beginDelete shows a check mark per row and makes each
 * row toggle its video's checked flag. selectAll and disSelectAll change every flag, but only
 * while in that mode. deleteSelectItem removes checked videos through VideoBiz and keeps the rest,
 * and finishDelete leaves the mode and clears all flags; each change calls notifyDataSetChanged so
 * rows are rebuilt from the current flags.
 */
package com.selritra.raiders.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.raiders.biz.VideoBiz;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.ui.fragment.ItemEditable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class VideoAdapter extends BaseAdapter implements ItemEditable {
	private Context mContext;
	private ArrayList<Video> mVideoList = new ArrayList<Video>();
	/**
	 * True between beginDelete and finishDelete; getView reads it to decide whether rows show
	 * check marks and take clicks.
	 */
	private boolean mIsDelete = false;

	public VideoAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<Video> videoList) {
		mVideoList = videoList;
		notifyDataSetChanged();
	}

	/**
	 * Appends to whichever list setData last stored, so a list passed to setData is mutated here
	 * as well.
	 */
	public void addData(ArrayList<Video> videoList) {
		mVideoList.addAll(videoList);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy; after deleteSelectItem it is a different object than the
	 * one returned before.
	 */
	public ArrayList<Video> getData() {
		return mVideoList;
	}

	@Override
	public int getCount() {
		return mVideoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Row views are recycled: child views are looked up once and kept in a ViewHolder tag, so
		// reused rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_videos, null);
			holder.viewImage = (ImageView) convertView
					.findViewById(R.id.iv_iv_image);
			holder.title = (TextView) convertView.findViewById(R.id.iv_tv_title);
			holder.duration = (TextView) convertView
					.findViewById(R.id.iv_tv_duration);
			holder.clickCount = (TextView) convertView.findViewById(R.id.iv_tv_click);
			holder.check = (ImageView) convertView.findViewById(R.id.iv_iv_video_check);
			holder.clickImage = (ImageView) convertView.findViewById(R.id.iv_iv_click_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Video video = (Video) getItem(position);
		// The image is cached in memory and on disk, and the loading drawable also stands in when
		// the load fails.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading)
				.showImageOnFail(R.drawable.image_loading).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(video.getImageUrl(),
				holder.viewImage, options);

		holder.title.setText(video.getTitle());
		holder.duration.setText(video.getDuration());
		// A zero count hides the icon with INVISIBLE, keeping its space so the row layout does not
		// shift, and blanks the text.
		if (video.getClickCount() == 0) {
			holder.clickImage.setVisibility(View.INVISIBLE);
			holder.clickCount.setText("");
		} else {
			holder.clickCount.setText("" + video.getClickCount());
			holder.clickImage.setVisibility(View.VISIBLE);
		}

		if (mIsDelete) {
			holder.check.setVisibility(View.VISIBLE);
			if (video.isChecked()) {
				holder.check.setImageResource(R.drawable.item_checked2);
			} else {
				holder.check.setImageResource(R.drawable.item_not_check2);
			}
			// A new listener is set on every bind because a recycled row may now show a different
			// video; the click flips that video's flag and redraws so the check image follows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (video.isChecked()) {
						video.setChecked(false);
					} else {
						video.setChecked(true);
					}
					notifyDataSetChanged();
				}
			});
		} else {
			holder.check.setVisibility(View.INVISIBLE);
			// Setting a listener made the row clickable and clearing the listener alone leaves it
			// so; setClickable(false) lets taps reach the list's own item handling again.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

	@Override
	public void beginDelete() {
		mIsDelete = true;
		notifyDataSetChanged();
	}

	@Override
	public void finishDelete() {
		mIsDelete = false;
		for(Video video : mVideoList){
			video.setChecked(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public void selectAll() {
		if(mIsDelete){
			for (Video video : mVideoList) {
				video.setChecked(true);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void disSelectAll() {
		if(mIsDelete){
			for (Video video : mVideoList) {
				video.setChecked(false);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void deleteSelectItem() {
		// Builds a new list of unchecked videos while asking VideoBiz to delete each checked one,
		// then swaps it in; removing from mVideoList inside the for-each loop would throw
		// ConcurrentModificationException.
		ArrayList<Video> remainingVideos = new ArrayList<Video>();
		for (Video video : mVideoList) {
			if (video.isChecked()) {
				VideoBiz.getInstance(mContext).deleteVideo(video);
			} else {
				remainingVideos.add(video);
			}
		}
		this.mVideoList = remainingVideos;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView viewImage;
		TextView title;
		TextView duration;
		TextView clickCount;
		ImageView check;
		ImageView clickImage;
	}
}

/*
 * Lists videos held by a DownloadService, showing download progress and state per row, and lets a
 * tap start or pause a download. The service is handed in through setDownloader and must be set
 * before any method that forwards to it: startAll, pauseAll, the single start and pause calls,
 * deleteSelectItem and row taps. As the download listener, onRefreshList replaces the shown list
 * with one from the service. Delete mode from ItemEditable shows check marks and makes taps toggle
 * a video's checked flag instead of controlling its download.
 */
package com.selritra.raiders.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selritra.raiders.RaiderUtil;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.service.DownloadService;
import com.selritra.raiders.ui.fragment.ItemEditable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class VideoCacheAdapter extends BaseAdapter implements DownloadService.OnDowanloadListener, ItemEditable{

	private Context mContext;
	private ArrayList<Video> mVideoList = new ArrayList<Video>();
	/**
	 * While true, rows show check marks and toggle selection on tap; otherwise taps start or pause
	 * downloads.
	 */
	private boolean isDelete;
	private DownloadService mDownloader;

	private static final String TAG = "VideoCacheAdapter";
	public VideoCacheAdapter(Context context) {
		mContext = context;
	}

	@Override
	public void beginDelete() {
		isDelete = true;
		notifyDataSetChanged();
	}

	@Override
	public void finishDelete() {
		isDelete = false;
		for(Video video : mVideoList){
			video.setChecked(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public void selectAll() {
		// Changes every video's flag whether or not delete mode is on.
		for(Video video : mVideoList){
			video.setChecked(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public void disSelectAll() {
		for(Video video : mVideoList){
			video.setChecked(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public void deleteSelectItem() {
		// Only collects checked videos and passes them to the service; mVideoList is left as is,
		// so rows change only when a new list arrives through setData or onRefreshList.
		ArrayList<Video > deleteList = new ArrayList<Video>();
		for(Video video : mVideoList){
			if(video.isChecked()){
				deleteList.add(video);
			}
		}
		mDownloader.deleteMutiDownload(deleteList);
	}
	
	public void setData(ArrayList<Video> videos){
		mVideoList = videos;
		notifyDataSetChanged();
	}
	public void setDownloader(DownloadService downloader){
		mDownloader = downloader;
	}
	public void startAll(){
		mDownloader.beginAll();
	}
	public void pauseAll(){
		mDownloader.pauseAll();
	}
	@Override
	public void onRefreshList(ArrayList<Video> videos) {
		mVideoList = videos;
		notifyDataSetChanged();
	}
	
	public void pauseDownload(Video video){
		mDownloader.pauseDownload(video);
	}
	public void startDownload(Video video){
		mDownloader.beginDownload(video);
		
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
		
		ViewHolder holder;
		// Row views are recycled, with child views found once and cached in the ViewHolder tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_caching, null);
			holder.image = (ImageView) convertView.findViewById(R.id.ivc_iv_image);
			holder.title = (TextView) convertView.findViewById(R.id.ivc_tv_title);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.ivc_download_progress);
			holder.progressText = (TextView) convertView.findViewById(R.id.ivc_progress_text);
			holder.check = (ImageView) convertView.findViewById(R.id.ivc_iv_video_check);
			holder.stateText = (TextView) convertView.findViewById(R.id.ivc_tv_download_text);
			holder.stateImage = (ImageView) convertView.findViewById(R.id.ivc_iv_download_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Video video = (Video) getItem(position);
		Picasso.with(mContext).load(video.getImageUrl()).placeholder(R.drawable.image_loading).into(holder.image);
		holder.title.setText(video.getTitle());
		// Shows sizes as complete/total, each formatted by RaiderUtil.formateDownloadSize.
		String strProg = RaiderUtil.formateDownloadSize(video.getComplete())+"/"+RaiderUtil.formateDownloadSize(video.getTotal());
		holder.progressText.setText(strProg);
		// The float cast keeps the fraction: complete 512 of total 2048 gives 0.25*100 = 25,
		// whereas integer division would give 0 until the download finished.
		int progress = (int) (video.getComplete()/(float) video.getTotal()*100);
		holder.progress.setProgress(progress);
		// 0 paused, 1 waiting, 2 and 3 caching
		switch (video.getState()) {
		case 0:
			holder.stateText.setText("暂停中");
			holder.stateImage.setImageResource(R.drawable.download_pause);
			break;
		case 1:
			holder.stateText.setText("等待中");
			holder.stateImage.setImageResource(R.drawable.download_ing);
			break;
		case 2:
			holder.stateText.setText("缓存中");
			holder.stateImage.setImageResource(R.drawable.download_ing);
			break;
		case 3:
			holder.stateText.setText("缓存中");
			holder.stateImage.setImageResource(R.drawable.download_ing);
			break;
		default:
			break;
		}
		if(isDelete){
			holder.check.setVisibility(View.VISIBLE);
			if(video.isChecked()){
				holder.check.setImageResource(R.drawable.item_checked);
			}else{
				holder.check.setImageResource(R.drawable.item_not_check);
			}
			// Rebound on every call because a recycled row may now show a different video; the tap
			// flips the flag and redraws so the check image follows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(video.isChecked()){
						video.setChecked(false);
					}else{
						video.setChecked(true);
					}
					notifyDataSetChanged();
				}
			});
		}else{
			// GONE, unlike INVISIBLE, frees the check mark's space when not deleting.
			holder.check.setVisibility(View.GONE);
			// Taps act on the video's current state: states 0 and 1 start the download, state 2
			// pauses it, and state 3 or any other value does nothing.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (video.getState()) {
					case 0:
					case 1:
						mDownloader.beginDownload(video);
						break;
					case 2:
						mDownloader.pauseDownload(video);
						break;
					default:
						break;
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Holds one row's child views after the first lookup so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView image;
		TextView title;
		ProgressBar progress;
		TextView progressText;
		ImageView check;
		TextView stateText;
		ImageView stateImage;
	}

}

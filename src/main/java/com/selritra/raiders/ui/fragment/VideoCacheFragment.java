/*
 * Shows a grid of videos taken from one of four VideoBiz lists, chosen by mType: history,
 * collected, caching or cached. getContentView builds the grid and adapter, loads the matching
 * list once and shows a notice when that list is empty. Only the cached list is reloaded each time
 * the fragment is shown again. Tapping a video hands the whole list and the tapped position to
 * PlayVideoActivity, marked as local playback for the cached type.
 */
package com.selritra.raiders.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selritra.raiders.biz.VideoBiz;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.PlayVideoActivity;
import com.selritra.raiders.ui.adapter.VideoAdapter;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

@SuppressLint("ValidFragment")
public class VideoCacheFragment extends NoticeFragment
		implements
			AdapterView.OnItemClickListener {
	@Override
	public ItemEditable getItemEditableAdapter() {
		return mVideoAdapter;
	}

	private static final String TAG = "VideoCacheFragment";
	public static final int TYPE_HISTORY = 0;
	public static final int TYPE_COLLECT = 1;
	public static final int TYPE_CACHEING = 2;
	public static final int TYPE_CACHED = 3;
	private GridView mGridView;
	/**
	 * Kept only in this field and not in the arguments; the no-argument constructor leaves it 0,
	 * which is TYPE_HISTORY.
	 */
	private int mType;
	private VideoBiz mVideoBiz;
	private VideoAdapter mVideoAdapter;
	public VideoCacheFragment() {
		super();
	}

	public VideoCacheFragment(int type) {
		super();
		mType = type;
	}

	@Override
	protected View getContentView() {
		MyLog.d(TAG, "onCreateView");
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_video_history, null);
		mGridView = (GridView) rootView
				.findViewById(R.id.fvh_gv_videos);
		mVideoAdapter = new VideoAdapter(getActivity());
		mGridView.setAdapter(mVideoAdapter);
		mGridView.setOnItemClickListener(this);
		mVideoBiz = VideoBiz.getInstance(getActivity());
		// Each branch sets the adapter data even when the list is empty, so the grid is cleared
		// and the notice explains why. A type matching none of the four constants leaves the grid
		// empty with no notice.
		if (mType == TYPE_HISTORY) {
			ArrayList<Video> videolist = mVideoBiz
					.getHistoryVideos();
			if(videolist.size()==0){
				showNotice(getString(R.string.no_history));
			}
			mVideoAdapter.setData(videolist);
		} else if (mType == TYPE_COLLECT) {
			ArrayList<Video> videolist = mVideoBiz
					.getCollectedVideo();
			if(videolist.size()==0){
				showNotice(getString(R.string.no_collect));
			}
			mVideoAdapter.setData(videolist);
		} else if (mType == TYPE_CACHEING) {
			ArrayList<Video> videolist = mVideoBiz
					.getVideoCaching();
			if(videolist.size()==0){
				showNotice(getString(R.string.no_caching));
			}
			mVideoAdapter.setData(videolist);
		} else if (mType == TYPE_CACHED) {
			ArrayList<Video> videolist = mVideoBiz
					.getVideoCached();
			if(videolist.size()==0){
				showNotice(getString(R.string.no_cached));
			}
			mVideoAdapter.setData(videolist);
		}
		return rootView;

	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.d(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.d(TAG, "onResume");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		MyLog.d(TAG, "onHiddenChanged:" + hidden);
		if (!hidden) {
			// 重新载入
			if (mType == TYPE_CACHED) {
				MyLog.d(TAG, "setdata");
				mVideoAdapter
						.setData(mVideoBiz.getVideoCached());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyLog.d(TAG, "position=" + position);
		ArrayList<Video> videoList = mVideoAdapter.getData();
		Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
		// The adapter's whole list is sent as one Serializable extra, so every Video in it must
		// serialize, with the tapped index under "current_video".
		intent.putExtra("video", videoList);
		intent.putExtra("current_video", position);
		// The other types add no "type" extra.
		if (mType == TYPE_CACHED) {
			intent.putExtra("type", PlayVideoActivity.TYPE_LOCAL);
		}
		startActivity(intent);
	}
}

/*
 * Lists videos that are still downloading, taken from a bound DownloadService, with one toggle
 * that pauses or starts all of them. Building the content view creates the adapter, sets the
 * toggle's icon and label from startState, then binds the service. Once the service connects, the
 * adapter becomes the service's progress listener and downloader, and is filled with the download
 * list, with a notice shown when that list is empty. onDestroyView unbinds, pairing with the bind
 * made in getContentView.
 */
package com.selritra.raiders.ui.fragment;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritra.raiders.entity.Video;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.service.DownloadService;
import com.selritra.raiders.ui.adapter.VideoCacheAdapter;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class VideoCachingFragment extends NoticeFragment
		implements
			View.OnClickListener {
	private static final String TAG = "VideoCachingFragment";
	private ListView mCachingListView;
	private LinearLayout mStartAll;
	private VideoCacheAdapter mAdapter;
	private ImageView mStartAllImage;
	private TextView mStartAllText;
	/**
	 * True means downloads count as running, so the toggle offers pausing; the field outlives the
	 * view, so a rebuilt view restores its icon and label from it.
	 */
	private boolean startState = true;
	private DownloadService.DownloadBinder mDownloadBinder;
	/**
	 * The callbacks run after bindService, so mAdapter must already exist; getContentView creates
	 * it before binding.
	 */
	private ServiceConnection mDownloadConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadBinder = (DownloadService.DownloadBinder) service;
			DownloadService downloadService = mDownloadBinder.getService();
			MyLog.d(TAG, "service connect:setOnprogressListener");
			// The listener and downloader are set before the data, so rows can report progress and
			// act on the service from their first display.
			downloadService.setOnprogressListener(mAdapter);
			mAdapter.setDownloader(downloadService);
			ArrayList<Video> videolist = downloadService.getDownloadList();
			if(videolist.size()==0){
				showNotice(getString(R.string.no_caching));
			}
			mAdapter.setData(downloadService.getDownloadList());
		}
	};

	public VideoCachingFragment() {
		super();
	}

	@Override
	public ItemEditable getItemEditableAdapter() {
		return mAdapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fc_ll_start_all :
				udpateDownloadState();
				break;

			default :
				break;
		}
	}

	/**
	 * The toggle flips startState: from true it pauses every item and shows the start icon; from
	 * false it starts every item and shows the pause icon. The icon and label therefore show what
	 * the next tap will do.
	 */
	public void udpateDownloadState() {
		if (startState == true) {
			mStartAllImage.setImageResource(R.drawable.caching_start);
			mStartAllText.setText("全部开始");
			startState = false;
			mAdapter.pauseAll();
		} else {
			mStartAllImage.setImageResource(R.drawable.caching_pause);
			mStartAllText.setText("全部暂停");
			startState = true;
			mAdapter.startAll();
		}
	}

	@Override
	protected View getContentView() {
		View root = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_caching, null);
		mCachingListView = (ListView) root.findViewById(R.id.fc_lv_raiders);
		mAdapter = new VideoCacheAdapter(getActivity());
		mCachingListView.setAdapter(mAdapter);
		mStartAll = (LinearLayout) root.findViewById(R.id.fc_ll_start_all);
		mStartAll.setOnClickListener(this);
		mStartAllImage = (ImageView) root.findViewById(R.id.fc_iv_stop);
		mStartAllText = (TextView) root.findViewById(R.id.fc_iv_stop_text);
		// Mirrors udpateDownloadState so a re-created view matches the state kept in startState.
		if (!startState) {
			mStartAllImage.setImageResource(R.drawable.caching_start);
			mStartAllText.setText("全部开始");
		} else {
			mStartAllImage.setImageResource(R.drawable.caching_pause);
			mStartAllText.setText("全部暂停");
		}
		// Binding comes last so that the connection callback finds the adapter and views in place.
		bindDownloadService();
		return root;
	}

	private void bindDownloadService() {
		Intent serviceIntent = new Intent(getActivity(), DownloadService.class);
		getActivity().bindService(serviceIntent, mDownloadConnection,
				Service.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding here balances the one bind made each time the view is built.
		getActivity().unbindService(mDownloadConnection);
	}

}

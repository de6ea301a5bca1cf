/*
 * Shows a list of raiders, either the viewing history or the collected ones, chosen by the type
 * given to the constructor. The list is loaded once from RaiderBiz while the content view is
 * built, and a notice is shown when it is empty. Tapping a row opens RaiderDetailActivity with
 * that raider. The adapter is also handed to the NoticeFragment base as the item-editable source.
 */
package com.selritra.raiders.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selritra.raiders.biz.RaiderBiz;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.RaiderDetailActivity;
import com.selritra.raiders.ui.adapter.RaiderAdapter;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

/**
 * The lint check is silenced for the constructor that takes a type; when Android re-creates the
 * fragment it calls the no-argument one, so mType stays 0, the history type.
 */
@SuppressLint("ValidFragment")
public class RaiderCacheFragment extends NoticeFragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "RaiderCacheFragment";
	public static final int TYPE_HISTORY = 0;
	public static final int TYPE_COLLECT = 1;
	private ListView mRaiderList;
	private RaiderAdapter mRaiderAdapter;
	private ArrayList<Raider> mRaiderArrayList;
	private RaiderBiz mRaiderBiz;
	private int mType;

	public RaiderCacheFragment() {
	}

	public RaiderCacheFragment(int type) {
		mType = type;
	}

	@Override
	public ItemEditable getItemEditableAdapter() {
		return mRaiderAdapter;
	}

	@Override
	public void requestEnableItem(boolean isEnable) {
		MyLog.d(TAG, "requestEnableItem");
	}
	@Override
	protected View getContentView() {
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_raider_history, null);
		mRaiderList = (ListView) rootView
				.findViewById(R.id.frh_lv_raiders);
		mRaiderAdapter = new RaiderAdapter(getActivity());
		mRaiderList.setAdapter(mRaiderAdapter);
		mRaiderList.setOnItemClickListener(this);
		mRaiderBiz = RaiderBiz.getInstance(getActivity());
		// The list is read once here, so history or collections changed later are not shown until
		// the view is built again.
		ArrayList<Raider> raiderList = null;
		// For example, type 1 reads collected raiders and shows the no_collect notice when none
		// exist.
		if (mType == TYPE_HISTORY) {
			raiderList = mRaiderBiz.getHistoryRaiders();
			if(raiderList.size()==0){
				showNotice(getString(R.string.no_history));
			}
		} else if (mType == TYPE_COLLECT) {
			raiderList = mRaiderBiz.getCollectedRaiders();
			if(raiderList.size()==0){
				showNotice(getString(R.string.no_collect));
			}
		}
		mRaiderAdapter.setData(raiderList);
		return rootView;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the data set given to the adapter in getContentView; putting the
		// raider as an extra requires Raider to be Parcelable or Serializable.
		Raider raider = (Raider) mRaiderAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), RaiderDetailActivity.class);
		intent.putExtra("raider", raider);
		startActivity(intent);
	}

}

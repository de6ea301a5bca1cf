/*
 * Shows the user's history as a tabbed screen. The TopNaviActivity base receives three pages
 * (raider history, video history, gift cache) and three matching tab labels. The starting tab is
 * chosen from the "index" intent extra before the base content view is built.
 */
package com.selritra.raiders.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.fragment.BaseFragment;
import com.selritra.raiders.ui.fragment.GiftCacheFragment;
import com.selritra.raiders.ui.fragment.RaiderCacheFragment;
import com.selritra.raiders.ui.fragment.VideoCacheFragment;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class MyHistoryActivity extends TopNaviActivity implements
		TitleActivity.OnTitleClickListener {
	private static final String TAG = "MyHistoryActivity";
	public static final String KEY_INDEX = "index";
	
	@Override
	public View getContentView() {
		Intent intent = getIntent();
		// A missing extra gives 0, which opens the first tab (raider history).
		int index = intent.getIntExtra(KEY_INDEX, 0);
		// The index is a position in getFragments: 0 is raider, 1 is video, 2 is gift.
		setCurrent(index);
		
		return super.getContentView();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleText(getString(R.string.personal_myhistory));

	}

	@Override
	public ArrayList<BaseFragment> getFragments() {
		ArrayList<BaseFragment> fragmentlist = new ArrayList<BaseFragment>();
		// The order of this list defines the tab positions used by KEY_INDEX and must match the
		// label order in getNaviText.
		fragmentlist.add(new RaiderCacheFragment(RaiderCacheFragment.TYPE_HISTORY));
		fragmentlist.add(new VideoCacheFragment(VideoCacheFragment.TYPE_HISTORY));
		fragmentlist.add(new GiftCacheFragment());
		return fragmentlist;
	}

	@Override
	public ArrayList<TextView> getNaviText() {
		ArrayList<TextView> textViewList = new ArrayList<TextView>();
		String[] arrText = getResources().getStringArray(R.array.type_name);
		// Labels come from the first three entries of type_name, one per fragment in the same
		// order. The array needs at least three entries, or indexing throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 3; i++) {
			TextView textView = new TextView(this);
			MyLog.d(TAG, "arrText=" + arrText[i]);
			textView.setText(arrText[i]);
			textViewList.add(textView);
		}
		return textViewList;
	}
}

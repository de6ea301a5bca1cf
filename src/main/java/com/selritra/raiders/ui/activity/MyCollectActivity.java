/*
 * Supplies the collected-items tabs to TopNaviActivity: a RaiderCacheFragment and a
 * VideoCacheFragment, both in TYPE_COLLECT mode. Labels are paired with the fragments by position.
 */
package com.selritra.raiders.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.selritra.raiders.ui.fragment.BaseFragment;
import com.selritra.raiders.ui.fragment.RaiderCacheFragment;
import com.selritra.raiders.ui.fragment.VideoCacheFragment;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class MyCollectActivity extends TopNaviActivity {
	private static final String TAG = "MyCollectActivity";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.personal_mycollect));
	}

	@Override
	public ArrayList<BaseFragment> getFragments() {
		ArrayList<BaseFragment> fragmentlist = new ArrayList<BaseFragment>();

		fragmentlist.add(new RaiderCacheFragment(RaiderCacheFragment.TYPE_COLLECT));
		fragmentlist.add(new VideoCacheFragment(VideoCacheFragment.TYPE_COLLECT));
		return fragmentlist;
	}

	@Override
	public ArrayList<TextView> getNaviText() {
		ArrayList<TextView> textViewList = new ArrayList<TextView>();
		// Uses the first two entries of type_name, the same array MainActivity uses for its
		// bottom-bar labels, so that array needs at least two entries.
		String[] arrText = getResources().getStringArray(R.array.type_name);
		TextView textView;
		for (int i = 0; i < 2; i++) {
			textView = new TextView(this);
			textView.setText(arrText[i]);
			textViewList.add(textView);
		}
		return textViewList;
	}

}

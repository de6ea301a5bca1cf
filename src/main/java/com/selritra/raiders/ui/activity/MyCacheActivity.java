/*
 * Supplies the two tabs of the cache screen to TopNaviActivity: a VideoCachingFragment and a
 * VideoCacheFragment in TYPE_CACHED mode. Tab labels come from the cache_navigation array.
 * Fragments and labels are paired by position, so the array order must follow the fragment order.
 */
package com.selritra.raiders.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.selritra.raiders.ui.fragment.BaseFragment;
import com.selritra.raiders.ui.fragment.VideoCacheFragment;
import com.selritra.raiders.ui.fragment.VideoCachingFragment;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class MyCacheActivity extends TopNaviActivity implements TitleActivity.OnTitleClickListener {

	private static final String TAG = "MyCacheActivity";


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.personal_mycache));
	}

	@Override
	public ArrayList<BaseFragment> getFragments() {
		ArrayList<BaseFragment> fragmentlist = new ArrayList<BaseFragment>();
		
		fragmentlist.add(new VideoCachingFragment());
		// Position 1 shows cached videos, matching the second cache_navigation label.
		fragmentlist.add(new VideoCacheFragment(VideoCacheFragment.TYPE_CACHED));
		return fragmentlist;
	}

	@Override
	public ArrayList<TextView> getNaviText() {
		ArrayList<TextView> textViewList = new ArrayList<TextView>();
		// One label is made for each array entry, so the label count follows the array length
		// rather than the fragment count.
		String[] arrText = getResources().getStringArray(R.array.cache_navigation);
		TextView textView;
		for(int i=0; i<arrText.length; i++){
			textView = new TextView(this);
			textView.setText(arrText[i]);
			textViewList.add(textView);
		}
		return textViewList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
}

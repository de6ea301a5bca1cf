/*
 * Serves a caller-supplied list of fragments to a ViewPager, one page per entry, in list order.
 */
package com.selritra.raiders.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selritra.raiders.ui.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 通用的Fragment分页适配器
 *
 */
public class BasePagerAdapter extends FragmentPagerAdapter {
	private ArrayList<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();

	public BasePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setData(ArrayList<BaseFragment> list) {
		// getCount and getItem read the caller's list directly, so that list must not change
		// without another notifyDataSetChanged.
		mFragmentList = list;
		notifyDataSetChanged();
	}

	@Override
	public BaseFragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}
}

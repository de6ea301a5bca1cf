/*
 * Stacks a tab bar above a ViewPager of fragments and keeps both on the same index: a tab click
 * moves the pager and a swipe highlights the matching tab. Callers add tab texts and fragments
 * whose indices must line up, and search passes one query to every fragment. The context must be a
 * FragmentActivity because the pages come from its support fragment manager.
 */
package com.selritra.raiders.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.adapter.BasePagerAdapter;
import com.selritra.raiders.ui.fragment.BaseFragment;
import com.selritra.raiders.utility.Util;

import java.util.ArrayList;

/**
 * 顶部导航加分页Fragment的控件（搜索结果使用）
 *
 */
public class TopNaviView extends LinearLayout implements TopNavigation.OnTopNaviClickListener, ViewPager.OnPageChangeListener {
	private static final String TAG = "TopNaviView";

	private Context mContext;
	private TopNavigation mTopNavigation;
	private ViewPager mViewPager;
	private BasePagerAdapter mPagerAdapter;
	private ArrayList<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();

	public TopNaviView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public TopNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);

		mTopNavigation = new TopNavigation(mContext);
		// 同activity_topnavigation：竖直排列，导航条才占满宽度
		mTopNavigation.setOrientation(VERTICAL);
		mTopNavigation.setOnTopNaviClickListener(this);
		addView(mTopNavigation, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Util.getPx(mContext, 40)));

		mViewPager = new ViewPager(mContext);
		// FragmentPagerAdapter把Fragment放进以ViewPager的id为容器的位置
		mViewPager.setId(generateViewId());
		mViewPager.setOnPageChangeListener(this);
		mPagerAdapter = new BasePagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		addView(mViewPager, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void addNavigation(ArrayList<TextView> textViewList) {
		for (int i = 0; i < textViewList.size(); i++) {
			mTopNavigation.addTextView(textViewList.get(i), i);
			// Split lines go only between tabs, so n tabs get n-1 separators.
			if (i != textViewList.size() - 1) {
				mTopNavigation.addSplitLine();
			}
		}
		// Highlights the page the pager already shows, which is 0 before any fragments are added.
		mTopNavigation.setSelectTextView(mViewPager.getCurrentItem());
	}

	public void addFragment(ArrayList<BaseFragment> fragmentList) {
		// Kept for search; with four fragments the offscreen limit below becomes 3, so every page
		// stays created from any position, and the floor of 1 covers empty or single lists.
		mFragmentList = fragmentList;
		// 所有页面都要创建，search时每个Fragment都能加载结果
		mViewPager.setOffscreenPageLimit(Math.max(1, fragmentList.size() - 1));
		mPagerAdapter.setData(fragmentList);
		setCurrentItem(0);
	}

	public void search(String text) {
		MyLog.d(TAG, "search:" + text);
		for (BaseFragment fragment : mFragmentList) {
			// Each fragment gets the query whether or not its page is visible.
			fragment.search(text);
		}
	}

	private void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// The tab is set here too, so it is highlighted even when the pager reports no page
		// change.
		mTopNavigation.setSelectTextView(item);
	}

	@Override
	public void onTopNaviClick(int id) {
		setCurrentItem(id);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mTopNavigation.setSelectTextView(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}

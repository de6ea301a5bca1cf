/*
 * Shows a paged banner for one type ID, made of a pager, a page indicator and a title strip. The
 * constructors inflate the layout and attach an empty adapter. loadBanner then runs a network task
 * that asks RaiderBiz for that type's banners, fills the adapter and indicator, reveals the title
 * strip and optionally notifies a listener. After that, scroll callbacks keep the indicator and
 * title matched to the page that has come to rest.
 */
package com.selritra.raiders.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selritra.raiders.biz.RaiderBiz;
import com.selritra.raiders.entity.Banner;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.TitleActivity;
import com.selritra.raiders.ui.adapter.BannerPagerAdapter;
import com.selritra.raiders.ui.task.BaseNetTasks;
import com.selritra.raiders.ui.task.BgNoticeable;
import com.selritra.raiders.ui.task.Noticeable;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

/**
 * 侦探界面的banner控件
 *
 */
@SuppressLint("NewApi") 
public class BannerView extends LinearLayout implements ViewPager.OnPageChangeListener {
	private static final String TAG = "BannerView";
	/**
	 * Banner需要执行的操作
	 */
	public interface OnBannerCompleteListner {
		/**
		 * Called at the end of onBizResult, after the banners are bound, and only when loadBanner
		 * was called with isListner true.
		 */
		public void onBannnerComplete();
	}

	private Context mContext;
	private AutoScrollViewPager mViewPager;
	private ViewPagerIndicator mIndicator;
	/**
	 * Only the two-argument constructor sets this; the attribute-set constructors leave the int at
	 * 0.
	 */
	private int mTypeID;
	private BannerPagerAdapter mAdapter;
	private OnBannerCompleteListner mListner;
	private RelativeLayout mTitleBgLayout;
	private TextView mBannerTitle;

	public BannerView(Context context, int typeId) {
		super(context);
		mContext = context;
		mTypeID = typeId;

		initView();
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initView();
	}

	public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;

		initView();
	}

	public BannerView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;

		initView();
	}

	private void initView() {
		// Inflating with a null parent drops the layout root's own layout attributes, so addView
		// gives it this LinearLayout's default params.
		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.view_raider_banner, null);
		mViewPager = (AutoScrollViewPager) rootView
				.findViewById(R.id.vrb_vp_content);
		mIndicator = (ViewPagerIndicator) rootView
				.findViewById(R.id.vrb_vpi_indicator);
		mViewPager.setOnPageChangeListener(this);

		mAdapter = new BannerPagerAdapter(mContext);
		mViewPager.setAdapter(mAdapter);
		
		mTitleBgLayout = (RelativeLayout) rootView.findViewById(R.id.vrb_rl_title_bg);
		mBannerTitle = (TextView) rootView.findViewById(R.id.vrb_tv_banner_title);
		// INVISIBLE rather than GONE keeps the strip's space in the layout until onBizResult shows
		// it.
		mTitleBgLayout.setVisibility(View.INVISIBLE);

		addView(rootView);
	}

	public void setOnBannerCompleteListner(OnBannerCompleteListner listner) {
		mListner = listner;
	}

	public void loadBanner(final boolean isListner, final TitleActivity activity) {
		
		new BaseNetTasks(mContext) {

			@Override
			public Noticeable getNoticeable() {
				return null;
			}

			@Override
			public Object execBizTask() {
				MyLog.d("BannerView", "execBizTask");
				return RaiderBiz.getInstance(mContext).getBannerByTypeID(
						mTypeID);
			}

			@Override
			public void onBizResult(Object result) {
				MyLog.d("BannerView", "onBizResult");
				mTitleBgLayout.setVisibility(View.VISIBLE);
				// The unchecked cast requires the result to be an ArrayList of Banner, and its
				// size sets the indicator count; for example, three banners give three indicators.
				ArrayList<Banner> list = (ArrayList<Banner>) result;
				mAdapter.setData(list);
				mIndicator.setIndicatorNumber(list.size());
				// Resets pager and indicator to the first page, so a reload starts at page 0 even
				// if the user had swiped on.
				mViewPager.setCurrentItem(0);
				mIndicator.setSelectItem(0);

				if (mListner != null && isListner) {
					mListner.onBannnerComplete();
				}
			}

			@Override
			public BgNoticeable getBgNoticeable() {
				return activity;
			}
		}.execute();

	}
	
	public void startAutoScroll() {
	}

	public void stopAutoScroll() {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// 页面完全停止时同步指示器和标题
		if (positionOffset == 0 && positionOffsetPixels == 0) {
			Banner item = (Banner) mAdapter.getItem(position);
			mIndicator.setSelectItem(position);
			
			if(item != null){
				mBannerTitle.setText(item.getTitle());
			}
		}
	}

	@Override
	public void onPageSelected(int position) {

	}

}

/*
 * Draws a row of small dot images for paged content. setIndicatorNumber rebuilds the dots, and
 * setSelectItem marks one of them as selected. setIndicatorNumber has to run first, because
 * setSelectItem returns early while the list is empty.
 */
package com.selritra.raiders.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.utility.Util;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

@SuppressLint("NewApi")
public class ViewPagerIndicator extends LinearLayout {
	/**
	 * Set only by setIndicatorNumber, right after it fills mItemList, so it matches the list size.
	 */
	private int mItemNumber = 0;
	private ArrayList<ImageView> mItemList = new ArrayList<ImageView>();
	private Context mContext;
	private static final String TAG = "ViewPagerIndicator";

	public ViewPagerIndicator(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.mContext = context;
		initView();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		initView();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public ViewPagerIndicator(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private void initView() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		// Pads only the right and bottom edges, each by Util.getPx(mContext, 10).
		this.setPadding(0, 0, Util.getPx(mContext, 10), Util.getPx(mContext, 10));
	}

	public void setSelectItem(int id) {
		MyLog.d(TAG,"setSelectItem="+id);
		if (mItemList.size() == 0)
			return;
		// Wraps the position into range; for example, with 3 dots an id of 7 selects index 1. A
		// negative id stays negative after %, matches no index and leaves every dot unselected.
		id = id % mItemList.size();
		for (int i = 0; i < mItemNumber; i++) {
			if (id == i) {
				mItemList.get(i).setImageResource(R.drawable.vp_indicator_select);
			}else{
				mItemList.get(i).setImageResource(R.drawable.vp_indicator);
			}
		}
	}

	public void setIndicatorNumber(int number) {
		// Clearing the list and the child views together keeps list indices aligned with the dots.
		// A number of zero or less leaves an empty row.
		mItemList.clear();
		removeAllViews();
		for (int i = 0; i < number; i++) {
			ImageView iv =  new ImageView(mContext);
			// Each dot is a square of Util.getPx(mContext, 5) with a right margin of
			// Util.getPx(mContext, 2), and it starts unselected.
			LinearLayout.LayoutParams layoutParams = new LayoutParams(Util.getPx(mContext, 5),Util.getPx(mContext, 5));
			layoutParams.rightMargin =  Util.getPx(mContext, 2);
			iv.setImageResource(R.drawable.vp_indicator);
			this.addView(iv, layoutParams);
			mItemList.add(iv);
		}
		mItemNumber = number;
	}
}

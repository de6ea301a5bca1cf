/*
 * Horizontal bar of tabs that all get an equal share of the space. Each view passed to addItem
 * gets this control as its click listener and its typeID as its tag. A click feeds that ID into
 * setSelect, which marks the matching tab's image as selected and then notifies the registered
 * listener. setSelect can also be called from code to pick a tab, and it notifies the listener in
 * the same way.
 */
package com.selritra.raiders.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

/**
 * 侦探界面底部导航条控件
 * 
 */
@SuppressLint("NewApi")
public class BottomNavigation extends LinearLayout implements View.OnClickListener {
	public interface OnBottomClickListener {
		public void onBottomClick(int typeID);
	}

	private OnBottomClickListener mListener;
	private ArrayList<View> mViewList = new ArrayList<View>();
	private Context mContext;

	public BottomNavigation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		initView();
	}

	public BottomNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		initView();
	}

	public BottomNavigation(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		mContext = context;

		initView();
	}

	public BottomNavigation(Context context) {
		super(context);

		mContext = context;

		initView();
	}

	private void initView() {

	}

	public void setOnBottomClickListener(OnBottomClickListener listener) {
		mListener = listener;
	}

	public void addItem(View contentView, int typeID) {
		// Each item gets weight 1.0, so all added items split the bar's free space equally.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);

		contentView.setOnClickListener(this);
		contentView.setTag(typeID);

		mViewList.add(contentView);
		addView(contentView, params);
	}

	public void setSelect(int typeID) {
		for (int i = 0; i < mViewList.size(); i++) {
			View item = mViewList.get(i);
			ImageView image = (ImageView) item.findViewById(R.id.ibn_iv_image);
			// The loop index, not the tag, is compared with typeID, so a tab is highlighted only
			// when its typeID equals its position in add order. For example, typeID 2 highlights
			// the third item added. Every item must contain an ImageView with id ibn_iv_image.
			if (i == typeID) {
				image.setSelected(true);
			} else {
				image.setSelected(false);
			}
		}

		if (mListener != null) {
			mListener.onBottomClick(typeID);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag holds the Integer boxed from the typeID given to addItem.
		int typeID = (Integer) v.getTag();

		setSelect(typeID);
	}
	
}

/*
 * Builds a horizontal tab bar inside an inflated layout. Callers add TextView tabs, each tagged
 * with an integer id, plus optional divider views, all into the inner container. A click recolors
 * the registered tabs so only the tab with the matching id shows the theme color, then passes the
 * id to the listener if one is set. Tabs must be added through addTextView, because selection and
 * click handling read the Integer tag it stores.
 */
package com.selritra.raiders.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritra.raiders.utility.Util;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

@SuppressLint("NewApi")
public class TopNavigation extends LinearLayout implements View.OnClickListener{
	private LinearLayout mContainer;
	private Context mContext;
	private OnTopNaviClickListener mOnTopNaviClickListener;
	/**
	 * Holds only the tabs added through addTextView, in the order they were added. Dividers never
	 * go in here, so setSelectTextView loops over tabs alone.
	 */
	private ArrayList<TextView> mChildTextView = new ArrayList<TextView>();
	public TopNavigation(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.mContext = context;
		initView();
	}

	public TopNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		initView();
	}

	public TopNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public TopNavigation(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}
	
	private void initView(){
		// The layout is inflated without a parent and then attached. mContainer is the inner row
		// that receives every tab and divider, not this view itself.
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_top_navigation, null);
		mContainer = (LinearLayout)contentView.findViewById(R.id.vtn_ll_navi);
		addView(contentView);
	}

	public void addTextView(TextView view,int id){
		// Full size with weight 1 makes the tabs split the row's free width equally; for example,
		// three tabs each take a third.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		// The tag carries the id that onClick and setSelectTextView unbox. Tabs that share an id
		// are all highlighted together.
		view.setTag(id);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(0xffa6a6a6);
		view.setTextSize(16);
		view.setOnClickListener(this);
		mChildTextView.add(view);
		mContainer.addView(view, layoutParam);
	}
	
	public void addSplitLine(View view){
		mContainer.addView(view);
	}
	
	public void addSplitLine(){
		// The divider's width comes from the split_line_width dimension and its height from
		// Util.getPx(mContext, 25).
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.split_line_width),
				Util.getPx(mContext, 25));
		View v = new View(mContext);
		v.setBackgroundColor(mContext.getResources().getColor(R.color.splitline_dark));
		mContainer.addView(v,layoutParam);
	}
	
	public void  setOnTopNaviClickListener(OnTopNaviClickListener listner){
		this.mOnTopNaviClickListener = listner;
	}
	
	public void setSelectTextView(int id){
		for(int i=0;i< mChildTextView.size();i++)
		{
			TextView view = mChildTextView.get(i);
			int viewId = (Integer)view.getTag();
			// An id that matches no tab leaves every tab in the unselected color.
			if(viewId==id){
				view.setTextColor(getResources().getColor(R.color.app_theme_color));
			}else{
				view.setTextColor(0xffa6a6a6);
			}
		}
	}


	@Override
	public void onClick(View v) {
		int id = (Integer)v.getTag();
		// Selection is applied before the listener runs, so the listener sees the bar already
		// updated. With no listener set, a click only recolors the tabs.
		setSelectTextView(id);
		if(mOnTopNaviClickListener!=null){
			mOnTopNaviClickListener.onTopNaviClick(id);
		}
	}
	
	
	/**
	 * 导航菜单点击事件
	 *
	 */
	public interface OnTopNaviClickListener{
		void onTopNaviClick(int id);
	}
	

}

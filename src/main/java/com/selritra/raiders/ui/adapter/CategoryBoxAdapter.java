/*
 * Supplies category labels for a list view and draws the label at the current index in the theme
 * color, with the others in the normal navigation color. Each adapter registers itself at
 * construction with the NavigationSubject for its type. Tapping a label sends that position to the
 * subject through requestChange. The adapter moves the highlight only when onSubjectChanged is
 * called, storing the index and redrawing.
 */
package com.selritra.raiders.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selritra.raiders.RaiderUtil;
import com.selritra.raiders.entity.Category;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.fragment.INaviObserver;
import com.selritra.raiders.ui.fragment.NavigationSubject;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class CategoryBoxAdapter extends BaseAdapter implements INaviObserver {
	private static final String TAG = "CategoryBoxAdapter";
	private Context mContext;
	private String mType;
	/**
	 * Starts at 0, so the first category is highlighted before any notification arrives.
	 */
	private int mCurrentItem = 0;
	ArrayList<Category> mCategorieList = new ArrayList<Category>();
	public CategoryBoxAdapter(Context context, String type) {
		this.mContext = context;
		this.mType = type;
		NavigationSubject.getInstance(mType).registerObserver(this);
	}

	public void setData(ArrayList<Category> data) {
		MyLog.d(TAG, "setData");
		// The caller's list is kept as given, and it must not be null because getCount calls size
		// on it.
		mCategorieList = data;
		notifyDataSetChanged();
	}

	@Override
	public void onSubjectChanged(int currentItem) {
		MyLog.d(TAG, "onSubjectChanged");
		mCurrentItem = currentItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCategorieList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategorieList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// A recycled view is reused as is, so every call below must reset text, color, tag and
			// listener.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_category_itembox, null);
		}
		TextView categoryText = (TextView) view.findViewById(R.id.icb_iv_category);
		Category category = (Category) getItem(position);
		categoryText.setText(RaiderUtil.splitCategory(category.getCategory()));
		
		if(position == mCurrentItem){
			categoryText.setTextColor(mContext.getResources().getColor(R.color.app_theme_color));
		}else{
		    categoryText.setTextColor(mContext.getResources().getColor(R.color.navi_normal_text));
		}
		// The tag is rewritten on each bind because a reused view can show a different position,
		// and the click handler reads its position from the tag.
		categoryText.setTag(position);
		categoryText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int currentItem = (Integer)v.getTag();
				MyLog.d(TAG, "requst change:"+currentItem);
				NavigationSubject.getInstance(mType).requestChange(currentItem);
			}
		});
		return view;
	}

}

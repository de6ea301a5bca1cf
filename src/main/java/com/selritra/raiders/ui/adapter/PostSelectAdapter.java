/*
 * Lists Category items, of which at most one is checked at a time. Tapping a row's text calls
 * setSelect with the position stored in the view's tag. setSelect checks that category, clears the
 * rest, rebinds the list and passes the chosen category string to the listener if one is set.
 * setData stores the list without notifying, so the list is redrawn only on a later notify or
 * setSelect.
 */
package com.selritra.raiders.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selritra.raiders.entity.Category;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class PostSelectAdapter extends BaseAdapter {
	public interface OnSelectChangeListener {
		public void onSelectChange(String category);
	}

	Context mContext;
	ArrayList<Category> mCategories = new ArrayList<Category>();
	OnSelectChangeListener mListener;

	public PostSelectAdapter(Context context) {
		mContext = context;
	}

	public void setSelectChangeListner(OnSelectChangeListener listener) {
		mListener = listener;
	}

	public void setData(ArrayList<Category> categories) {
		mCategories = categories;
	}

	/**
	 * Walks the whole list, so setSelect(2) on four categories leaves only index 2 checked.
	 */
	public void setSelect(int position) {
		int i = 0;
		for (i = 0; i < mCategories.size(); i++) {
			if (position == i) {
				mCategories.get(i).setChecked(true);
			} else {
				mCategories.get(i).setChecked(false);
			}
		}
		notifyDataSetChanged();
		if (mListener != null) {
			Category categroy = (Category) getItem(position);
			mListener.onSelectChange(categroy.getCategory());
		}

	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_post_select, null);
		}

		TextView category = (TextView) convertView
				.findViewById(R.id.ips_iv_category);
		Category categoryItem = (Category) getItem(position);
		category.setText(categoryItem.getCategory());
		// Checked text uses app_theme_color and the others use navi_normal_text; the color is set
		// on every bind because the view may be recycled.
		if (categoryItem.isChecked()) {
			category.setTextColor(mContext.getResources().getColor(
					R.color.app_theme_color));
		} else {
			category.setTextColor(mContext.getResources().getColor(
					R.color.navi_normal_text));
		}
		// The position is stored in the tag so the listener reads the row the view is currently
		// bound to.
		category.setTag(position);
		category.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				setSelect(position);
			}
		});
		return convertView;
	}
}

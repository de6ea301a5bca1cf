/*
 * Feeds the share dialog's list, pairing each icon resource with the label at the same index and
 * inflating item_share for each row.
 */
package com.selritra.raiders.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import yingxiongtuan.hbook.us.R;

/**
 * 分享窗口的图标列表
 *
 */
public class ShareDialogAdapter extends BaseAdapter {
	private Context mContext;
	private int[] mIcons;
	private String[] mTexts;

	public ShareDialogAdapter(Context context, int[] icons, String[] texts) {
		mContext = context;
		mIcons = icons;
		mTexts = texts;
	}

	@Override
	public int getCount() {
		// The count comes from the icons, so texts needs at least as many entries or getView and
		// getItem run past its end.
		return mIcons.length;
	}

	@Override
	public Object getItem(int position) {
		return mTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when no recycled view is offered; recycled rows just have
			// their icon and text rebound.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_share, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.is_iv_icon);
		TextView text = (TextView) convertView.findViewById(R.id.is_tv_text);
		icon.setImageResource(mIcons[position]);
		text.setText(mTexts[position]);
		return convertView;
	}
}

/*
 * Feeds a list view with Raider entries and supports a bulk-delete mode through the ItemEditable
 * callbacks. setData replaces the backing list and addData appends to it, and every change ends
 * with notifyDataSetChanged so the list redraws. beginDelete turns on check mode: getView then
 * shows a check image, and tapping a row toggles that entry's checked flag. Outside check mode,
 * tapping a row opens the detail screen. deleteSelectItem removes checked entries from storage
 * through RaiderBiz and from the list, and finishDelete clears every flag.
 */
package com.selritra.raiders.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritra.raiders.biz.RaiderBiz;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.replace.Advert;
import com.selritra.raiders.replace.IAdvert;
import com.selritra.raiders.ui.activity.RaiderDetailActivity;
import com.selritra.raiders.ui.fragment.ItemEditable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class RaiderAdapter extends BaseAdapter implements ItemEditable {
	public static final String TAG = "RaiderAdapter";
	private Context mContext;
	private ArrayList<Raider> mRaiderlist = new ArrayList<Raider>();
	/**
	 * True from beginDelete until finishDelete; while it is false, selectAll and disSelectAll
	 * change nothing.
	 */
	private boolean mIsShowCheck = false;

	public RaiderAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<Raider> raiderlist) {
		// Keeps the caller's list reference, so later addData calls and checked-flag changes act
		// on that same list until deleteSelectItem swaps in a new one.
		mRaiderlist = raiderlist;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Raider> raiderlist) {
		mRaiderlist.addAll(raiderlist);
		notifyDataSetChanged();
	}

	@Override
	public void beginDelete() {
		mIsShowCheck = true;
		notifyDataSetChanged();

	}

	@Override
	public void finishDelete() {
		mIsShowCheck = false;
		for (Raider raider : mRaiderlist) {
			raider.setChecked(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public void selectAll() {
		if (mIsShowCheck) {
			for (Raider raider : mRaiderlist) {
				raider.setChecked(true);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void disSelectAll() {
		if (mIsShowCheck) {
			for (Raider raider : mRaiderlist) {
				raider.setChecked(false);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void deleteSelectItem() {
		// Collects unchecked entries into a new list instead of removing from mRaiderlist inside
		// the for-each loop, which would throw ConcurrentModificationException. Each checked entry
		// is deleted from storage as it is met. Check mode stays on afterwards.
		ArrayList<Raider> remainingRaiders = new ArrayList<Raider>();
		for (Raider raider : mRaiderlist) {
			if (!raider.isChecked()) {
				remainingRaiders.add(raider);
			} else {
				RaiderBiz.getInstance(mContext).deleteRaider(raider);
			}
		}
		mRaiderlist = remainingRaiders;
		notifyDataSetChanged();

	}
	
	/**
	 * Returns the live backing list itself, so changes made by the caller show up in the adapter.
	 */
	public ArrayList<Raider> getData() {
		return mRaiderlist;
	}

	@Override
	public int getCount() {
		return mRaiderlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mRaiderlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so an entry's id shifts when earlier entries are deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated once and its child views are cached in a ViewHolder stored as
		// the tag; recycled rows reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_raiders, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.ir_iv_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.ir_tv_title);
			holder.count = (TextView) convertView
					.findViewById(R.id.ir_tv_scancount);
			holder.date = (TextView) convertView.findViewById(R.id.ir_tv_date);
			holder.check = (ImageView) convertView
					.findViewById(R.id.ir_iv_raider_check);
			holder.eyes = (ImageView) convertView.findViewById(R.id.ir_tv_eyes);
			holder.adGroup = (LinearLayout) convertView
					.findViewById(R.id.ir_ll_ad);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Raider raider = mRaiderlist.get(position);
		MyLog.d(TAG, "imageurl=" + raider.getImageUrl());
		if (raider.getImageUrl().equals("")) {
			holder.image.setImageResource(R.drawable.default_image);
		} else {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_loading)
					.showImageOnFail(R.drawable.image_loading)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(raider.getImageUrl(),
					holder.image, options);
		}

		// A banner is shown on every tenth row: positions 10, 20 and 30 show one, and position 0
		// does not. The else branch hides the ad group again on a recycled row that showed one
		// before.
		if (position != 0 && position % 10 == 0) {
			MyLog.d(TAG, "show ad:raider=" + raider.getTitle());
			holder.adGroup.setVisibility(View.VISIBLE);
			IAdvert advertObj = Advert.getInstance(mContext);
			advertObj.showBanner(holder.adGroup);
		} else {
			holder.adGroup.setVisibility(View.GONE);
		}

		holder.title.setText(raider.getTitle());

		// A zero count hides the eye icon with INVISIBLE, which keeps its space in the layout.
		if (raider.getShowCount() == 0) {
			holder.count.setText("");
			holder.eyes.setVisibility(View.INVISIBLE);
		} else {
			holder.count.setText("" + raider.getShowCount());
			holder.eyes.setVisibility(View.VISIBLE);
		}
		holder.date.setText(Raider.dateToListDate(raider.getDate()));
		convertView.setEnabled(true);
		if (mIsShowCheck) {
			holder.check.setVisibility(View.VISIBLE);
			if (raider.isChecked()) {
				holder.check.setImageResource(R.drawable.item_checked);
			} else {
				holder.check.setImageResource(R.drawable.item_not_check);
			}
			// The click listener is set on every bind because a recycled row keeps the listener
			// from its last mode. The toggle redraws the list so the check image follows the flag.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (raider.isChecked()) {
						raider.setChecked(false);
					} else {
						raider.setChecked(true);
					}
					notifyDataSetChanged();
				}
			});
		} else {
			holder.check.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks the entry up again by its captured position and passes both to the
					// detail screen as extras.
					Raider raider = (Raider) getItem(position);
					Intent intent = new Intent(mContext,
							RaiderDetailActivity.class);
					intent.putExtra("raider", raider);
					intent.putExtra("position", position);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		public TextView title;
		public TextView count;
		public TextView date;
		public ImageView image;
		public ImageView check;
		public ImageView eyes;
		public LinearLayout adGroup;
	}
}

/*
 * Shows a list of Gift entries and supports a delete mode driven through the ItemEditable calls.
 * beginDelete sets isShowCheck, so getView shows a check icon on each row and a row click toggles
 * that gift's checked flag. selectAll, disSelectAll and finishDelete rewrite those flags, and
 * deleteSelectItem removes every checked gift through GiftBiz and from the list. Outside delete
 * mode, a row click opens LoginActivity when no user is logged in, and otherwise opens
 * GiftDetailActivity with the gift as the "gift" extra. Each change ends with notifyDataSetChanged
 * so the rows are rebound.
 */
package com.selritra.raiders.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.raiders.biz.GiftBiz;
import com.selritra.raiders.biz.UserBiz;
import com.selritra.raiders.entity.Gift;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.GiftDetailActivity;
import com.selritra.raiders.ui.activity.LoginActivity;
import com.selritra.raiders.ui.fragment.ItemEditable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

import yingxiongtuan.hbook.us.R;

public class GiftAdapter extends BaseAdapter implements ItemEditable {
	private static final String TAG = "GiftAdapter";
	private Context mContext;
	/**
	 * Holds the list passed to setData itself, so addData appends into the caller's list.
	 */
	private ArrayList<Gift> mGiftList = new ArrayList<Gift>();
	/**
	 * True while delete mode is on; getView reads it on each bind to choose the check icon and the
	 * click behavior.
	 */
	private boolean isShowCheck = false;

	public GiftAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<Gift> giftlist) {
		mGiftList = giftlist;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Gift> giftlist) {
		mGiftList.addAll(giftlist);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGiftList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGiftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void beginDelete() {
		isShowCheck = true;
		notifyDataSetChanged();

	}

	@Override
	public void finishDelete() {
		// Clears every checked flag on leaving delete mode so a later beginDelete starts with
		// nothing selected.
		isShowCheck = false;
		for (Gift gift : mGiftList) {
			gift.setChecked(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public void selectAll() {
		for (Gift gift : mGiftList) {
			gift.setChecked(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public void disSelectAll() {
		for (Gift gift : mGiftList) {
			gift.setChecked(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public void deleteSelectItem() {
		// Removes through the iterator so the list can shrink during the walk; the GiftBiz delete
		// runs before each removal.
		Iterator<Gift> iterator = mGiftList.iterator();
		while (iterator.hasNext()) {
			Gift gift = iterator.next();
			if (gift.isChecked()) {
				GiftBiz.getInstance(mContext).deleteGift(gift);
				iterator.remove();
			}
		}
		notifyDataSetChanged();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the views in a ViewHolder only for a new row; a recycled row reuses
		// the holder stored as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_gift, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.ig_iv_gift_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.ig_tv_gift_title);
			holder.desc = (TextView) convertView
					.findViewById(R.id.ig_tv_gift_desc);
			holder.left = (TextView) convertView
					.findViewById(R.id.ig_tv_gift_left);
			holder.get = (TextView) convertView
					.findViewById(R.id.ig_bt_get_gift);
			holder.check = (ImageView) convertView
					.findViewById(R.id.ig_iv_gift_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Gift gift = (Gift) getItem(position);
		Picasso.with(mContext).load(gift.getIcon())
				.placeholder(R.drawable.image_loading).into(holder.image);
		holder.title.setText(gift.getName());
		holder.desc.setText(gift.getDescription());
		// A null left count shows empty text; otherwise, for example, left 3 and total 10 give the
		// prefix followed by "3/10".
		if (gift.getLeftCount() == null) {
			holder.left.setText("");
		} else {
			String left = "剩余：" + gift.getLeftCount() + "/"
					+ gift.getTotalCount();
			holder.left.setText(left);
		}
		holder.get.setTag(gift);
		// State "1" picks gift_get, state "2" picks gift_amoy and a null state picks gift_check;
		// any other value sets no text, so the row keeps its previous label.
		if (gift.getState() != null) {
			if (gift.getState().equals("1")) {
				holder.get.setText(mContext.getResources().getString(
						R.string.gift_get));
			} else if (gift.getState().equals("2")) {
				holder.get.setText(mContext.getResources().getString(
						R.string.gift_amoy));
			}
		} else {
			holder.get.setText(mContext.getResources().getString(
					R.string.gift_check));
		}

		if (isShowCheck) {
			holder.check.setVisibility(View.VISIBLE);
			if (gift.isChecked()) {
				holder.check.setImageResource(R.drawable.item_checked);
			} else {
				holder.check.setImageResource(R.drawable.item_not_check);
			}
			// The listener is replaced on every bind because a recycled row may have been bound in
			// the other mode or to another gift.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the captured gift's flag, then rebinds so the check icon follows.
					if (gift.isChecked()) {
						gift.setChecked(false);
					} else {
						gift.setChecked(true);
					}
					notifyDataSetChanged();
				}
			});
		} else {
			MyLog.d(TAG, "convertview setonclick");
			holder.check.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyLog.d(TAG, "convertview onclick");
					User user = UserBiz.getInstance(mContext).getLoginUser();
					if (user == null) {
						Intent intent = new Intent(mContext,
								LoginActivity.class);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								GiftDetailActivity.class);
						intent.putExtra("gift", gift);
						mContext.startActivity(intent);
					}
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView title;
		TextView desc;
		TextView left;
		TextView get;
		ImageView check;
	}
}

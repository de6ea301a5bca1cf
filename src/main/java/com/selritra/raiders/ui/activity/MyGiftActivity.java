/*
 * Lists the logged-in user's gifts and opens GiftDetailActivity for the one tapped. getContentView
 * wires the list to a GiftAdapter, sets up the title and calls loadMyGifts. That method fetches
 * the gifts through GiftBiz in the background and hands them to the adapter. With no logged-in
 * user nothing is requested and the list stays empty.
 */
package com.selritra.raiders.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selritra.raiders.biz.GiftBiz;
import com.selritra.raiders.biz.UserBiz;
import com.selritra.raiders.entity.Gift;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.ui.adapter.GiftAdapter;
import com.selritra.raiders.ui.task.BaseNetTasks;
import com.selritra.raiders.ui.task.BgNoticeable;
import com.selritra.raiders.utility.Util;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

public class MyGiftActivity extends TitleActivity implements TitleActivity.OnTitleClickListener,AdapterView.OnItemClickListener{
	
	private ListView mMyGiftListView;
	private GiftAdapter mMyGiftAdapter;
	
	@Override
	public View getContentView() {
		View view = getLayoutInflater().inflate(R.layout.activity_my_gift, null);
		mMyGiftListView = (ListView) view.findViewById(R.id.amg_lv_gifts);
		mMyGiftAdapter = new GiftAdapter(this);
		mMyGiftListView.setOnItemClickListener(this);
		mMyGiftListView.setAdapter(mMyGiftAdapter);
		
		initTitle();
		loadMyGifts();
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped Gift is passed under GiftDetailActivity.KEY_GIFT, which that activity reads
		// in getContentView.
		Gift gift = (Gift) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this,GiftDetailActivity.class);
		intent.putExtra(GiftDetailActivity.KEY_GIFT, gift);
		startActivity(intent);
	}
	
	public void loadMyGifts() {
		User user = UserBiz.getInstance(this).getLoginUser();
		if(user!=null){
			new BaseNetTasks(this,true) {
				
				@Override
				public void onBizResult(Object result) {
					// The result is cast to ArrayList<Gift> without a check, so getMyGifts must
					// return that type.
					ArrayList<Gift> giftlist = (ArrayList<Gift>) result;
					mMyGiftAdapter.setData(giftlist);
				}
				
				@Override
				public BgNoticeable getBgNoticeable() {
					return MyGiftActivity.this;
				}
				
				@Override
				public Object execBizTask() {
					return GiftBiz.getInstance(MyGiftActivity.this).getMyGifts(user);
				}
			}.startTask();
		}
	}
	@SuppressLint("NewApi")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTitle also sets the title, from the title_my_gift resource.
		setTitleText(getString(R.string.personal_mygift));
	};

	
	private void initTitle() {
		setTitleText(getString(R.string.title_my_gift));
		
		ImageView leftImageView = new ImageView(this);
		leftImageView.setImageResource(R.drawable.title_left_arrow);
		leftImageView.setContentDescription(getString(R.string.title_back));
		setTitleView(LEFT_IMAGEVIEW1, leftImageView,
				Util.getPx(this, 11), Util.getPx(this, 18));
		setOnTitleClickListener(this);
	}

	@Override
	public void onTitleClick(int id) {
		switch (id) {
		case LEFT_IMAGEVIEW1:
			// The bottom-out finish mode is set only on the title-bar back path, just before
			// finishing.
			setFinishMode(FINISH_MODE_BOTTOM_OUT);
			onActivityFinish();
			break;
		default:
			break;
		}
	}

}

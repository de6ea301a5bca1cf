/*
 * Shows a received gift's name and code beside a fixed success icon, and lets the user copy the
 * code or close. The gift info and code come from the three-argument constructor or the chained
 * setters. onCreate copies them into the views when the dialog is first shown, and after that only
 * setGiftCode updates its view. Both buttons hide the dialog, and copying also calls the optional
 * listener.
 */
package com.selritra.raiders.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.raiders.entity.GiftInfo;
import com.selritra.raiders.utility.Util;

import yingxiongtuan.hbook.us.R;

/**
 * 通用礼品弹出dialog
 * 
 */
public class GiftDialog extends Dialog implements View.OnClickListener {
	private GiftInfo mGiftInfo;
	//礼品名称，礼品码，礼品图标
	private TextView mGiftName;
	private TextView mGiftCode;
	private ImageView mGiftImage;
	
	private TextView mCopyCode;//复制到粘贴版

	private String mCode;// 礼品码
	private OnCopyToClipListner mListner;
	
	public interface OnCopyToClipListner{
		public void onCopyToClipSuccess();
	}

	public GiftDialog(Context context, int theme) {
		super(context, theme);
	}

	protected GiftDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public GiftDialog(Context context) {
		this(context,R.style.GiftDialog);
	}


	/**
	 * 使用礼品信息和礼品码构造
	 */
	public GiftDialog(Context context, GiftInfo info, String code) {
		this(context, R.style.GiftDialog); // 指定主题样式
		mGiftInfo = info;
		mCode = code;

	}
	/**
	 * 设置礼品信息之后返回本身对象
	 * 
	 * @param info
	 */
	public GiftDialog setGiftInfo(GiftInfo info) {
		mGiftInfo = info;
		return this;
	}

	/**
	 * 设置礼品码之后返回本身对象
	 * 
	 * @param code
	 */
	public GiftDialog setGiftCode(String code) {
		mCode = code;
		// Before onCreate the view is still null, so the code is only stored and applied later;
		// after creation the text is updated at once.
		if (mGiftCode != null)// 已经初始化了
			mGiftCode.setText(code);
		return this;
	}
	
	/**
	 * 设置监听器
	 * @param listner
	 * @return
	 */
	public GiftDialog setOnCopyToClipListner(OnCopyToClipListner listner){
		mListner = listner;
		
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dg_iv_close:// 关闭
			// hide keeps the dialog and its views, so a later show reuses them without running
			// onCreate again.
			hide();
			break;
		case R.id.dg_tv_copy_code:// 复制
			Util.copyToClipBoard(getContext(), mCode);
			if(mListner != null){
				mListner.onCopyToClipSuccess();
			}
			hide();
			break;
		default:
			break;
		}
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_gift);

		mGiftName = (TextView) findViewById(R.id.dg_tv_gift_name);
		mGiftCode = (TextView) findViewById(R.id.dg_tv_gift_code);
		mGiftImage = (ImageView) findViewById(R.id.dg_iv_gift_image);

		findViewById(R.id.dg_iv_close).setOnClickListener(this);
		findViewById(R.id.dg_tv_copy_code).setOnClickListener(this);

		mGiftImage.setImageResource(R.drawable.gift_recive_success);
		// mGiftInfo must be set before the first show because its name is read here; calling
		// setGiftInfo later does not change the displayed name.
		mGiftName.setText(mGiftInfo.getName());
		mGiftCode.setText(mCode);


	}
	
	
}

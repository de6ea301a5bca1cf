/*
 * Static factories that create a new dialog on every call, with nothing cached or shown here.
 */
package com.selritra.raiders.ui.view;

import android.content.Context;

import com.selritra.raiders.entity.GiftInfo;
import com.selritra.raiders.entity.Shareable;

/** Raiders所有Dialog管理类 * **/
public class DialogManager {
	public static ShareDialog getShareDialog(Context context, Shareable shareObject) {
		return new ShareDialog(context, shareObject);
	}

	public static LoadingDialog getLoadingDialog(Context context) {
		return new LoadingDialog(context);
	}
	
	
	//通过礼品信息，礼品码中获取一个礼品码dialog
	public static GiftDialog getGiftDialog(Context context, GiftInfo giftinfo, String code) {
		return new GiftDialog(context,giftinfo,code);
	}
	
	/**
	 * The returned dialog has no gift info yet; setGiftInfo must be called before it is shown.
	 */
	public static GiftDialog getGiftDialog(Context context) {
		return new GiftDialog(context);
	}
}

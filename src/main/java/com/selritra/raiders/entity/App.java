/*
 * Supplies fixed share content for the app itself: a constant image address, a constant web page,
 * and the app's name as the description.
 */
package com.selritra.raiders.entity;

import android.content.Context;

import yingxiongtuan.hbook.us.R;

public class App implements Shareable{
    private Context context;
    public App(Context context){
    	this.context = context;
    }
	@Override
	public String getShareImage() {
		return "http://image1.hipu.com/image.php?url=09emKs00";
	}

	@Override
	public String getDesc() {
		return context.getString(R.string.app_name);
	}

	@Override
	public String getWebPage() {
		return "http://www.baidu.com";
	}

}

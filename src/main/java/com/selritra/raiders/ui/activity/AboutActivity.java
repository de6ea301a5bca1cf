/*
 * Shows the about screen with the app's version name, read from PackageManager, under a title bar
 * whose back arrow closes the screen through onActivityFinish.
 */
package com.selritra.raiders.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.raiders.utility.Util;

import yingxiongtuan.hbook.us.R;

public class AboutActivity extends TitleActivity implements TitleActivity.OnTitleClickListener{
	
	@Override
	public View getContentView() {
		View contentView = getLayoutInflater().inflate(R.layout.activity_about, null);
		TextView versionNo = (TextView) contentView.findViewById(R.id.ab_tv_version);
		PackageInfo pi = null;
		try {
			// Flag 0 asks only for basic package info, which already includes versionName.
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The text shown is the version_desc string directly followed by the version name.
		versionNo.setText(getString(R.string.version_desc)+pi.versionName);
		initTitle();
		return contentView;
	}

	
	private void initTitle(){
		setTitleText(getString(R.string.title_about));
		
		requestShowTitle();
		ImageView leftIcon = new ImageView(this);
		leftIcon.setImageResource(R.drawable.title_left_arrow);
		leftIcon.setContentDescription(getString(R.string.title_back));
		// 0: 标题栏左侧按钮
		setTitleView(LEFT_IMAGEVIEW1, leftIcon, Util.getPx(this, 11), Util.getPx(this, 18));
		setOnTitleClickListener(this);
	}

	@Override
	public void onTitleClick(int id) {
		switch (id) {
		case LEFT_IMAGEVIEW1:
			onActivityFinish();
			break;

		default:
			break;
		}
	} 
}

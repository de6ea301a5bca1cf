/*
 * Activities extending this class get the process-wide ImageLoader initialised with default
 * settings when they are created.
 */
package com.selritra.raiders.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Activity基类：初始化图片加载器
 *
 */
public class BaseActivity extends FragmentActivity {
	private static final String TAG = "BaseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is shared across the process, so only the first activity to be created
		// initialises it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}
}

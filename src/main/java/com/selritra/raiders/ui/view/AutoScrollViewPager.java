/*
 * Behaves as a plain ViewPager; its two constructors allow creation from code and from an XML
 * layout.
 */
package com.selritra.raiders.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * banner使用的ViewPager
 *
 */
public class AutoScrollViewPager extends ViewPager {

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

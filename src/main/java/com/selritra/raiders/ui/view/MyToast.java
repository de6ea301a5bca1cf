/*
 * Builds toasts centred on screen; getCenterToast leaves showing to the caller, showCenterToast
 * shows a short one at once.
 */
package com.selritra.raiders.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 屏幕居中显示的Toast
 *
 */
public class MyToast {

	public static Toast getCenterToast(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	public static void showCenterToast(Context context, String text) {
		getCenterToast(context, text, Toast.LENGTH_SHORT).show();
	}
}

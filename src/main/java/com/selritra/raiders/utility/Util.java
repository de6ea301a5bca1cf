/*
 * Small helpers for dp-to-pixel conversion, screen width and copying text to the clipboard.
 */
package com.selritra.raiders.utility;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Util {

	/**
	 * dp 转为像素
	 */
	public static int getPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 15dp at density 1.5 is
		// 22.5, giving 23.
		return (int) (dp * density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void copyToClipBoard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}

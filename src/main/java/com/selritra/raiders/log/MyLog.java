/*
 * Forwards debug messages to Android's Log only while isDebug is set.
 */
package com.selritra.raiders.log;

import android.util.Log;

public class MyLog {
	public static final boolean isDebug = false;
	public static void d(String tag, String msg) {
		if(isDebug) {
			Log.d(tag, msg);
		}
	}
}

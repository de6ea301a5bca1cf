/* Stand-in for the Tencent QQ open SDK (com.tencent.open.utils): its main-thread handler. */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}

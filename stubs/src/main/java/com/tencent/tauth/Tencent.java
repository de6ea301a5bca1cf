/* Stand-in for the Tencent QQ open SDK (com.tencent.tauth): there is no QQ to hand a share to, so shareToQQ
 * logs the request and keeps it (getLastShare) without calling the listener back. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
	private static final String TAG = "Tencent";

	private static Bundle sLastShare;

	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		Log.d(TAG, "createInstance: appId=" + appId);
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Log.d(TAG, "shareToQQ: appId=" + mAppId + ", params=" + params);
		synchronized (Tencent.class) {
			sLastShare = params;
		}
	}

	/** The params of the last shareToQQ in this process, or null. */
	public static synchronized Bundle getLastShare() {
		return sLastShare;
	}
}

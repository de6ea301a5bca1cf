/* Stand-in for the Awesome (Feiwo) ad SDK (com.awesome.api): full-screen ads. No ad is ever served:
 * a request is logged and answered with onFailure on the main thread. */
package com.awesome.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.awesome.api.listener.AwesomeFListener;

public class AwesomeFSManager {
	private static final String TAG = "AwesomeFSManager";
	private static AwesomeFSManager sInstance;

	private String mKey;

	public static synchronized AwesomeFSManager getInstance() {
		if (sInstance == null) {
			sInstance = new AwesomeFSManager();
		}
		return sInstance;
	}

	public void init(Context context, String key) {
		Log.d(TAG, "init: key=" + key);
		mKey = key;
	}

	public void showFullScreenAd(Context context, final AwesomeFListener listener) {
		Log.d(TAG, "showFullScreenAd: key=" + mKey + ", no ad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFailure();
			}
		});
	}
}

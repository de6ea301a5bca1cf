/* Stand-in for the Awesome (Feiwo) ad SDK (com.awesome.api): banner ads. No ad is ever served:
 * a load is logged and answered with onFailure on the main thread. */
package com.awesome.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;

import com.awesome.api.listener.AwesomeFListener;

public class AwesomeBManager {
	private static final String TAG = "AwesomeBManager";
	private static AwesomeBManager sInstance;

	private String mKey;

	public static synchronized AwesomeBManager getInstance() {
		if (sInstance == null) {
			sInstance = new AwesomeBManager();
		}
		return sInstance;
	}

	public void init(Context context, String key) {
		Log.d(TAG, "init: key=" + key);
		mKey = key;
	}

	public void loadBannerAD(Context context, LinearLayout adGroup, final AwesomeFListener listener) {
		Log.d(TAG, "loadBannerAD: key=" + mKey + ", no ad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFailure();
			}
		});
	}
}

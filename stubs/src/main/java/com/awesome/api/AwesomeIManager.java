/* Stand-in for the Awesome (Feiwo) ad SDK (com.awesome.api): interstitial ads. No ad is ever served:
 * a request is logged and answered with onFailure on the main thread. */
package com.awesome.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.awesome.api.listener.AwesomeIListener;

public class AwesomeIManager {
	private static final String TAG = "AwesomeIManager";
	private static AwesomeIManager sInstance;

	private String mKey;

	public static synchronized AwesomeIManager getInstance() {
		if (sInstance == null) {
			sInstance = new AwesomeIManager();
		}
		return sInstance;
	}

	public void init(Context context, String key) {
		Log.d(TAG, "init: key=" + key);
		mKey = key;
	}

	public void show(Context context, final AwesomeIListener listener) {
		Log.d(TAG, "show: key=" + mKey + ", no ad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFailure();
			}
		});
	}
}

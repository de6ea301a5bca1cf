/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): there is no Weibo to hand a share to, so sendRequest
 * logs the request and keeps it (getLastRequest); no answer comes back. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class WeiboShareSDK {
	private static final String TAG = "WeiboShareSDK";

	private static BaseRequest sLastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		Log.d(TAG, "createWeiboAPI: appKey=" + appKey);
		return new IWeiboShareAPI() {
			@Override
			public void registerApp() {
				Log.d(TAG, "registerApp: appKey=" + appKey);
			}

			@Override
			public void sendRequest(Activity activity, BaseRequest request) {
				Log.d(TAG, "sendRequest: " + request.getClass().getSimpleName() + ", transaction=" + request.transaction);
				synchronized (WeiboShareSDK.class) {
					sLastRequest = request;
				}
			}
		};
	}

	/** The last request sent in this process, or null. */
	public static synchronized BaseRequest getLastRequest() {
		return sLastRequest;
	}
}

/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): there is no WeChat to hand a request to, so
 * sendReq logs the request and keeps it (getLastReq); no answer comes back. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
	private static final String TAG = "WXAPIFactory";

	private static BaseReq sLastReq;

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		// checkSignature is only logged; the real SDK checks WeChat's signature with it.
		Log.d(TAG, "createWXAPI: appId=" + appId + ", checkSignature=" + checkSignature);
		return new IWXAPI() {
			@Override
			public void registerApp(String registeredId) {
				Log.d(TAG, "registerApp: " + registeredId);
			}

			@Override
			public void sendReq(BaseReq req) {
				Log.d(TAG, "sendReq: " + req.getClass().getName() + ", transaction=" + req.transaction);
				synchronized (WXAPIFactory.class) {
					sLastReq = req;
				}
			}
		};
	}

	/** The last request sent in this process, or null. */
	public static synchronized BaseReq getLastReq() {
		return sLastReq;
	}
}

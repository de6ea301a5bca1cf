/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the share interface WeiboShareSDK creates. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
	void registerApp();

	void sendRequest(Activity activity, BaseRequest request);
}

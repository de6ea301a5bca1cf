/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the interface WXAPIFactory creates. */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
	void registerApp(String appId);

	void sendReq(BaseReq req);
}

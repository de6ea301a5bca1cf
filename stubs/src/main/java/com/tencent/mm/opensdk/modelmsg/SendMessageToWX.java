/* Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sending a message to a chat or the timeline. */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		/** To a chat. */
		public static final int WXSceneSession = 0;
		/** To the timeline (朋友圈). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}

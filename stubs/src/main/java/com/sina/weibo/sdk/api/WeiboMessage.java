/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a single-object Weibo message. */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}

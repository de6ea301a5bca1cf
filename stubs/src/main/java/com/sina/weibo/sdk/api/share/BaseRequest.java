/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a request sent to Weibo. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	/** Identifies the request in Weibo's answer. */
	public String transaction;
}

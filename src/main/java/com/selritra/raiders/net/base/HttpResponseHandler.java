package com.selritra.raiders.net.base;

import java.io.UnsupportedEncodingException;

/**
 * SyncHttpClient 把应答体交给的处理器
 */
public abstract class HttpResponseHandler {
	protected byte[] mBody;
	protected String mCharset = "UTF-8";

	/**
	 * @param body    应答体
	 * @param charset 应答头 Content-Type 中的字符集, 没有时为 null
	 */
	public void onResponse(byte[] body, String charset) {
		mBody = body;
		if (charset != null) {
			mCharset = charset;
		}
	}

	/**
	 * @return 应答体文本, 还没有应答时为 null
	 */
	protected String getBodyString() {
		if (mBody == null) {
			return null;
		}
		try {
			return new String(mBody, mCharset);
		} catch (UnsupportedEncodingException e) {
			return new String(mBody);
		}
	}
}

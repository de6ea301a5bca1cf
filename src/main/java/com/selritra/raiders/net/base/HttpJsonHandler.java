/*
 * Exposes the response body stored by onResponse either as raw text or as a fastjson object parsed
 * from that text.
 */
package com.selritra.raiders.net.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class HttpJsonHandler extends HttpResponseHandler {

	public String getStringResult() {
		return getBodyString();
	}

	/**
	 * @return 应答体解析成的 JSONObject, 应答为空时为 null
	 */
	public JSONObject getJsonObject() {
		String result = getBodyString();
		// A blank or whitespace-only body gives null instead of reaching the JSON parser.
		if (result == null || result.trim().length() == 0) {
			return null;
		}
		return JSON.parseObject(result);
	}
}

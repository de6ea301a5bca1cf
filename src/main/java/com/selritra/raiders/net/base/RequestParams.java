/*
 * Collects request parameters in insertion order and renders them two ways: an MD5 signature over
 * key-sorted raw values, and a URL-encoded string in insertion order for the request itself.
 */
package com.selritra.raiders.net.base;

import com.selritra.raiders.utility.EncrypUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Null values are stored as empty strings, so both outputs show "key=" and URLEncoder
		// never gets null; putting an existing key replaces its value but keeps its first
		// position.
		mParams.put(key, value == null ? "" : value);
	}

	/**
	 * @return 按键排序后 "k=v&k2=v2" 的 md5
	 */
	public String getSignString() {
		ArrayList<String> keys = new ArrayList<String>(mParams.keySet());
		// Sorting makes the signature independent of put order, e.g. b=2 then a=1 signs "a=1&b=2";
		// values are not URL-encoded here.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(mParams.get(key));
		}
		return EncrypUtil.getMd5String(sb.toString());
	}

	/**
	 * @return UTF-8 URL 编码后的 "k=v&k2=v2", 用作查询串或表单体
	 */
	public String getEncodedString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every Java platform, so this path is not expected to
			// run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}

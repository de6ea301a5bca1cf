/*
 * Sends like and leave-message requests through SyncHttpClient and reads the XML reply from
 * HttpXmlHandler. A request counts as successful only when the first result element carries code
 * "0". parseResultCode scans from the parser's current event and stops at the first result start
 * tag.
 */
package com.selritra.raiders.net;

import android.content.Context;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.net.base.HttpXmlHandler;
import com.selritra.raiders.net.base.RequestParams;
import com.selritra.raiders.net.base.SyncHttpClient;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UtilDal {
	private static final String TAG = "UtilDal";
	private static final String XML_TAG_RESULT = "result";
	private static final String RESULT_OK = "0";

	private Context mContext;

	public UtilDal(Context context) {
		mContext = context;
	}

	/**
	 * 读取 result 标签的 code, 没有则为 null
	 */
	private String parseResultCode(XmlPullParser parser) {
		try {
			int eType = parser.getEventType();
			// A reply without a result element, or a parse or IO error, yields null, which both
			// callers treat as failure.
			while (eType != XmlPullParser.END_DOCUMENT) {
				if (eType == XmlPullParser.START_TAG && parser.getName().equals(XML_TAG_RESULT)) {
					// A result element without a code attribute also gives null.
					return parser.getAttributeValue(null, "code");
				}
				eType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean praise(String typeid, String id) {
		SyncHttpClient client = new SyncHttpClient(mContext);
		HttpXmlHandler handler = new HttpXmlHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("typeid", typeid);
		urlParams.put("id", id);

		client.get("http://app.strategy.example/openinterface/ding.ashx", urlParams, handler);
		XmlPullParser parser = handler.getXmlPullParser();
		// A null parser means no usable reply and is reported as false.
		if (parser == null)
			return false;

		String code = parseResultCode(parser);
		MyLog.d(TAG, "praise:code=" + code);
		// Comparing from the constant side turns a null code into false instead of a
		// NullPointerException.
		return RESULT_OK.equals(code);
	}

	public boolean leaveMessage(String email, String content) {
		SyncHttpClient client = new SyncHttpClient(mContext);
		HttpXmlHandler handler = new HttpXmlHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("email", email);
		urlParams.put("content", content);

		client.get("http://app.arena.example/flashinterface/LeaveMessage.ashx", urlParams, handler);
		XmlPullParser parser = handler.getXmlPullParser();
		if (parser == null)
			return false;

		String code = parseResultCode(parser);
		MyLog.d(TAG, "leaveMessage:code=" + code);
		return RESULT_OK.equals(code);
	}
}

/*
 * Hands the response body to callers as an XmlPullParser that reads straight from the stored
 * bytes.
 */
package com.selritra.raiders.net.base;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpXmlHandler extends HttpResponseHandler {

	/**
	 * @return 读应答体的 pull parser, 应答为空时为 null
	 */
	public XmlPullParser getXmlPullParser() {
		if (mBody == null || mBody.length == 0) {
			return null;
		}
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			// 编码由 XML 声明决定
			parser.setInput(new ByteArrayInputStream(mBody), null);
			return parser;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		}
	}
}

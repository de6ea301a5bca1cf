package com.selritra.raiders.net.base;

import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpXmlHandler extends HttpResponseHandler {

	/**
	 * @return 读应答体的 pull parser, 应答为空时为 null
	 */
	public XmlPullParser getXmlPullParser() {
		if (mBody == null || mBody.length == 0) {
			return null;
		}
		XmlPullParser parser = Xml.newPullParser();
		try {
			// 编码由 XML 声明决定
			parser.setInput(new ByteArrayInputStream(mBody), null);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		}
		return parser;
	}
}

/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a web page shared to Weibo. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {
	public String defaultText;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		thumbData = toBytes(bitmap);
	}
}

/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the image of a Weibo message. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = toBytes(bitmap);
	}
}

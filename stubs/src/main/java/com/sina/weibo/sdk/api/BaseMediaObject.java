/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): what a Weibo message carries. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;

	/** The bitmap as JPEG bytes (the form handed to Weibo), null for no bitmap. */
	static byte[] toBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}

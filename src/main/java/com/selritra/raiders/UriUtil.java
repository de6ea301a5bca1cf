/*
 * Resolves a picked image Uri to a filesystem path. File Uris return their path directly, content
 * Uris are queried for the MediaStore DATA column, and any other scheme yields null.
 */
package com.selritra.raiders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtil {

	/**
	 * @return 选取的图片的文件路径, 无法得到时为 null
	 */
	public static String getPath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor == null) {
				return null;
			}
			// A cursor with no rows falls through to null. The finally block closes the cursor on
			// return and also when getColumnIndexOrThrow throws.
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}
}

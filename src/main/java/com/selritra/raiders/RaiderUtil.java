/*
 * Static helpers for the UI: they open the in-app web view or the store page, empty the external
 * cache directory, and turn raw titles, timestamps and byte counts into display text. The methods
 * share no state. Both launchers add FLAG_ACTIVITY_NEW_TASK whenever the caller's context is not
 * an Activity.
 */
package com.selritra.raiders;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.ui.activity.WebActivity;
import com.selritra.raiders.utility.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RaiderUtil {
	private static final String TAG = "RaiderUtil";

	/**
	 * 在应用内的 WebActivity 中打开网页
	 */
	public static void openWebBrower(Context context, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(WebActivity.KEY_URL, url);
		// Starting an activity from a non-Activity context, such as the application context, needs
		// a new task; without this flag startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开应用市场中本应用的页面
	 */
	public static void openMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// If no installed app handles the market URI, the failure is only logged, so the caller
		// gets no signal.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MyLog.d(TAG, "no market: " + e.getMessage());
		}
	}

	/**
	 * 清空外部缓存目录
	 */
	public static void clearCache(Context context) {
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			return;
		}
		// listFiles returns null when the directory cannot be read. Each child, whether file or
		// folder, goes to FileUtil.deleteDirectory, and the cache root itself is kept.
		File[] children = cacheDir.listFiles();
		if (children != null) {
			FileUtil fileUtil = FileUtil.getInstance(context);
			for (File child : children) {
				fileUtil.deleteDirectory(child);
			}
		}
	}

	/**
	 * 栏目标题中显示的部分: 最后一个 '|' 或 '_' 之后的文字, 没有分隔符时为整个标题
	 */
	public static String splitCategory(String category) {
		if (category == null) {
			return null;
		}
		// The separator that appears later wins. For example, "a|b_c" gives index 1 for '|' and 3
		// for '_', so the max is 3 and the result is "c". With neither separator the index is -1
		// and the whole title is returned; a trailing separator gives "".
		int index = Math.max(category.lastIndexOf('|'), category.lastIndexOf('_'));
		return index >= 0 ? category.substring(index + 1) : category;
	}

	/**
	 * 评论时间(毫秒时间戳)显示为 "yyyy-MM-dd HH:mm"
	 */
	public static String formatTime(long time) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
		// time is rendered in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
	}

	/**
	 * 缓存进度中的大小: 字节数显示为 "1.2M"
	 */
	public static String formateDownloadSize(long size) {
		// Divides by 1048576 as a float. For example, 1258291 bytes is about 1.2, giving "1.2M".
		// Locale.US keeps the decimal separator a dot.
		return String.format(Locale.US, "%.1fM", size / (1024f * 1024f));
	}
}

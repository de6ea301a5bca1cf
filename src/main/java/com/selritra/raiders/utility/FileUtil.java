/*
 * Locates the app's storage and manages files in it: a log file and per-id video directories under
 * the external files directory, or the internal one when that is unavailable, plus recursive
 * delete, size totals and readable size text. One instance holds the application context.
 */
package com.selritra.raiders.utility;

import android.content.Context;

import com.selritra.raiders.log.MyLog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {
	private static final String TAG = "FileUtil";
	private static final String LOG_FILE = "log.txt";
	private static final String VIDEO_DIR = "video";

	private static FileUtil sInstance;
	private Context mContext;

	public static FileUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FileUtil(context);
		}
		return sInstance;
	}

	private FileUtil(Context context) {
		// Holding the application context keeps the singleton from retaining whichever activity
		// first asked for it.
		mContext = context.getApplicationContext();
	}

	/**
	 * 应用的外部文件目录, 没有外部存储时用内部文件目录
	 */
	private File getBaseDir() {
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		return dir;
	}

	/**
	 * @return 日志文件, 不存在时创建
	 */
	public File getLogFile() {
		File file = new File(getBaseDir(), LOG_FILE);
		if (!file.exists()) {
			try {
				// A failed creation is only logged, so the returned file may not exist.
				file.createNewFile();
			} catch (IOException e) {
				MyLog.d(TAG, "create log file failed: " + e.getMessage());
			}
		}
		return file;
	}

	/**
	 * @return 存放某个视频分片的目录, 不存在时创建
	 */
	public File getVideoFilesDir(int id) {
		File dir = new File(new File(getBaseDir(), VIDEO_DIR), String.valueOf(id));
		if (!dir.exists()) {
			// The result of mkdirs is ignored; the path is returned even if creation failed.
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 删除文件或整个目录
	 */
	public boolean deleteDirectory(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// listFiles gives null for plain files, ending the recursion; children are deleted first
		// because a non-empty directory cannot be deleted, and only the top-level result is
		// returned.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		return file.delete();
	}

	/**
	 * @return 文件或目录下所有文件的字节数
	 */
	public long getDirectorySize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		// A plain file counts its length; a directory counts the sum of its contents, so an empty
		// one counts 0.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getDirectorySize(child);
		}
		return size;
	}

	/**
	 * @return 如 "512B", "1.5K", "12.3M", "1.02G"
	 */
	public String getFormatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// e.g. 1536 bytes gives 1.5K; the pattern keeps at most two decimals and drops
			// trailing zeros.
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}
}

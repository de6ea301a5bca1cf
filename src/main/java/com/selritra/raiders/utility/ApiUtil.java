/*
 * Builds the common atom request parameter, a JSON string of uid, sid, device model and app
 * version, using one instance that holds the application context.
 */
package com.selritra.raiders.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

public class ApiUtil {
	private static final String TAG = "ApiUtil";
	private static final String DEFAULT_VERSION = "1.0";

	private static ApiUtil sInstance;
	private Context mContext;

	public static ApiUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ApiUtil(context);
		}
		return sInstance;
	}

	private ApiUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * @return 接口公共参数 atom: 用户 uid, 会话 sid, 机型, 应用版本
	 */
	public String getAtom(String uid, String sid) {
		// true makes the object keep insertion order, so the output reads
		// {"uid":…,"sid":…,"model":…,"version":…}.
		JSONObject atom = new JSONObject(true);
		atom.put("uid", uid);
		atom.put("sid", sid);
		atom.put("model", Build.MODEL);
		atom.put("version", getVersion());
		return atom.toJSONString();
	}

	private String getVersion() {
		try {
			String version = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionName;
			// Falls back to 1.0 when the package has no version name or the lookup fails.
			return version != null ? version : DEFAULT_VERSION;
		} catch (PackageManager.NameNotFoundException e) {
			return DEFAULT_VERSION;
		}
	}
}

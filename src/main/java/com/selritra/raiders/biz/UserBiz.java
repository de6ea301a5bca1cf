/*
 * Singleton for accounts. Login, verification codes and registration go through UserDal. The
 * logged-in user is kept as fastjson JSON under one key in the private "user" SharedPreferences
 * file. saveLoginUser, getLoginUser and userLoginOut share that key, and getUser adds an anonymous
 * fallback so callers get a User even when no one is logged in.
 */
package com.selritra.raiders.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selritra.raiders.biz.base.BaseBiz;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.exception.LoginException;
import com.selritra.raiders.exception.RegisterException;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.net.UserDal;

/**
 * 用户业务: 登录, 注册, 当前登录用户(保存在 SharedPreferences)
 */
public class UserBiz extends BaseBiz {
	private static final String TAG = "UserBiz";
	private static final String PREFS_NAME = "user";
	private static final String KEY_LOGIN_USER = "login_user";
	private static final String RESULT_OK = "0";
	private static final String ANONYMOUS_NAME = "匿名用户";

	private static UserBiz sInstance;

	private UserDal mUserDal;

	public static synchronized UserBiz getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UserBiz(context.getApplicationContext());
		}
		return sInstance;
	}

	private UserBiz(Context context) {
		super(context);
		mUserDal = new UserDal(context);
	}

	public User login(String phone, String password) {
		// A null from UserDal is turned into LoginException instead of being returned.
		User user = mUserDal.login(phone, password);
		if (user == null) {
			throw new LoginException("获取用户信息失败");
		}
		return user;
	}

	public String getVcode(String phone) {
		String result = mUserDal.getVcode(phone);
		JSONObject jsonObject = JSON.parseObject(result);
		// Only a parsed object whose code is not "0" raises RegisterException, carrying the
		// server's message. A null parse result passes through, and the raw reply text is returned
		// unchanged.
		if (jsonObject != null && !RESULT_OK.equals(jsonObject.getString("code"))) {
			throw new RegisterException(jsonObject.getString("message"));
		}
		return result;
	}

	public boolean register(User user) {
		return mUserDal.register(user);
	}

	public String testRequest() {
		return mUserDal.testRequest();
	}

	public void saveLoginUser(User user) {
		MyLog.d(TAG, "saveLoginUser:uid=" + user.getUid());
		// commit writes synchronously on the calling thread, so a following getLoginUser sees the
		// stored user.
		getPreferences().edit().putString(KEY_LOGIN_USER, JSON.toJSONString(user)).commit();
	}

	/**
	 * @return 当前登录用户, 未登录时为 null
	 */
	public User getLoginUser() {
		String userJson = getPreferences().getString(KEY_LOGIN_USER, null);
		if (userJson == null) {
			return null;
		}
		// Deserialises the stored JSON into a new User on each call. Changes to the returned
		// object are not persisted unless saveLoginUser is called again.
		return JSON.parseObject(userJson, User.class);
	}

	public void userLoginOut() {
		getPreferences().edit().remove(KEY_LOGIN_USER).commit();
	}

	/**
	 * @return 当前登录用户, 未登录时为匿名用户
	 */
	public User getUser() {
		User user = getLoginUser();
		if (user == null) {
			// The anonymous user is built fresh and never stored, so getLoginUser still returns
			// null afterwards.
			user = new User();
			user.setUid("");
			user.setSid("");
			user.setNickName(ANONYMOUS_NAME);
			user.setImageUrl("");
		}
		return user;
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}

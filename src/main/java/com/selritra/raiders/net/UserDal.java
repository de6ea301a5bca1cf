/*
 * Performs account operations against a JSON API: login, profile lookup, phone verification codes
 * and registration. Signed requests share one pattern: an atom from ApiUtil, an appid and the
 * call's own fields are put first, then sign is computed from those parameters and put last. Login
 * and register first fetch a request id and encrypt an MD5-plus-request-id-plus-password string
 * with EncrypUtil.getRsaString, so each needs two or more round trips in a fixed order. Register
 * also calls preRegister beforehand to get the uid and session it sends.
 */
package com.selritra.raiders.net;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.exception.LoginException;
import com.selritra.raiders.exception.RegisterException;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.net.base.HttpJsonHandler;
import com.selritra.raiders.net.base.HttpStringHandler;
import com.selritra.raiders.net.base.RequestParams;
import com.selritra.raiders.net.base.SyncHttpClient;
import com.selritra.raiders.utility.ApiUtil;
import com.selritra.raiders.utility.EncrypUtil;

public class UserDal {
	/**
	 * Value of the reply's code field that marks success; any other value is treated as failure.
	 */
	private static final String RESULT_OK = "0";
	private static final String TAG = "UserDal";
	private Context mContext;
	/**
	 * One client instance, created in the constructor and reused by every request this object
	 * makes.
	 */
	private SyncHttpClient mClient;

	public UserDal(Context context) {
		mContext = context;
		mClient = new SyncHttpClient(mContext);
	}

	/**
	 * Sends only an atom, with no appid or sign, and returns the raw reply body.
	 */
	public String testRequest() {
		HttpStringHandler handler = new HttpStringHandler();
		RequestParams urlParams = new RequestParams();
		// An atom built from empty uid and sid is used for every call made before a session
		// exists.
		urlParams.put("atom", ApiUtil.getInstance(mContext).getAtom("", ""));
		mClient.get("http://api.portal.example/serviceinfo", urlParams, handler, true);

		MyLog.d(TAG, "userdal=" + handler.getStringResult());
		return handler.getStringResult();
	}

	/**
	 * Returns the full profile from getUserInfo, or null when that lookup fails; throws
	 * LoginException when the login call itself fails.
	 */
	public User login(String phone, String password) {
		// A fresh request id is fetched first because it is part of the encrypted payload below.
		String request_id = getRequestID();
		MyLog.d(TAG, "login:reuqstid=" + request_id);

		HttpJsonHandler handler = new HttpJsonHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("phone", phone);
		urlParams.put("atom", ApiUtil.getInstance(mContext).getAtom("", ""));
		urlParams.put("appid", "YOUR_APP_ID");

		// For password "abc" and request id "r1" the source string is the MD5 string of "abc"
		// followed by "+r1+abc".
		String crypt_src = EncrypUtil.getMd5String(password) + "+" + request_id + "+" + password;
		String crypt_res = EncrypUtil.getRsaString(crypt_src,
				"E78490EC2A011AF1A3FC516C9535B7B2C8E27C4BD99CB7EC0234B916991DBA4178E992D07A2DF70DE94C94384410A3A93BECFB0A168026311644C31A8C91D3CB1095CA328634FFF65AE0AF97287F540D60061F470E355D2ACF50ED4C006EFC91DA8AB9C589CD447405B87089826076CA70CA8B12E9FBFB3C6D740139577E53C9",
				65537);
		urlParams.put("crypt", crypt_res);
		// Put after crypt and every other field, since getSignString reads urlParams as it stands
		// at that moment.
		urlParams.put("sign", urlParams.getSignString());
		mClient.get("http://api.portal.example/user/v2/user/login", urlParams, handler, true);

		MyLog.d(TAG, "msg=" + handler.getStringResult());
		JSONObject jsonObject = handler.getJsonObject();
		String code = jsonObject.getString("code");
		// A non-"0" code turns into an exception carrying the server's message.
		if (!code.equals(RESULT_OK)) {
			// login failed throw exception
			throw new LoginException(jsonObject.getString("message"));
		}

		JSONObject dataObject = jsonObject.getJSONObject("data");
		MyLog.d(TAG, "uid=" + dataObject.getString("uid") + ", sid=" + dataObject.getString("sid"));
		// The login reply carries only uid and sid, so a second call fetches the profile using
		// them.
		User user = getUserInfo(dataObject.getString("uid"), dataObject.getString("sid"));
		MyLog.d(TAG, "uid=" + (user == null ? null : user.getUid()));
		return user;
	}

	/**
	 * Unlike login, a failure code here yields null rather than an exception.
	 */
	public User getUserInfo(String uid, String sid) {
		MyLog.d(TAG, "uid=" + uid + ", sid=" + sid);
		HttpJsonHandler handler = new HttpJsonHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("to_uid", uid);
		urlParams.put("more", "0");
		urlParams.put("badge", "0");

		// The atom is built from this user's uid and sid rather than from empty strings.
		urlParams.put("atom", ApiUtil.getInstance(mContext).getAtom(uid, sid));
		urlParams.put("appid", "YOUR_APP_ID");
		urlParams.put("sign", urlParams.getSignString());
		mClient.get("http://api.portal.example/user/v2/user/userinfo", urlParams, handler, true);

		JSONObject jsonObject = handler.getJsonObject();
		String code = jsonObject.getString("code");
		if (code.equals(RESULT_OK)) {
			JSONObject dataObject = jsonObject.getJSONObject("data");

			User user = new User();
			user.setUid(dataObject.getString("uid"));
			user.setId(dataObject.getString("id"));
			// The server's session_id field is stored as the user's sid.
			user.setSid(dataObject.getString("session_id"));
			user.setNickName(dataObject.getString("nickname"));
			return user;

		} else {
			return null;
		}
	}

	/**
	 * Returns the raw reply body unparsed; callers must read the outcome from the text themselves.
	 */
	public String getVcode(String phoneNumber) {
		HttpStringHandler handler = new HttpStringHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("phone", phoneNumber);
		urlParams.put("atom", ApiUtil.getInstance(mContext).getAtom("", ""));
		urlParams.put("appid", "YOUR_APP_ID");
		urlParams.put("sign", urlParams.getSignString());
		mClient.get("http://api.portal.example/user/v2/umbrella/phone_vcode_request", urlParams, handler, true);
		String content = handler.getStringResult();
		MyLog.d(TAG, "result=" + content);
		return content;
	}

	/**
	 * Runs preRegister, then getRequestID, then the register call; returns true on success and
	 * throws RegisterException otherwise, so it never returns false.
	 */
	public boolean register(User user) {
		JSONObject preJson = preRegister();
		// The uid and session_id from preRegister feed both the atom and the uid parameter below.
		String uid = preJson.getString("uid");
		String sid = preJson.getString("session_id");

		String request_id = getRequestID();

		HttpJsonHandler handler = new HttpJsonHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("atom", ApiUtil.getInstance(mContext).getAtom(uid, sid));
		urlParams.put("appid", "YOUR_APP_ID");
		urlParams.put("uid", uid);
		urlParams.put("nickname", user.getNickName());
		urlParams.put("phone", user.getPhone());
		urlParams.put("phone_vcode", user.getvCode());

		// Same encrypted payload scheme as login, built from the user's password and this call's
		// request id.
		String crypt_src = EncrypUtil.getMd5String(user.getPassword()) + "+" + request_id + "+" + user.getPassword();
		String crypt_res = EncrypUtil.getRsaString(crypt_src,
				"E78490EC2A011AF1A3FC516C9535B7B2C8E27C4BD99CB7EC0234B916991DBA4178E992D07A2DF70DE94C94384410A3A93BECFB0A168026311644C31A8C91D3CB1095CA328634FFF65AE0AF97287F540D60061F470E355D2ACF50ED4C006EFC91DA8AB9C589CD447405B87089826076CA70CA8B12E9FBFB3C6D740139577E53C9",
				65537);
		urlParams.put("crypt", crypt_res);

		urlParams.put("sign", urlParams.getSignString());

		mClient.get("http://api.portal.example/user/v2/user/register", urlParams, handler, true);

		JSONObject jsonObject = handler.getJsonObject();
		String code = jsonObject.getString("code");
		if (!code.equals(RESULT_OK)) {
			throw new RegisterException(jsonObject.getString("message"));
		}
		return true;
	}


	private String getRsaString(String crypt_src) {
		HttpStringHandler handler = new HttpStringHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("pwd", crypt_src);
		mClient.get("http://app.strategy.example/flashinterface/GetRsa.ashx", urlParams, handler);
		return handler.getStringResult();
	}

	/**
	 * Returns the data.request_id field of the reply.
	 */
	private String getRequestID() {
		HttpJsonHandler handler = new HttpJsonHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("atom", ApiUtil.getInstance(mContext).getAtom("", ""));
		urlParams.put("appid", "YOUR_APP_ID");
		urlParams.put("sign", urlParams.getSignString());
		mClient.get("http://api.portal.example/user/v2/umbrella/get_request_id", urlParams, handler, true);

		JSONObject jsonObject = handler.getJsonObject();
		JSONObject dataObject = jsonObject.getJSONObject("data");
		return  dataObject.getString("request_id");
	}

	/**
	 * Returns only the data object of the reply, whose uid and session_id fields register reads.
	 */
	private JSONObject preRegister() {
		HttpJsonHandler handler = new HttpJsonHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("atom", ApiUtil.getInstance(mContext).getAtom("", ""));
		urlParams.put("appid", "YOUR_APP_ID");
		urlParams.put("sign", urlParams.getSignString());
		mClient.get("http://api.portal.example/user/v2/user/pre_register", urlParams, handler, true);
		JSONObject jsonObject = handler.getJsonObject();
		JSONObject dataObject = jsonObject.getJSONObject("data");
		return dataObject;
	}

}

/*
 * Wraps a gift-package web API. Each method builds a parameter set, signs it, runs a GET through
 * the single SyncHttpClient held by the instance, and reads the JSON reply from a fresh
 * HttpJsonHandler once get returns. Calls that take a User pass an atom built by ApiUtil from its
 * uid and sid, while the gift list passes empty values. A reply code of "0" means success; the
 * User-taking methods throw GiftException otherwise, but getGiftList returns null.
 */
package com.selritra.raiders.net;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selritra.raiders.entity.Gift;
import com.selritra.raiders.entity.GiftInfo;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.exception.GiftException;
import com.selritra.raiders.log.MyLog;
import com.selritra.raiders.net.base.HttpJsonHandler;
import com.selritra.raiders.net.base.RequestParams;
import com.selritra.raiders.net.base.SyncHttpClient;
import com.selritra.raiders.utility.ApiUtil;

import java.util.ArrayList;

public class GiftDal {
	private static final String TAG = "GiftDal";
	private Context mContext;
	private SyncHttpClient mClient;

	public GiftDal(Context context) {
		mContext = context;
		mClient = new SyncHttpClient(mContext);
	}

	/**
	 * Expects data.list in the reply and copies seven fields of each element as strings, counts
	 * included. An empty array gives an empty list, and a two-element array yields two Gift
	 * objects in array order.
	 */
	public ArrayList<Gift> parseGift(JSONObject jsonObject) {
		JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
		ArrayList<Gift> giftlist = new ArrayList<Gift>();

		for (int i = 0; i < jsonArray.size(); i++) {
			Gift gift = new Gift();
			JSONObject objGift = jsonArray.getJSONObject(i);
			gift.setId(objGift.getString("id"));
			gift.setName(objGift.getString("name"));
			gift.setIcon(objGift.getString("icon"));
			gift.setDescription(objGift.getString("description"));
			gift.setTotalCount(objGift.getString("total_count"));
			gift.setLeftCount(objGift.getString("left_count"));
			gift.setState(objGift.getString("state"));

			giftlist.add(gift);
		}
		return giftlist;
	}

	public ArrayList<Gift> getMyGift(User user) {
		HttpJsonHandler handler = new HttpJsonHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("atom", ApiUtil.getInstance(mContext).getAtom(user.getUid(), user.getSid()));
		urlParams.put("appid", "YOUR_APP_ID");
		// getSignString runs on urlParams after every other parameter has been put; the same order
		// recurs in each request below.
		urlParams.put("sign", urlParams.getSignString());
		mClient.get("http://api.portal.example/libao/v1/member/mygift", urlParams, handler, true);

		MyLog.d(TAG, "mygift=" + handler.getStringResult());
		JSONObject jsonObject = handler.getJsonObject();
		String code = jsonObject.getString("code");

		// Any code other than "0" aborts with GiftException; on success the list is built by
		// Gift.parseMyGift, not by parseGift.
		if (!code.equals("0")) {
			throw new GiftException("获取礼包列表失败");
		}

		return Gift.parseMyGift(jsonObject);
	}

	/**
	 * Requests details for one gift by its id, with guild_id 0 and type 1, and fills a GiftInfo
	 * from the data object of a successful reply. A failure code throws GiftException with no
	 * message.
	 */
	public GiftInfo getGiftInfo(Gift gift, User user) {
		HttpJsonHandler handler = new HttpJsonHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("libao_id", gift.getId());
		urlParams.put("guild_id", "0");
		urlParams.put("type", "1");

		urlParams.put("atom", ApiUtil.getInstance(mContext).getAtom(user.getUid(), user.getSid()));
		urlParams.put("appid", "YOUR_APP_ID");
		urlParams.put("sign", urlParams.getSignString());
		mClient.get("http://api.portal.example/libao/v1/public/giftinfo", urlParams, handler, true);

		JSONObject jsonObject = handler.getJsonObject();
		String code = jsonObject.getString("code");
		if (!code.equals("0")) {
			throw new GiftException();
		}

		JSONObject objData = jsonObject.getJSONObject("data");
		GiftInfo giftInfo = new GiftInfo();
		giftInfo.parseJsonObject(objData);

		return giftInfo;

	}

	/**
	 * Claims a gift for the user and returns data.code_name from the reply. A failure code throws
	 * GiftException carrying the server's message field.
	 */
	public String receiveGift(GiftInfo giftInfo, User user) {
		HttpJsonHandler handler = new HttpJsonHandler();
		RequestParams urlParams = new RequestParams();
		// Printed only when MyLog.isDebug is true.
		MyLog.d(TAG, "id=" + user.getId() + "sid=" + user.getSid());
		urlParams.put("libao_id", giftInfo.getId());
		urlParams.put("guild_id", "0");
		urlParams.put("type", "1");
		urlParams.put("atom", ApiUtil.getInstance(mContext).getAtom(user.getUid(), user.getSid()));
		urlParams.put("appid", "YOUR_APP_ID");
		urlParams.put("sign", urlParams.getSignString());
		mClient.get("http://api.portal.example/libao/v1/member/receive", urlParams, handler, true);

		JSONObject jsonObject = handler.getJsonObject();
		String code = jsonObject.getString("code");
		if (!code.equals("0")) {
			throw new GiftException(jsonObject.getString("message"));
		}

		String cardPassword = jsonObject.getJSONObject("data").getString("code_name");
		return cardPassword;
	}

	/**
	 * Uses the same parameters, error handling and result as receiveGift, but sends them to the
	 * tao endpoint instead of receive.
	 */
	public String taoGift(GiftInfo giftInfo, User user) {
		HttpJsonHandler handler = new HttpJsonHandler();
		RequestParams urlParams = new RequestParams();
		urlParams.put("libao_id", giftInfo.getId());
		urlParams.put("guild_id", "0");
		urlParams.put("type", "1");

		urlParams.put("atom", ApiUtil.getInstance(mContext).getAtom(user.getUid(), user.getSid()));
		urlParams.put("appid", "YOUR_APP_ID");
		urlParams.put("sign", urlParams.getSignString());
		mClient.get("http://api.portal.example/libao/v1/member/tao", urlParams, handler, true);

		JSONObject jsonObject = handler.getJsonObject();
		String code = jsonObject.getString("code");
		if (!code.equals("0")) {
			throw new GiftException(jsonObject.getString("message"));
		}

		String cardPassword = jsonObject.getJSONObject("data").getString("code_name");
		return cardPassword;
	}

	/**
	 * Fetches a page of gifts. Offset and limit are sent as decimal strings, keywords is sent only
	 * when not null, and no_exchange is always 1.
	 */
	public ArrayList<Gift> getGiftList(int offset, int limit, String keywords) {
		HttpJsonHandler handler = new HttpJsonHandler();
		RequestParams urlParams = new RequestParams();
		if (keywords != null) {
			urlParams.put("keywords", keywords);
		}
		urlParams.put("no_exchange", "1");
		urlParams.put("offset", "" + offset);
		urlParams.put("limit", "" + limit);
		urlParams.put("atom", ApiUtil.getInstance(mContext).getAtom("", ""));
		urlParams.put("appid", "YOUR_APP_ID");
		urlParams.put("sign", urlParams.getSignString());
		mClient.get("http://api.portal.example/libao/v1/general/giftlist", urlParams, handler, true);

		JSONObject jsonObject = handler.getJsonObject();
		String code = jsonObject.getString("code");
		// Unlike the User-taking calls, a failure code returns null instead of throwing, so
		// callers must check for null.
		if (code.equals("0")) {
			return parseGift(jsonObject);
		}
		return null;
	}
}

/*
 * Process-wide singleton for gifts. Network calls go through GiftDal (list, details, receiving,
 * tao, the user's own gifts), and the local gift record goes through GiftDao. Most methods pass
 * straight through. Only the list call turns a null result into GiftException, and getGiftInfo
 * substitutes UserBiz's current or anonymous user when the user is null.
 */
package com.selritra.raiders.biz;

import android.content.Context;

import com.selritra.raiders.biz.base.BaseBiz;
import com.selritra.raiders.db.GiftDao;
import com.selritra.raiders.entity.Gift;
import com.selritra.raiders.entity.GiftInfo;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.exception.GiftException;
import com.selritra.raiders.net.GiftDal;

import java.util.ArrayList;

/**
 * 礼包业务: 礼包列表/详情/领号/淘号/我的礼包, 本地领取记录
 */
public class GiftBiz extends BaseBiz {
	private static final String TAG = "GiftBiz";
	private static final int PAGE_SIZE = 20;

	private static GiftBiz sInstance;

	private GiftDal mGiftDal;
	private GiftDao mGiftDao;

	/**
	 * synchronized so that concurrent first calls create just one instance. The application
	 * context is kept rather than the caller's, so no Activity is held by the static field.
	 */
	public static synchronized GiftBiz getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GiftBiz(context.getApplicationContext());
		}
		return sInstance;
	}

	private GiftBiz(Context context) {
		super(context);
		mGiftDal = new GiftDal(context);
		mGiftDao = new GiftDao(context);
	}

	/**
	 * @param page 从 1 开始
	 */
	public ArrayList<Gift> getGiftsByPage(int page, String keywords) {
		// Converts the 1-based page into an offset: page 1 is offset 0, and page 3 is offset 40
		// with PAGE_SIZE 20. A page below 1 gives a negative offset.
		ArrayList<Gift> giftlist = mGiftDal.getGiftList((page - 1) * PAGE_SIZE, PAGE_SIZE, keywords);
		if (giftlist == null) {
			throw new GiftException("获取礼包列表失败");
		}
		return giftlist;
	}

	/**
	 * @param user 登录用户, 未登录时(null)以游客身份获取
	 */
	public GiftInfo getGiftInfo(Gift gift, User user) {
		// UserBiz.getUser does not return null; with no login it supplies an anonymous user whose
		// uid and sid are empty.
		return mGiftDal.getGiftInfo(gift, user == null ? UserBiz.getInstance(mContext).getUser() : user);
	}

	public String receiveGift(GiftInfo giftInfo, User user) {
		return mGiftDal.receiveGift(giftInfo, user);
	}

	public String taoGift(GiftInfo giftInfo, User user) {
		return mGiftDal.taoGift(giftInfo, user);
	}

	public ArrayList<Gift> getMyGifts(User user) {
		return mGiftDal.getMyGift(user);
	}

	public boolean saveGiftInHistory(Gift gift) {
		return mGiftDao.insertGift(gift);
	}

	public ArrayList<Gift> getGiftsInHistory() {
		return mGiftDao.getGiftList(GiftDao.CONDITION_ALL);
	}

	public boolean deleteGift(Gift gift) {
		return mGiftDao.deleteGift(gift);
	}
}

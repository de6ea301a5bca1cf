/*
 * Process-wide singleton for raiders. List, search, detail and banner requests go to RaiderDal and
 * BannerDal, and null network results become empty lists. History and collection records go to
 * RaiderDao. The Raider's type field selects which local list a DAO call touches, so the save and
 * delete methods set it first, which changes the caller's object.
 */
package com.selritra.raiders.biz;

import android.content.Context;

import com.selritra.raiders.biz.base.BaseBiz;
import com.selritra.raiders.db.RaiderDao;
import com.selritra.raiders.entity.Banner;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.net.BannerDal;
import com.selritra.raiders.net.RaiderDal;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

/**
 * 攻略业务: 网络列表/详情/广告位, 本地历史与收藏
 */
public class RaiderBiz extends BaseBiz {
	private static final String TAG = "RaiderBiz";

	private static RaiderBiz sInstance;

	private RaiderDal mRaiderDal;
	private BannerDal mBannerDal;
	private RaiderDao mRaiderDao;

	/**
	 * Same lazy, synchronized singleton as the other biz classes, built on the application
	 * context.
	 */
	public static synchronized RaiderBiz getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RaiderBiz(context.getApplicationContext());
		}
		return sInstance;
	}

	private RaiderBiz(Context context) {
		super(context);
		mRaiderDal = new RaiderDal(context);
		mBannerDal = new BannerDal(context);
		mRaiderDao = new RaiderDao(context);
	}

	public ArrayList<Raider> getRaidersByClassify(int page, String category) {
		// Listing and search share one DAL call. A category with null text lists that category; a
		// null category with text searches. The topic id comes from a string resource.
		ArrayList<Raider> raiderlist = mRaiderDal.getRaiders(page, category,
				mContext.getString(R.string.topic_id), null);
		return raiderlist == null ? new ArrayList<Raider>() : raiderlist;
	}

	public ArrayList<Raider> searchRaiders(int page, String text) {
		ArrayList<Raider> raiderlist = mRaiderDal.getRaiders(page, null,
				mContext.getString(R.string.topic_id), text);
		return raiderlist == null ? new ArrayList<Raider>() : raiderlist;
	}

	/**
	 * @param isContent true: 正文 ArrayList&lt;RaiderContentItem&gt;, false: 攻略 ArrayList&lt;Raider&gt;
	 */
	public Object getRaiderDetailByID(Raider raider, boolean isContent) {
		Object detail = mRaiderDal.getRaiderDetail(raider, isContent);
		// On failure an empty ArrayList<Object> is returned whatever isContent asks for, so a
		// caller casting to either list type gets an empty list.
		return detail == null ? new ArrayList<Object>() : detail;
	}

	public ArrayList<Banner> getBannerByTypeID(int typeId) {
		ArrayList<Banner> bannerlist = mBannerDal.getBannerByTypeId(typeId);
		return bannerlist == null ? new ArrayList<Banner>() : bannerlist;
	}

	/**
	 * 记入浏览历史: 每篇一条, 再次浏览时移到最前
	 */
	public boolean saveRaiderInHistory(Raider raider) {
		raider.setType(RaiderDao.TYPE_HISTORY);
		// Deleting before inserting makes a re-viewed raider end up as one fresh entry instead of
		// a duplicate. The delete result is ignored because on a first view there is nothing to
		// remove.
		mRaiderDao.deleteRaider(raider);
		return mRaiderDao.insertRaider(raider);
	}

	public ArrayList<Raider> getHistoryRaiders() {
		return mRaiderDao.getRaiderList(RaiderDao.CONDITION_HISTORY);
	}

	public boolean isRaiderCollect(Raider raider) {
		return mRaiderDao.findRaider(raider, RaiderDao.TYPE_COLLECT);
	}

	public boolean saveRaiderInCollected(Raider raider) {
		raider.setType(RaiderDao.TYPE_COLLECT);
		// Unlike history, no prior delete is done here, so whether a second save duplicates the
		// entry depends on RaiderDao.
		return mRaiderDao.insertRaider(raider);
	}

	public boolean deleteRaiderFromCollect(Raider raider) {
		// Setting the type makes the delete target the collection entry rather than the history
		// entry.
		raider.setType(RaiderDao.TYPE_COLLECT);
		return mRaiderDao.deleteRaider(raider);
	}

	public ArrayList<Raider> getCollectedRaiders() {
		return mRaiderDao.getRaiderList(RaiderDao.CONDITION_COLLECT);
	}

	/**
	 * 按攻略自身的类型(历史/收藏)删除
	 */
	public boolean deleteRaider(Raider raider) {
		// The raider's current type selects the entry, so a raider taken from getHistoryRaiders
		// removes its history entry.
		return mRaiderDao.deleteRaider(raider);
	}
}

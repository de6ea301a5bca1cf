/*
 * Singleton for categories, likes, messages and search history. Categories come from CategoryDal
 * using the resource topic id, and null becomes an empty list. Likes and messages pass through to
 * UtilDal. Search history is kept as a JSON array string in the private "search" preferences file.
 * The caller owns the history list: it reads the list, edits it and writes the whole list back.
 */
package com.selritra.raiders.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.selritra.raiders.biz.base.BaseBiz;
import com.selritra.raiders.entity.Category;
import com.selritra.raiders.net.CategoryDal;
import com.selritra.raiders.net.UtilDal;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

/**
 * 通用业务: 分类, 点赞, 留言, 搜索历史(保存在 SharedPreferences)
 */
public class UtilBiz extends BaseBiz {
	private static final String TAG = "UtilBiz";
	private static final String PREFS_NAME = "search";
	private static final String KEY_SEARCH_HISTORY = "search_history";

	private static UtilBiz sInstance;

	private CategoryDal mCategoryDal;
	private UtilDal mUtilDal;

	public static synchronized UtilBiz getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UtilBiz(context.getApplicationContext());
		}
		return sInstance;
	}

	private UtilBiz(Context context) {
		super(context);
		mCategoryDal = new CategoryDal(context);
		mUtilDal = new UtilDal(context);
	}

	public ArrayList<Category> getRaidersCategory(String type) {
		ArrayList<Category> categorylist = mCategoryDal.getCategoriesByTopicAndType(
				mContext.getString(R.string.topic_id), type);
		// A failed category request yields an empty list rather than null.
		return categorylist == null ? new ArrayList<Category>() : categorylist;
	}

	public boolean praise(String type, String id) {
		return mUtilDal.praise(type, id);
	}

	public boolean leaveMessage(String email, String content) {
		return mUtilDal.leaveMessage(email, content);
	}

	public ArrayList<String> getSearchHistory() {
		ArrayList<String> historylist = new ArrayList<String>();
		String history = getPreferences().getString(KEY_SEARCH_HISTORY, null);
		if (history != null) {
			// parseArray restores the list in stored order. With no key, the result is a new empty
			// list.
			historylist.addAll(JSON.parseArray(history, String.class));
		}
		return historylist;
	}

	public void saveSearchHistory(ArrayList<String> historylist) {
		// Replaces the whole stored array, keeping the given order and any duplicates.
		getPreferences().edit().putString(KEY_SEARCH_HISTORY, JSON.toJSONString(historylist)).commit();
	}

	public void clearSearchHistory() {
		// Once the key is removed, getSearchHistory returns an empty list.
		getPreferences().edit().remove(KEY_SEARCH_HISTORY).commit();
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}

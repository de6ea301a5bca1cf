/*
 * Shares a titled link with a thumbnail to QQ through the Tencent SDK, using one lazily created
 * instance. Call getInstance with an Activity first: the Tencent client is built from that context
 * during construction, and share casts the stored context to Activity.
 */
package com.selritra.raiders.third;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import yingxiongtuan.hbook.us.R;

public class QQ {

	private static QQ _Instance;
	private static Context _Context;

	private QQ(){}
	
	public static QQ getInstance(Context context) {
		// Overwritten on every call, so share uses the latest context even after the instance
		// exists.
		_Context = context;
		if(_Instance == null) {
			_Instance = new QQ();
		}
		return _Instance;
	}
	
	/**
	 * Runs during construction, after getInstance has set _Context.
	 */
	private Tencent mTencent = Tencent.createInstance(_Context.getResources().getString(R.string.qq_app_id), _Context);
	
	/**
	 * Listener invoked when a QQ share finishes; all callbacks are ignored.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}

	};

	
	public void share(String title, String thumbpath, String link) {
		final Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("imageUrl", thumbpath);
		params.putString("targetUrl", link);
		// Posted to the main-thread handler, so share can be called from any thread.
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ((Activity) _Context, params, qqShareListener);
				}
			}

		});
	}

}

/*
 * Wraps three ad manager singletons behind IAdvert. init passes each manager the stored context
 * and the same key string resource. Each show method then asks one manager to display its ad, and
 * the listener callbacks are left empty. getInstance must run first, because init and every show
 * call read the static context it sets.
 */
package com.selritra.raiders.replace;

import android.content.Context;
import android.widget.LinearLayout;

import com.awesome.api.AwesomeBManager;
import com.awesome.api.AwesomeFSManager;
import com.awesome.api.AwesomeIManager;
import com.awesome.api.listener.AwesomeFListener;
import com.awesome.api.listener.AwesomeIListener;
import com.selritra.raiders.log.MyLog;

import yingxiongtuan.hbook.us.R;

public class Advert implements IAdvert {
	private static final String TAG = "Advert";
	private static Context sContext;

	private static Advert sInstance;

	public static Advert getInstance(Context context) {

		// Each call replaces the stored context, even when the instance already exists, so later
		// ad calls use the most recent context.
		sContext = context;
		if (sInstance == null) {
			sInstance = new Advert(context);
		}
		return sInstance;
	}

	/**
	 * The argument is not kept; the context lives only in the static field.
	 */
	private Advert(Context context) {
	}

	/**
	 * Call after getInstance has set sContext and before any show method.
	 */
	public void init() {
		AwesomeBManager.getInstance().init(sContext,
			sContext.getString(R.string.feiwo_key));
		AwesomeFSManager.getInstance().init(sContext,
			sContext.getString(R.string.feiwo_key));
		AwesomeIManager.getInstance().init(sContext,
			sContext.getString(R.string.feiwo_key));
	}

	@Override
	public void showBanner(LinearLayout adGroup) {
		MyLog.d(TAG, "show banner");
		AwesomeBManager.getInstance().loadBannerAD(sContext, adGroup,
			new AwesomeFListener() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onFailure() {

				}

				@Override
				public void onClosed() {

				}
			});
	}

	@Override
	public void showFullScreen() {
		AwesomeFSManager.getInstance().showFullScreenAd(sContext,
			new AwesomeFListener() {

				@Override
				public void onSuccess() {

				}

				@Override
				public void onFailure() {

				}

				@Override
				public void onClosed() {

				}
			});

	}

	@Override
	public void showInsertAd() {
		AwesomeIManager.getInstance().show(sContext, new AwesomeIListener() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailure() {

			}

			@Override
			public void onClosed() {

			}
		});

	}
}

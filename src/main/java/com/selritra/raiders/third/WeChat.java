/*
 * Shares a web page link through the WeChat open SDK, either to a chat or to the timeline. One
 * instance creates and registers the API with the app id from resources. share downloads and
 * shrinks an optional thumbnail in an AsyncTask's background step, then builds and sends the
 * request in onPostExecute on the main thread.
 */
package com.selritra.raiders.third;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.selritra.raiders.log.MyLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import yingxiongtuan.hbook.us.R;

public class WeChat {
	private static final String TAG = "WeChat";
	/**
	 * 缩略图边长，微信要求缩略图不超过32K
	 */
	private static final int THUMB_SIZE = 120;

	private static WeChat sInstance;
	/**
	 * Overwritten by every getInstance call, yet only the context current at the first call is
	 * used to create the API.
	 */
	private static Context sContext;

	private IWXAPI mApi;

	private WeChat() {
		String appId = sContext.getResources().getString(R.string.wechat_app_id);
		mApi = WXAPIFactory.createWXAPI(sContext, appId, true);
		mApi.registerApp(appId);
	}

	public static WeChat getInstance(Context context) {
		sContext = context;
		if (sInstance == null) {
			sInstance = new WeChat();
		}
		return sInstance;
	}

	/**
	 * 以网页的形式分享到微信
	 * 
	 * @param timeline
	 *            true 分享到朋友圈，false 分享给好友
	 */
	public void share(final String text, final String imageUrl, final String link, final boolean timeline) {
		MyLog.d(TAG, "share:text=" + text + ", imageUrl=" + imageUrl + ", link=" + link + ", timeline=" + timeline);
		new AsyncTask<Void, Void, Bitmap>() {
			protected Bitmap doInBackground(Void... params) {
				return getThumbBitmap(imageUrl);
			}

			protected void onPostExecute(Bitmap thumb) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = link;
				WXMediaMessage message = new WXMediaMessage(webpage);
				message.title = text;
				message.description = text;
				// A missing or failed thumbnail does not stop the share; the page is sent without
				// an image.
				if (thumb != null) {
					message.setThumbImage(thumb);
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The timestamp suffix tells successive share requests apart.
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = message;
				req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				mApi.sendReq(req);
			}
		}.execute();
	}

	private Bitmap getThumbBitmap(String url) {
		if (url == null) {
			return null;
		}
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap != null) {
				// Scaled to a fixed 120x120 square regardless of the source aspect ratio, keeping
				// the thumbnail small.
				return Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}

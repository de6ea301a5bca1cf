/*
 * Shares text to Weibo through its share SDK, optionally with an image downloaded from a URL. One
 * shared instance holds an IWeiboShareAPI created with the app key from resources and registered
 * once. The static context is replaced on every getInstance call. Both share methods cast that
 * latest context to Activity when they send, so callers must pass an Activity. shareMutiMessage
 * fetches the image on a background thread, then builds and sends the message on the main thread.
 */
package com.selritra.raiders.third;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.selritra.raiders.log.MyLog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import yingxiongtuan.hbook.us.R;

public class Sina {
	private static final String TAG = "Sina";
	private static Sina _Instance;
	/**
	 * Static and overwritten on each getInstance call, so it always holds the most recent caller's
	 * context.
	 */
	private static Context mContext;

	/**
	 * Reads the static mContext rather than the parameter; this works only because getInstance
	 * assigns mContext before it constructs the instance.
	 */
	private Sina(Context context) {
		// 获取微博分享接口的实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, mContext.getResources().getString(R.string.sina_app_key));
		mWeiboShareAPI.registerApp();
	}

	public static Sina getInstance(Context context) {
		mContext = context;
		if (_Instance == null) {
			_Instance = new Sina(context);
		}
		return _Instance;
	}

	private IWeiboShareAPI mWeiboShareAPI;

	private ImageObject getImageObj(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	private TextObject getTextObj(String text) {
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}

	public void shareMutiMessage(final String text, final String imageurl, String link) {
		MyLog.d("share", "text=" + text + ", imageurl=" + imageurl + ", link=" + link);
		// doInBackground runs the blocking download off the main thread, and onPostExecute builds
		// and sends the request on the main thread.
		new AsyncTask<Void, Void, Bitmap>() {
			protected Bitmap doInBackground(Void... params) {
				return getImageBitmap(imageurl);
			}

			protected void onPostExecute(final Bitmap result) {
				MyLog.d(TAG, "result=" + result);
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.textObject = getTextObj(text);
				// If the download or decode failed, the result is null and a text-only message is
				// shared.
				if (result != null) {
					weiboMessage.imageObject = getImageObj(result);
				}

				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// The current time in milliseconds serves as the request's transaction id.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;

				// Throws ClassCastException if the latest context passed to getInstance is not an
				// Activity.
				mWeiboShareAPI.sendRequest((Activity) mContext, request);
			}
		}.execute();
	}

	/**
	 * Sends a text-only message through the single-message request type, with no background work.
	 */
	public void shareSingleMessage(String text, String imageurl, String link) {
		// 1. 初始化微博的分享消息
		MyLog.d("share", "shareSingleMessage:text=" + text + ", imageurl=" + imageurl + ", link=" + link);
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getTextObj(text);

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest((Activity) mContext, request);
	}

	// 生成网页类型的分享对象
	private WebpageObject getWebpageObject(String text, Bitmap thumb, String link) {
		// Builds a web page object with a fresh GUID as its identity and the same text as title
		// and description.
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = text;
		mediaObject.description = text;
		mediaObject.setThumbImage(thumb);
		mediaObject.actionUrl = link;
		mediaObject.defaultText = "网页链接";
		return mediaObject;
	}

	/**
	 * Opens a blocking network stream, so it must not run on the Android main thread. It returns
	 * null for a malformed URL, an I/O error, or data BitmapFactory cannot decode.
	 */
	public Bitmap getImageBitmap(String url) {
		Bitmap bitmap = null;
		try {
			InputStream is = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		MyLog.d("share", "bitmap=" + bitmap);
		return bitmap;

	}
}

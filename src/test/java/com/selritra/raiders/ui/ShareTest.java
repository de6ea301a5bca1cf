/*
 * Opens the share dialog from three places and checks what each entry sends to Weibo, QQ and
 * WeChat: the personal page, a guide's bar and the video player. By the helpers' clicks, entry 0
 * is Weibo, 1 is QQ, 2 is a WeChat chat and 3 is the WeChat timeline. Each helper remembers the
 * last recorded request, clicks its entry, waits for a different request object and returns it, so
 * a new request is read even when its content repeats. Guides and videos come from CommentTest's
 * helpers.
 */
package com.selritra.raiders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.ui.activity.MainActivity;
import com.selritra.raiders.ui.activity.PlayVideoActivity;
import com.selritra.raiders.ui.activity.RaiderDetailActivity;
import com.selritra.raiders.ui.view.ShareDialog;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import yingxiongtuan.hbook.us.R;

/** The share dialog from the personal page, a guide's comment bar and the player, to the share SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareDialogsEntriesReachWeiboQqAndWeChatWithTheItem() {
		AppHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.settle(300);
		((ViewGroup) main.findViewById(R.id.am_ft_bottom)).getChildAt(4).performClick();
		main.findViewById(R.id.fp_rl_share).performClick();
		GridView entries = entries();
		// Four entries; from the personal page each one carries the app name and one fixed link.
		assertEquals(4, entries.getCount());
		String app = main.getString(R.string.app_name);
		assertEquals(app, weibo(entries).textObject.text);
		Bundle qq = qq(entries);
		assertEquals(app, qq.getString("title"));
		assertEquals("http://www.baidu.com", qq.getString("targetUrl"));
		assertNotNull(qq.getString("imageUrl"));
		// Entries 2 and 3 both reach WeChat and differ only in scene.
		assertWeChat(wechat(entries, 2), app, "http://www.baidu.com", SendMessageToWX.Req.WXSceneSession);
		assertWeChat(wechat(entries, 3), app, "http://www.baidu.com", SendMessageToWX.Req.WXSceneTimeline);

		Raider raider = CommentTest.guide(1, "英雄团新手必看：前七天成长路线");
		RaiderDetailActivity guide = CommentTest.openGuide(raider);
		guide.findViewById(R.id.vcb_iv_share).performClick();
		WeiboMultiMessage weibo = weibo(entries());
		assertEquals(raider.getTitle(), weibo.textObject.text);
		assertTrue("the guide's picture, fetched", weibo.imageObject.imageData.length > 0);
		// The share button is pressed again before the next entry, because entries() requires the
		// latest dialog to be showing.
		guide.findViewById(R.id.vcb_iv_share).performClick();
		assertWeChat(wechat(entries(), 3), raider.getTitle(), raider.getFromUrl(), SendMessageToWX.Req.WXSceneTimeline);

		Video video = CommentTest.video(2, "烈焰剑圣实战教学");
		PlayVideoActivity player = CommentTest.openPlayer(video);
		player.findViewById(R.id.apv_fl_share).performClick();
		qq = qq(entries());
		assertEquals(video.getTitle(), qq.getString("title"));
		assertEquals(video.getImageUrl(), qq.getString("imageUrl"));
		// The video's QQ link points at its stream, an m3u8 address.
		assertTrue(qq.getString("targetUrl"), qq.getString("targetUrl").contains(".m3u8"));
	}

	/**
	 * Fails unless the newest dialog is a showing ShareDialog, then returns its grid of entries.
	 */
	private static GridView entries() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
		return (GridView) dialog.findViewById(R.id.ds_gv_share);
	}

	private static WeiboMultiMessage weibo(GridView entries) {
		Object before = WeiboShareSDK.getLastRequest();
		// performItemClick with a null view still fires the grid's item listener for position 0.
		entries.performItemClick(null, 0, 0);
		assertTrue(AppHost.waitFor(() -> WeiboShareSDK.getLastRequest() != before));
		return ((SendMultiMessageToWeiboRequest) WeiboShareSDK.getLastRequest()).multiMessage;
	}

	private static Bundle qq(GridView entries) {
		Object before = Tencent.getLastShare();
		entries.performItemClick(null, 1, 1);
		assertTrue(AppHost.waitFor(() -> Tencent.getLastShare() != before));
		return Tencent.getLastShare();
	}

	private static SendMessageToWX.Req wechat(GridView entries, int entry) {
		Object before = WXAPIFactory.getLastReq();
		entries.performItemClick(null, entry, entry);
		assertTrue(AppHost.waitFor(() -> WXAPIFactory.getLastReq() != before));
		return (SendMessageToWX.Req) WXAPIFactory.getLastReq();
	}

	private static void assertWeChat(SendMessageToWX.Req req, String title, String link, int scene) {
		assertEquals(title, req.message.title);
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(scene, req.scene);
	}
}

/*
 * Starts the main screen, a guide and the video player against the server from AppHost.server, and
 * counts ad calls by their log lines through CommunityTest.logs. Start-up makes one init and one
 * full-screen request with the key from resources. Opening the guide adds one banner load for its
 * footer ad group. The player shows one interstitial on opening and a second after its play button
 * is tapped. Counts that earlier screens may already have raised are compared against a total read
 * beforehand.
 */
package com.selritra.raiders.ui;

import static com.selritra.raiders.ui.CommunityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.ui.activity.MainActivity;
import com.selritra.raiders.ui.activity.PlayVideoActivity;
import com.selritra.raiders.ui.activity.RaiderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yingxiongtuan.hbook.us.R;

/** Ads through the ad SDK stand-in, which never has one to show. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

	@Test
	public void adsAreAskedForAtStartInAGuidesFooterAndOnPlayerPauseAndNoAdBreaksNothing() {
		AppHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.settle(1500);
		assertEquals(1, logs("AwesomeFSManager", "init"));
		assertEquals(1, logs("AwesomeFSManager", "showFullScreenAd: key=" + main.getString(R.string.feiwo_key)));

		// the banner every tenth row of a list: CommunityTest's board
		int banners = logs("AwesomeBManager", "loadBannerAD");
		RaiderDetailActivity guide = CommentTest.openGuide(CommentTest.guide(2, "新手十问"));
		assertEquals(banners + 1, logs("AwesomeBManager", "loadBannerAD"));
		assertEquals(View.VISIBLE, guide.findViewById(R.id.vcf_ll_adgroup).getVisibility());

		PlayVideoActivity player = CommentTest.openPlayer(CommentTest.video(1, "开服活动玩法讲解"));
		assertEquals(1, logs("AwesomeIManager", "show"));
		player.findViewById(R.id.apv_iv_play).performClick();
		AppHost.settle(300);
		assertEquals(2, logs("AwesomeIManager", "show"));
		// All three activities must still be running after every ad request.
		assertFalse(main.isFinishing() || guide.isFinishing() || player.isFinishing());
	}
}

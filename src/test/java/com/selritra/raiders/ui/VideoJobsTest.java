/*
 * Drives the video screens end to end under Robolectric. The first test goes from the main
 * screen's second bottom tab into a category grid, opens the player from a grid click, then tries
 * switching definition, the next button and the playlist. The second checks that the player's wake
 * lock follows pause and resume, and that nothing is left scheduled on the main looper once the
 * player is destroyed. Both tests call AppHost.server() first, and each calls
 * AppHost.bindDownloadService() before it builds PlayVideoActivity.
 */
package com.selritra.raiders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.biz.VideoBiz;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.ui.activity.MainActivity;
import com.selritra.raiders.ui.activity.PlayVideoActivity;
import com.selritra.raiders.ui.adapter.BasePagerAdapter;
import com.selritra.raiders.ui.view.fresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import yingxiongtuan.hbook.us.R;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

	@Test
	public void browseVideosByCategoryAndPlayOne() {
		AppHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.am_ft_bottom)).getChildAt(1).performClick();
		AppHost.settle(300);
		// The content shown for the tab is the container's child at index 1, the same index as the
		// bottom button clicked above, and the view pager is looked up inside it.
		View tab = ((ViewGroup) main.findViewById(R.id.am_ll_container)).getChildAt(1);
		ViewPager pager = (ViewPager) tab.findViewById(R.id.fn_vp_content);
		// The adapter null check has to come first, because grid() casts the adapter and calls
		// getItem on it, which would throw a NullPointerException while it is unset. The first
		// page is then expected to list 8 videos.
		assertTrue(AppHost.waitFor(() -> pager.getAdapter() != null && grid(pager, 0).getAdapter().getCount() == 8));
		ViewGroup navi = (ViewGroup) tab.findViewById(R.id.fn_ll_navi);
		// The navigation bar must show exactly four labels, in order: latest videos, hero
		// teaching, highlights and match videos. The click on child 2 below relies on highlights
		// being the third label.
		assertEquals("最新视频\n英雄教学\n精彩集锦\n赛事视频\n", AppHost.screenText(navi));

		navi.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		GridView highlights = grid(pager, 2);
		// getChildCount() > 0 is awaited as well as the item count, so that getChildAt(0) gives a
		// laid-out view for the item click below.
		assertTrue(AppHost.waitFor(() -> highlights.getAdapter().getCount() == 3 && highlights.getChildCount() > 0));
		assertEquals("巨龙巢穴首杀录像", ((Video) highlights.getAdapter().getItem(0)).getTitle());
		highlights.performItemClick(highlights.getChildAt(0), 0, 0);
		// The grid click only records the intent; Robolectric does not launch the activity. So
		// PlayVideoActivity is built from that intent to carry the selected video over.
		Intent intent = shadowOf(main).getNextStartedActivity();
		AppHost.bindDownloadService();
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
		TextView title = (TextView) player.findViewById(R.id.apv_tv_title);
		assertEquals("巨龙巢穴首杀录像", title.getText().toString());
		// The first definition's playlist, 1.m3u8 of video 6, must be the first thing played.
		assertTrue(AppHost.waitFor(() -> "http://app.strategy.example/video/6/1.m3u8".equals(AppHost.lastPlayed())));
		AppHost.settle(1000);

		// the definitions: 高清 plays the second url
		TextView definition = (TextView) player.findViewById(R.id.apv_tv_definition);
		// The label starts at 标清, the first of the server's three definitions (标清, 高清, 超清 map to
		// 1, 2 and 3.m3u8). Tapping the label must show the definition list before apv_tv_high can
		// be picked.
		assertEquals("标清", definition.getText().toString());
		definition.performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.apv_definition_list).getVisibility());
		player.findViewById(R.id.apv_tv_high).performClick();
		assertEquals("高清", definition.getText().toString());
		assertTrue(AppHost.waitFor(() -> "http://app.strategy.example/video/6/2.m3u8".equals(AppHost.lastPlayed())));

		// next plays the following video of the list
		player.findViewById(R.id.apv_iv_next).performClick();
		// The expected URL is 1.m3u8 again, even though 高清 was chosen for the previous video.
		assertEquals("雷霆战神技能展示", title.getText().toString());
		assertTrue(AppHost.waitFor(() -> "http://app.strategy.example/video/4/1.m3u8".equals(AppHost.lastPlayed())));

		// the playlist shows the list and plays the one picked
		player.findViewById(R.id.apv_fl_playlist).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.apv_ll_right_playlist).getVisibility());
		ListView playlist = (ListView) player.findViewById(R.id.apv_lv_playlist);
		AppHost.settle(300);
		// Position 2 is the last of the three highlights counted in the grid above. So the next
		// click below has no following video and must show the toast "already the last one".
		assertEquals("世界首领百万伤害集锦", ((TextView) playlist.getChildAt(2)).getText().toString());
		playlist.performItemClick(playlist.getChildAt(2), 2, 2);
		assertEquals("世界首领百万伤害集锦", title.getText().toString());
		assertTrue(AppHost.waitFor(() -> "http://app.strategy.example/video/5/1.m3u8".equals(AppHost.lastPlayed())));
		player.findViewById(R.id.apv_iv_next).performClick();
		assertEquals("已经是最后一个", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playerKeepsTheScreenOnWhileInFrontAndLeavesNothingRunningWhenClosed() {
		AppHost.server();
		AppHost.bindDownloadService();
		// The extra is the list VideoBiz returns for the 英雄教学 category, handed to the player
		// directly rather than through a grid click.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra(
				PlayVideoActivity.KEY_VIDEO, VideoBiz.getInstance(RuntimeEnvironment.getApplication()).getVideosByCategory(1, "英雄教学"));
		ActivityController<PlayVideoActivity> player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
		AppHost.settle(500);
		// getLatestWakeLock gives the lock most recently created through the shadowed
		// PowerManager, so the player must have created and acquired it within setup and the
		// settle.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// The same lock object must be released on pause and held again on resume.
		player.pause();
		assertFalse(lock.isHeld());
		player.resume();
		assertTrue(lock.isHeld());
		player.pause().stop().destroy();
		AppHost.settle(500);
		// Duration.ZERO from getNextScheduledTaskTime means no delayed task is pending on the main
		// looper. A timer or callback the player left posted after destroy would make this fail.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/**
	 * Returns the grid inside the pager fragment at index. A fragment whose view does not exist
	 * yet yields a new empty GridView instead, so a waitFor condition sees a count of 0 rather
	 * than a NullPointerException and can keep being checked.
	 */
	private static GridView grid(ViewPager pager, int index) {
		View view = ((BasePagerAdapter) pager.getAdapter()).getItem(index).getView();
		return view == null ? new GridView(pager.getContext())
				: ((PullToRefreshGridView) view.findViewById(R.id.fv_prgv_videolist)).getRefreshableView();
	}

}

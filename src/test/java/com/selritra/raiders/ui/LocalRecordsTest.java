/*
 * Checks the records the app keeps on the device by driving its own screens. Each test starts from
 * the content set up by setUp and uses the Robolectric application held in mApp. Data comes from
 * the biz singletons; openGuide and play then build the detail and player screens from intents,
 * which records what was opened. The collection, history, search and personal screens are built
 * afterwards to check what they list. titles reads only the rows currently laid out, so every
 * check settles first.
 */
package com.selritra.raiders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.biz.GiftBiz;
import com.selritra.raiders.biz.RaiderBiz;
import com.selritra.raiders.biz.UserBiz;
import com.selritra.raiders.biz.VideoBiz;
import com.selritra.raiders.entity.Gift;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.service.DownloadService;
import com.selritra.raiders.ui.activity.GiftDetailActivity;
import com.selritra.raiders.ui.activity.MainActivity;
import com.selritra.raiders.ui.activity.MyCollectActivity;
import com.selritra.raiders.ui.activity.MyHistoryActivity;
import com.selritra.raiders.ui.activity.PlayVideoActivity;
import com.selritra.raiders.ui.activity.RaiderDetailActivity;
import com.selritra.raiders.ui.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yingxiongtuan.hbook.us.R;

/** History, collections, search history and the cache size, walked through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordsTest {
	/**
	 * Application context handed to the biz singletons and used to address intents; set afresh
	 * before each test.
	 */
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		AppHost.server();
	}

	@Test
	public void collectFromStarAndPlayerThenDeleteSelectedFromMyCollections() {
		// The guide to collect is the first result of a search for the keyword.
		Raider raider = RaiderBiz.getInstance(mApp).searchRaiders(1, "英雄").get(0);
		RaiderDetailActivity detail = openGuide(raider);
		View star = detail.findViewById(R.id.vcb_iv_collect);
		TextView notice = (TextView) detail.findViewById(R.id.at_tv_top_notice);
		// The star is clicked only once it is shown, that is, after the detail has loaded.
		assertTrue(AppHost.waitFor(star::isShown));
		// Each click toggles collection. The first collects, the second uncollects and empties the
		// stored collection, and the third collects again so the guide is there for the
		// collections screen.
		star.performClick();
		assertEquals("收藏成功", notice.getText().toString());
		star.performClick();
		assertEquals("取消收藏", notice.getText().toString());
		assertTrue(RaiderBiz.getInstance(mApp).getCollectedRaiders().isEmpty());
		star.performClick();
		ArrayList<Video> videos = VideoBiz.getInstance(mApp).getVideosByCategory(1, "英雄教学");
		// The player's collect button reports through a toast, not through the top notice.
		play(videos, 0).findViewById(R.id.apv_fl_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		AppHost.settle(200);
		AbsListView guides = (AbsListView) collect.findViewById(R.id.frh_lv_raiders);
		// Exactly one guide and one video are listed, the ones collected above, so the repeated
		// collect made no duplicate.
		assertEquals(Arrays.asList(raider.getTitle()), titles(guides, R.id.ir_tv_title));
		assertEquals(Arrays.asList(videos.get(0).getTitle()),
				titles((AbsListView) collect.findViewById(R.id.fvh_gv_videos), R.id.iv_tv_title));

		TextView selectAll = (TextView) collect.findViewById(R.id.atn_tv_selectall);
		// at_ll_right1 enters delete mode. selectAll then checks every row and changes its own
		// label, and a second click unchecks them all.
		collect.findViewById(R.id.at_ll_right1).performClick();
		selectAll.performClick();
		AppHost.settle(200);
		ImageView check = (ImageView) guides.getChildAt(0).findViewById(R.id.ir_iv_raider_check);
		assertEquals("反选", selectAll.getText().toString());
		// getCreatedFromResId reveals which drawable the check image was built from, so checked
		// and unchecked rows can be told apart.
		assertEquals(R.drawable.item_checked, shadowOf(check.getDrawable()).getCreatedFromResId());
		selectAll.performClick();
		AppHost.settle(200);
		assertEquals(R.drawable.item_not_check, shadowOf(check.getDrawable()).getCreatedFromResId());
		// In delete mode, tapping the single row checks only that row, so delete removes just it
		// and leaves 0.
		guides.getChildAt(0).performClick();
		collect.findViewById(R.id.atn_tv_delete).performClick();
		AppHost.settle(200);
		assertEquals(0, guides.getAdapter().getCount());

		((ViewPager) collect.findViewById(R.id.atn_vp_content)).setCurrentItem(1);
		// On the video page, index 1, delete mode is entered again and select-all marks every
		// video before delete.
		collect.findViewById(R.id.at_ll_right1).performClick();
		selectAll.performClick();
		collect.findViewById(R.id.atn_tv_delete).performClick();
		AppHost.settle(200);
		// A freshly built collections screen reads the stored records again. Two empty lists
		// therefore show the deletions were saved, not just removed from the adapters.
		collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		AppHost.settle(200);
		assertEquals(0, ((AbsListView) collect.findViewById(R.id.frh_lv_raiders)).getAdapter().getCount());
		assertEquals(0, ((AbsListView) collect.findViewById(R.id.fvh_gv_videos)).getAdapter().getCount());
	}

	@Test
	public void openingRecordsHistoryOnceNewestFirstAndReceivedGiftsShowInTheGiftTab() {
		ArrayList<Raider> raiders = RaiderBiz.getInstance(mApp).searchRaiders(1, "英雄");
		// Guide 0 is opened twice with guide 1 in between, and the videos follow the same pattern.
		// History must then list item 0 first and only once, so a repeat moves a record to the top
		// instead of adding another.
		openGuide(raiders.get(0));
		openGuide(raiders.get(1));
		openGuide(raiders.get(0));
		ArrayList<Video> videos = VideoBiz.getInstance(mApp).getVideosByCategory(1, "英雄教学");
		play(videos, 0);
		play(videos, 1);
		play(videos, 0);

		// The gift is received with a saved login user, and the test waits until the gift history
		// is no longer empty.
		UserBiz.getInstance(mApp).saveLoginUser(UserBiz.getInstance(mApp).login("13800138000", "any"));
		Gift gift = GiftBiz.getInstance(mApp).getGiftsByPage(1, null).get(0);
		Intent intent = new Intent(mApp, GiftDetailActivity.class);
		intent.putExtra(GiftDetailActivity.KEY_GIFT, gift);
		GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, intent).setup().get();
		// Settling lets the detail screen finish loading before its get button is pressed.
		AppHost.settle(1000);
		detail.findViewById(R.id.agd_bt_get_gift).performClick();
		assertTrue(AppHost.waitFor(() -> !GiftBiz.getInstance(mApp).getGiftsInHistory().isEmpty()));

		MyHistoryActivity history = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
		AppHost.settle(200);
		assertEquals(Arrays.asList(raiders.get(0).getTitle(), raiders.get(1).getTitle()),
				titles((AbsListView) history.findViewById(R.id.frh_lv_raiders), R.id.ir_tv_title));
		assertEquals(Arrays.asList(videos.get(0).getTitle(), videos.get(1).getTitle()),
				titles((AbsListView) history.findViewById(R.id.fvh_gv_videos), R.id.iv_tv_title));
		// turning to another tab leaves the delete mode of the one left
		history.findViewById(R.id.at_ll_right1).performClick();
		((ViewPager) history.findViewById(R.id.atn_vp_content)).setCurrentItem(1);
		AppHost.settle(200);
		// After moving from tab 0 to tab 1, the guide row's check box is hidden again.
		View guideCheck = ((AbsListView) history.findViewById(R.id.frh_lv_raiders)).getChildAt(0).findViewById(R.id.ir_iv_raider_check);
		assertEquals(View.GONE, guideCheck.getVisibility());
		// once the delete mode has been left, a tap on a video plays it again
		for (int i = 0; i < 2; i++) {
			// Each click toggles delete mode on the video tab, on and then off, with a settle
			// after each.
			history.findViewById(R.id.at_ll_right1).performClick();
			AppHost.settle(200);
		}
		View grid = history.findViewById(R.id.fvh_gv_videos);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A down then an up at (10, 10) land on the first grid cell. This taps through the
			// grid's own touch handling rather than through performItemClick.
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		}
		AppHost.settle(200);
		assertEquals(PlayVideoActivity.class.getName(),
				shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		((ViewPager) history.findViewById(R.id.atn_vp_content)).setCurrentItem(2);
		AppHost.settle(200);
		// Tab 2 lists received gifts, and the gift received above is its only row.
		AbsListView gifts = (AbsListView) history.findViewById(R.id.fgh_lv_gifts);
		assertEquals(Arrays.asList(gift.getName()), titles(gifts, R.id.ig_tv_gift_title));

		// Deleting all gifts clears both the list and the stored gift history. The guide history
		// still holds its 2 records, so delete reaches only the current tab.
		history.findViewById(R.id.at_ll_right1).performClick();
		history.findViewById(R.id.atn_tv_selectall).performClick();
		history.findViewById(R.id.atn_tv_delete).performClick();
		AppHost.settle(200);
		assertEquals(0, gifts.getAdapter().getCount());
		assertTrue(GiftBiz.getInstance(mApp).getGiftsInHistory().isEmpty());
		assertEquals(2, RaiderBiz.getInstance(mApp).getHistoryRaiders().size());
	}

	@Test
	public void searchHistorySurvivesARestartOfTheScreenAndIsClearedByItsButton() {
		// The first screen's search saves the word. A second screen shows the history box holding
		// it, and clearing hides the box. A third screen shows no box, so the clear was stored.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.as_et_search)).setText("英雄");
		search.findViewById(R.id.as_tv_search).performClick();
		AppHost.settle(300);

		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View history = search.findViewById(R.id.as_ll_search_history);
		assertTrue(history.isShown());
		assertEquals(Arrays.asList("英雄"), titles((AbsListView) search.findViewById(R.id.as_lv_history),
				R.id.ish_search_history));
		search.findViewById(R.id.as_bt_clear_history).performClick();
		assertFalse(history.isShown());

		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertFalse(search.findViewById(R.id.as_ll_search_history).isShown());
	}

	@Test
	public void personalPageShowsTheCacheSizeAndClearCacheEmptiesTheCacheDir() throws Exception {
		// 3000 bytes under the external cache dir should read 3000 / 1024 = 2.9297, shown as 2.93K
		// on the personal page, which is bottom entry 4. Clear cache must show 0B and leave the
		// directory with no entries, the pages folder included.
		File cache = mApp.getExternalCacheDir();
		// mkdirs is needed before the nested file can be written.
		new File(cache, "pages").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "pages/a.bin"))) {
			out.write(new byte[3000]);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.settle(300);
		((ViewGroup) main.findViewById(R.id.am_ft_bottom)).getChildAt(4).performClick();
		AppHost.settle(200);
		TextView size = (TextView) main.findViewById(R.id.ft_tv_cachecount);
		assertTrue(size.isShown());
		assertEquals("2.93K", size.getText().toString());

		main.findViewById(R.id.fp_rl_clearcache).performClick();
		assertEquals("0B", size.getText().toString());
		assertEquals(0, cache.list().length);
	}

	/**
	 * Passes the guide under KEY_RAIDRE and settles, so the screen's loading and history recording
	 * finish before it returns.
	 */
	private RaiderDetailActivity openGuide(Raider raider) {
		Intent intent = new Intent(mApp, RaiderDetailActivity.class);
		intent.putExtra(RaiderDetailActivity.KEY_RAIDRE, raider);
		RaiderDetailActivity detail = Robolectric.buildActivity(RaiderDetailActivity.class, intent).setup().get();
		AppHost.settle(200);
		return detail;
	}

	/** Opens the player; the test plays the system's part of binding it to a started DownloadService. */
	private PlayVideoActivity play(ArrayList<Video> videos, int index) {
		AppHost.bindDownloadService();
		Intent intent = new Intent(mApp, PlayVideoActivity.class);
		// The whole list and an index both go in the intent, so the player knows the current video
		// and its neighbours.
		intent.putExtra(PlayVideoActivity.KEY_VIDEO, videos);
		intent.putExtra(PlayVideoActivity.KEY_CURRENT_VIDEO, index);
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
		AppHost.settle(200);
		return player;
	}

	/** The titles the list shows, top to bottom. */
	private static List<String> titles(AbsListView list, int titleId) {
		List<String> titles = new ArrayList<String>();
		// Only children that are laid out are read, so rows scrolled off screen are not included.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
		}
		return titles;
	}

}

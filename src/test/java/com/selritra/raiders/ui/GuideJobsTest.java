/*
 * End-to-end Robolectric tests of the guide screens, run against the content that AppHost.server()
 * sets up. They cover paging and refreshing the newest-guides list, switching categories by tab
 * and by the category box, and opening a guide from the banner or from a row. They also play a
 * guide's video, praise it, view its original page, and rebuild screens after recreation or a
 * network failure. Each test sets up the server, or takes the network down, before building an
 * activity, so the first load sees that state. The list helper pulls a page's inner ListView out
 * of the pager's fragment, and find searches a view tree for the first view of a type.
 */
package com.selritra.raiders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.biz.RaiderBiz;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.entity.RaiderContentItem;
import com.selritra.raiders.ui.activity.MainActivity;
import com.selritra.raiders.ui.activity.PlayVideoActivity;
import com.selritra.raiders.ui.activity.RaiderDetailActivity;
import com.selritra.raiders.ui.activity.SearchActivity;
import com.selritra.raiders.ui.activity.WebActivity;
import com.selritra.raiders.ui.adapter.BasePagerAdapter;
import com.selritra.raiders.ui.view.AutoScrollViewPager;
import com.selritra.raiders.ui.view.fresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

	/**
	 * Walks the first bottom tab. Its pager holds one list page per navigation entry, five here,
	 * and page 0 lists the newest guides under a banner header.
	 */
	@Test
	public void browseGuidesByCategory() {
		AppHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = ((ViewGroup) main.findViewById(R.id.am_ll_container)).getChildAt(0);
		ViewPager pager = (ViewPager) tab.findViewById(R.id.fn_vp_content);
		// The pager's adapter and the first page's view appear only after loading. While that
		// page's fragment has no view, list returns an empty ListView, so the count check reads 0
		// instead of throwing.
		assertTrue(AppHost.waitFor(() -> pager.getAdapter() != null && list(pager, 0).getAdapter().getCount() > 20));

		ViewGroup navi = (ViewGroup) tab.findViewById(R.id.fn_ll_navi);
		// The expected text ends each of the five category labels with a newline. Their order
		// fixes the pager indices used below: 1 for the second label and 4 for the fifth.
		assertEquals("最新攻略\n新手入门\n英雄图鉴\n阵容搭配\n副本攻略\n", AppHost.screenText(navi));

		ListView latest = list(pager, 0);
		// the banner header, then the 20 newest guides
		assertEquals(21, latest.getAdapter().getCount());
		// Position 0 is the banner header, so the first guide sits at position 1.
		assertEquals("团队副本巨龙巢穴开荒记录", ((Raider) latest.getAdapter().getItem(1)).getTitle());

		// pull up at the end: page 2 comes below
		latest.setSelection(latest.getAdapter().getCount() - 1);
		// Selecting the last row and settling first leaves the list at its bottom, so the pull
		// that follows counts as load-more rather than refresh.
		AppHost.settle(300);
		// The pull is applied to the list's parent, the pull-to-refresh wrapper, and a negative
		// distance drags upward. 21 rows plus a second page of 5 gives 26.
		AppHost.pull((View) latest.getParent(), -300);
		assertTrue(AppHost.waitFor(() -> latest.getAdapter().getCount() == 26));
		// past the last page: nothing more, and a notice says so
		latest.setSelection(latest.getAdapter().getCount() - 1);
		AppHost.settle(300);
		AppHost.pull((View) latest.getParent(), -300);
		// The notice sits in the activity's top bar rather than in the tab, so it is found through
		// main.
		TextView top = (TextView) main.findViewById(R.id.at_tv_top_notice);
		assertTrue(AppHost.waitFor(() -> "没有更多数据了".equals(top.getText().toString())));
		// The empty page added no rows, so the count stays at 26.
		assertEquals(26, latest.getAdapter().getCount());
		// pull down at the top: page 1 again
		latest.setSelection(0);
		AppHost.settle(300);
		// A positive pull at the top refreshes, replacing the rows with page one: header plus 20
		// gives 21 again, not 26 or more.
		AppHost.pull((View) latest.getParent(), 300);
		assertTrue(AppHost.waitFor(() -> latest.getAdapter().getCount() == 21));

		// a tab, then the category box, show that category's guides
		navi.getChildAt(1).performClick();
		// Clicking navigation entry 1 moves the pager to page 1, and that page's list must come to
		// hold 7 entries.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(AppHost.waitFor(() -> list(pager, 1).getAdapter().getCount() == 7));
		// The arrow opens the category box. Settling lets the box finish showing before its grid
		// cells are clicked.
		tab.findViewById(R.id.fn_iv_arrow).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.fn_ll_category_box).getVisibility());
		AppHost.settle(300);
		ViewGroup box = (ViewGroup) tab.findViewById(R.id.fn_gv_category);
		// The click goes to the icon inside grid cell 4. It must move the pager to page 4 and then
		// hide the box again.
		box.getChildAt(4).findViewById(R.id.icb_iv_category).performClick();
		assertEquals(4, pager.getCurrentItem());
		assertTrue(AppHost.waitFor(() -> tab.findViewById(R.id.fn_ll_category_box).getVisibility() == View.GONE));
		assertTrue(AppHost.waitFor(() -> list(pager, 4).getAdapter().getCount() == 5));

		// the banner on the first category opens its guide
		pager.setCurrentItem(0);
		AppHost.settle(300);
		// Back on page 0, find digs the AutoScrollViewPager out of the list's header. Its pages
		// are awaited because they fill only after the banner data arrives.
		ViewPager banner = find(latest, AutoScrollViewPager.class);
		assertTrue(AppHost.waitFor(() -> banner.getChildCount() > 0));
		banner.getChildAt(0).performClick();
		// The banner click must start the detail screen. Its recorded intent is replayed into a
		// new RaiderDetailActivity, whose title must match the guide at row 1.
		Intent intent = shadowOf(main).getNextStartedActivity();
		RaiderDetailActivity detail = Robolectric.buildActivity(RaiderDetailActivity.class, intent).setup().get();
		assertTrue(AppHost.waitFor(() -> "团队副本巨龙巢穴开荒记录".equals(AppHost.text(detail, R.id.vch_tv_title))));
	}

	/**
	 * Opens the first guide row, then checks the detail screen: its content list, its video,
	 * praise, the original page and the history record.
	 */
	@Test
	public void readGuide() {
		AppHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.am_ll_container).findViewById(R.id.fn_vp_content);
		assertTrue(AppHost.waitFor(() -> pager.getAdapter() != null && list(pager, 0).getAdapter().getCount() > 20));
		ListView latest = list(pager, 0);
		// Position 1 is the first guide because the banner header takes position 0. The Raider
		// carried in the intent must have id 25.
		latest.performItemClick(latest.getChildAt(1), 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Raider raider = (Raider) intent.getSerializableExtra(RaiderDetailActivity.KEY_RAIDRE);
		assertEquals(25, raider.getId());
		RaiderDetailActivity detail = Robolectric.buildActivity(RaiderDetailActivity.class, intent).setup().get();
		ListView content = (ListView) detail.findViewById(R.id.ard_lv_content);
		assertTrue(AppHost.waitFor(() -> content.getAdapter().getCount() == 7));
		assertEquals("团队副本巨龙巢穴开荒记录", AppHost.text(detail, R.id.vch_tv_title));
		assertEquals("英雄团论坛", AppHost.text(detail, R.id.vch_tv_source));
		assertEquals("2016-04-28 21:30:00", AppHost.text(detail, R.id.vch_tv_date));
		StringBuilder classes = new StringBuilder();
		for (int i = 1; i <= 5; i++) {
			classes.append(((RaiderContentItem) content.getAdapter().getItem(i)).getClasse());
		}
		// Each content item at positions 1 to 5 adds one classe letter. Position 3 gives the v,
		// which is why the video click below targets row 3.
		assertEquals("tpvtt", classes.toString());
		String screen = AppHost.screenText(content);
		// screen doubles as the failure message, so a mismatch prints the whole visible text.
		assertTrue(screen, screen.contains("巨龙巢穴需要五位团长组队挑战，每人派出三位英雄。"));

		// the video item opens the player on its url
		content.setSelection(3);
		AppHost.settle(300);
		// setSelection brings row 3 into view. getChildAt takes an index counted from the first
		// visible row, hence the subtraction.
		content.getChildAt(3 - content.getFirstVisiblePosition()).findViewById(R.id.vci_iv_content_image).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		// The binding is prepared before the player is built from the recorded intent, because the
		// player binds to the download service during setup.
		AppHost.bindDownloadService();
		Robolectric.buildActivity(PlayVideoActivity.class, play).setup();
		assertTrue(AppHost.waitFor(() -> "http://app.strategy.example/video/6/2.m3u8".equals(AppHost.lastPlayed())));

		// praise once: the count goes up here and on the server
		int before = raider.getDingCount();
		detail.findViewById(R.id.vcf_ll_praise).performClick();
		assertTrue(AppHost.waitFor(() -> String.valueOf(before + 1).equals(AppHost.text(detail, R.id.vcf_ll_praise_count))));
		// A second click, given time to act, must leave the count at before + 1: a guide is
		// praised only once.
		detail.findViewById(R.id.vcf_ll_praise).performClick();
		AppHost.settle(500);
		assertEquals(String.valueOf(before + 1), AppHost.text(detail, R.id.vcf_ll_praise_count));
		// The guide is fetched again through RaiderBiz. The first result must carry the raised
		// count, showing the praise reached the server and not just the screen.
		ArrayList<Raider> fresh = (ArrayList<Raider>) RaiderBiz.getInstance(detail).getRaiderDetailByID(raider, false);
		assertEquals(before + 1, fresh.get(0).getDingCount());

		// view original opens the guide's page
		detail.findViewById(R.id.vcf_tv_origin).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		// The web screen is built from the recorded intent. Its WebView's last loaded address must
		// be the article page for guide 25.
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals("http://app.strategy.example/article/25.html",
				shadowOf((WebView) page.findViewById(R.id.aw_wb_webview)).getLastLoadedUrl());

		// and the guide is in the history
		assertEquals(25, RaiderBiz.getInstance(detail).getHistoryRaiders().get(0).getId());
	}

	@Test
	public void guidesShowAgainWhenTheScreenIsRecreated() {
		AppHost.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.settle(1000);
		// recreate tears the activity down and rebuilds it from saved state. The rebuilt instance
		// is read through controller.get().
		controller.recreate();
		ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.am_ll_container);
		// the tabs the system restores are the tabs shown, not a second set beneath them
		assertEquals(5, container.getChildCount());
		View tab = container.getChildAt(0);
		// The list is taken straight from the tab's PullToRefreshListView rather than through the
		// pager adapter, so the check covers the list actually present in the rebuilt view tree.
		ListView latest = ((PullToRefreshListView) tab.findViewById(R.id.fr_prlv_raiders)).getRefreshableView();
		// the banner header, then the 20 newest guides
		assertTrue(AppHost.waitFor(() -> latest.getAdapter().getCount() == 21));
	}

	@Test
	public void searchScreenIsRecreatedWithItsEmptyGuideResults() {
		AppHost.server();
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		// The screen is recreated before any search. Its guide results list must still exist, with
		// an adapter holding 0 rows.
		controller.recreate();
		AppHost.settle(1000);
		View results = controller.get().findViewById(R.id.fr_prlv_raiders);
		assertEquals(0, ((PullToRefreshListView) results).getRefreshableView().getAdapter().getCount());
	}

	@Test
	public void serverDownShowsNoticeAndTapRetries() {
		// With the network down, the first load fails and the tab shows its tap-to-retry notice.
		AppHost.networkDown();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = ((ViewGroup) main.findViewById(R.id.am_ll_container)).getChildAt(0);
		View notice = tab.findViewById(R.id.nf_ll_text_notify);
		assertTrue(AppHost.waitFor(() -> "网络连接失败,点击刷新".equals(((TextView) tab.findViewById(R.id.nf_tv_text_notivy)).getText().toString())));
		assertEquals(View.VISIBLE, notice.getVisibility());
		// Setting up the server before the tap lets the retry succeed. The guides then load and
		// the notice is no longer visible.
		AppHost.server();
		notice.performClick();
		ViewPager pager = (ViewPager) tab.findViewById(R.id.fn_vp_content);
		assertTrue(AppHost.waitFor(() -> pager.getAdapter() != null && list(pager, 0).getAdapter().getCount() > 20));
		assertTrue(notice.getVisibility() != View.VISIBLE);
	}

	/**
	 * Asks the adapter for the fragment of page index and returns the inner ListView of that
	 * fragment's pull-to-refresh list. While the fragment has no view yet, it returns a new empty
	 * ListView, so callers read a count of 0 instead of failing on null.
	 */
	private static ListView list(ViewPager pager, int index) {
		View view = ((BasePagerAdapter) pager.getAdapter()).getItem(index).getView();
		return view == null ? new ListView(pager.getContext())
				: ((PullToRefreshListView) view.findViewById(R.id.fr_prlv_raiders)).getRefreshableView();
	}

	/**
	 * Depth-first in child order, counting the view itself, and returns the first view of the
	 * given type or null if there is none. Used here to reach the banner pager nested in the list
	 * header.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

/*
 * Runs a search from the main screen's left top button and checks the guide and video results,
 * paging and refreshing them, and that the search word is kept and then cleared. It then sends
 * feedback from the personal page and checks the notices, the message the ContentServer received
 * and what the form keeps afterwards. The result helper reaches a result page's list through the
 * pager inside the TopNaviView.
 */
package com.selritra.raiders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.server.ContentServer;
import com.selritra.raiders.ui.activity.FeedBackActivity;
import com.selritra.raiders.ui.activity.MainActivity;
import com.selritra.raiders.ui.activity.SearchActivity;
import com.selritra.raiders.ui.adapter.BasePagerAdapter;
import com.selritra.raiders.ui.view.TopNaviView;
import com.selritra.raiders.ui.view.fresh.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import yingxiongtuan.hbook.us.R;

@RunWith(RobolectricTestRunner.class)
public class SearchAndFeedbackTest {

	@Test
	public void searchGuidesAndVideosKeepingTheWords() {
		AppHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.settle(300);
		main.findViewById(R.id.at_ll_left1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// No search has been made yet, so the history box is not visible.
		assertTrue(search.findViewById(R.id.as_ll_search_history).getVisibility() != View.VISIBLE);

		((EditText) search.findViewById(R.id.as_et_search)).setText("雷霆");
		search.findViewById(R.id.as_tv_search).performClick();
		TopNaviView results = (TopNaviView) search.findViewById(R.id.as_tnv_search_result);
		assertEquals(View.VISIBLE, results.getVisibility());
		AbsListView guides = result(results, 0, R.id.fr_prlv_raiders);
		AbsListView videos = result(results, 1, R.id.fv_prgv_videolist);
		// The word matches 2 guides and 1 video. Both counts are awaited together because each
		// list loads separately.
		assertTrue(AppHost.waitFor(() -> guides.getAdapter().getCount() == 2 && videos.getAdapter().getCount() == 1));
		assertEquals("新版本雷霆阵容实战测试", ((Raider) guides.getAdapter().getItem(0)).getTitle());
		assertEquals("英雄图鉴：雷霆战神", ((Raider) guides.getAdapter().getItem(1)).getTitle());
		assertEquals("雷霆战神技能展示", ((Video) videos.getAdapter().getItem(0)).getTitle());
		// a pull-up past the last page ends, and a pull-down then loads the results again
		for (AbsListView list : new AbsListView[] { guides, videos }) {
			// first is compared by reference. The pull-up past the end loads nothing, and the
			// pull-down afterwards refreshes the list with new item objects.
			Object first = list.getAdapter().getItem(0);
			AppHost.pull((View) list.getParent(), -300);
			AppHost.settle(1000);
			AppHost.pull((View) list.getParent(), 300);
			assertTrue(AppHost.waitFor(() -> list.getAdapter().getItem(0) != first));
		}

		// the words are kept: a new search screen lists them, the button clears them
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView history = (ListView) again.findViewById(R.id.as_lv_history);
		assertEquals(View.VISIBLE, again.findViewById(R.id.as_ll_search_history).getVisibility());
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("雷霆", history.getAdapter().getItem(0));
		again.findViewById(R.id.as_bt_clear_history).performClick();
		assertEquals(0, history.getAdapter().getCount());
		// A third screen finds no entries, so the clear was stored.
		SearchActivity third = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		assertEquals(0, ((ListView) third.findViewById(R.id.as_lv_history)).getAdapter().getCount());
	}

	@Test
	public void feedbackNoticesAndSending() {
		// The server is kept so the messages it received can be read.
		ContentServer server = AppHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.am_ft_bottom)).getChildAt(4).performClick();
		AppHost.settle(300);
		main.findViewById(R.id.fp_rl_advice).performClick();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TextView notice = (TextView) feedback.findViewById(R.id.at_tv_top_notice);
		View commit = feedback.findViewById(R.id.at_ll_right_text1);
		EditText content = (EditText) feedback.findViewById(R.id.af_et_feedback);
		EditText email = (EditText) feedback.findViewById(R.id.af_et_email);

		// Empty content is checked first, then the email. Each one blocks the send with its own
		// notice.
		commit.performClick();
		assertEquals("内容不能为空", notice.getText().toString());
		content.setText("副本攻略能再多一些吗");
		commit.performClick();
		assertEquals("email地址不能为空", notice.getText().toString());
		email.setText("tuanzhang@example.com");
		// before marks the message count, so get(before) is exactly the message sent by this
		// click.
		int before = server.getMessages().size();
		commit.performClick();
		assertTrue(AppHost.waitFor(() -> "反馈成功, 多谢您的反馈".equals(notice.getText().toString())));
		Map<String, String> message = server.getMessages().get(before);
		assertEquals("副本攻略能再多一些吗", message.get("content"));
		assertEquals("tuanzhang@example.com", message.get("email"));
		// A successful send clears the content box.
		assertEquals("", content.getText().toString());

		// a message the server refuses keeps what was typed
		content.setText(" ");
		email.setText("tuanzhang@example.com");
		commit.performClick();
		assertTrue(AppHost.waitFor(() -> "反馈失败".equals(notice.getText().toString())));
		assertEquals("tuanzhang@example.com", email.getText().toString());
	}

	/**
	 * Child 1 of the TopNaviView is the pager. Page index's fragment view holds the
	 * PullToRefreshBase with the given id, and its refreshable view is the list or grid.
	 */
	private static AbsListView result(TopNaviView results, int index, int id) {
		ViewPager pager = (ViewPager) results.getChildAt(1);
		View view = ((BasePagerAdapter) pager.getAdapter()).getItem(index).getView();
		return (AbsListView) ((PullToRefreshBase<?>) view.findViewById(id)).getRefreshableView();
	}
}

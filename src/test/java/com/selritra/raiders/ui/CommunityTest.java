/*
 * Tests the community tab of MainActivity: the per-category post boards, PostActivity for writing
 * a post, PostDetailActivity with its replies, and ReplyCommentActivity for all replies. Test data
 * goes straight into Cyan through seed, using topic ids looked up by topic. Lists are driven by
 * pull, which sends a synthetic drag to the refresh view, and read through row, which asks the
 * adapter for a fresh view. Ad and praise calls are counted from ShadowLog entries by logs. Most
 * helpers are package-visible and shared with CommentTest and AdTest.
 */
package com.selritra.raiders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.RaiderUtil;
import com.selritra.raiders.entity.MetaData;
import com.selritra.raiders.third.Cyan;
import com.selritra.raiders.ui.activity.MainActivity;
import com.selritra.raiders.ui.activity.PostActivity;
import com.selritra.raiders.ui.activity.PostDetailActivity;
import com.selritra.raiders.ui.activity.ReplyCommentActivity;
import com.selritra.raiders.ui.adapter.BasePagerAdapter;
import com.selritra.raiders.ui.view.fresh.PullToRefreshListView;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import yingxiongtuan.hbook.us.R;

/** The community tab: the board, a new post and a post's detail, through the comment service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	/**
	 * Image slots on the post screen, indexed 0 to 2; the same index picks a slot's selector here
	 * and its delete button below.
	 */
	private static final int[] SELECTORS = {R.id.ap_iv_select_image1, R.id.ap_iv_select_image2, R.id.ap_iv_select_image3};
	private static final int[] DELETORS = {R.id.ap_iv_delete1, R.id.ap_iv_delete2, R.id.ap_iv_delete3};

	@Test
	public void boardShowsPostsNewestFirstInTheirLayoutsWithAdsPagesAndRefreshes() {
		MainActivity main = openCommunity();
		long topic = topic(main, "1001_综合讨论");
		// Posts 1..23 go into the first board's topic before it loads, so a pull-down shows the
		// newest ten and two pull-ups add 10 and then the last 3.
		seed(main, topic, 0, 1, 23, "帖子");
		PullToRefreshListView board = board(main, 0);
		pull(board, true);
		ListView list = board.getRefreshableView();
		assertEquals(10, list.getCount());
		// 帖子23 has 3 images, 帖子22 and 帖子21 two and one, 帖子20 none
		assertEquals("帖子23", rowText(list, 0, R.id.ip3_tv_title));
		assertEquals("帖子22", rowText(list, 1, R.id.ip_tv_title));
		assertEquals("帖子21", rowText(list, 2, R.id.ip_tv_title));
		assertEquals("帖子20", rowText(list, 3, R.id.ipn_tv_title));

		pull(board, false);
		assertEquals(20, list.getCount());
		// Read before rows 9 and 10 are built: row 10, the first of the second page, shows the ad
		// group and adds one banner load, while row 9 keeps it gone.
		int banners = logs("AwesomeBManager", "loadBannerAD");
		assertEquals(View.GONE, row(list, 9).findViewById(R.id.community_ll_ad).getVisibility());
		assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.community_ll_ad).getVisibility());
		assertEquals(banners + 1, logs("AwesomeBManager", "loadBannerAD"));
		pull(board, false);
		assertEquals(23, list.getCount());
		// The oldest post ends the 23-row list at index 22.
		assertEquals("帖子1", ((Comment) list.getItemAtPosition(22)).content);

		// After one more post, a pull-down drops the extra pages and the list restarts at 10 rows
		// headed by 帖子24.
		seed(main, topic, 0, 24, 24, "帖子");
		pull(board, true);
		assertEquals(10, list.getCount());
		assertEquals("帖子24", ((Comment) list.getItemAtPosition(0)).content);
	}

	@Test
	public void boardsKeepTheirCategoriesWhenTheScreenIsRecreated() {
		AppHost.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The post is seeded into the 组队招募 topic before the tab is ever shown, so it must come
		// back both before and after recreate.
		seed(main, topic(main, "1001_组队招募"), 0, 1, 1, "组队来人");
		((ViewGroup) main.findViewById(R.id.am_ft_bottom)).getChildAt(3).performClick();
		AppHost.settle(1000);
		// recreate builds a new MainActivity, so the views below are looked up again through
		// controller.get().
		controller.recreate();
		((ViewGroup) controller.get().findViewById(R.id.am_ft_bottom)).getChildAt(3).performClick();
		AppHost.settle(1000);
		View community = ((ViewGroup) controller.get().findViewById(R.id.am_ll_container)).getChildAt(3);
		String screen = AppHost.screenText(community);
		// The whole screen text is passed as the message, so a failure prints what was shown.
		assertTrue(screen, screen.contains("组队来人1"));
	}

	@Test
	public void newPostIsCheckedTakesThreeDeletableImagesAndReloadsTheBoard() throws Exception {
		MainActivity main = openCommunity();
		// The title bar's right button starts PostActivity, built here from the recorded intent.
		main.findViewById(R.id.at_ll_right1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
		PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
		TextView category = (TextView) post.findViewById(R.id.ap_tv_select_category);
		// The default category is the first board's; the grid's second cell switches it to 组队招募,
		// which is board 1 checked at the end.
		assertEquals("综合讨论", category.getText().toString());
		GridView grid = (GridView) post.findViewById(R.id.ap_gv_category);
		((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
		assertEquals("组队招募", category.getText().toString());

		// Each failed check returns its own notice and keeps the screen open, in this order: empty
		// title, empty content, a 3-character title (4 is the minimum), then 9 characters of
		// content (10 is the minimum).
		assertEquals("标题不能为空", submit(post, "", "0123456789"));
		assertEquals("内容不能为空", submit(post, "新人报到", ""));
		assertEquals("标题不得少于4个字", submit(post, "新人报", "0123456789"));
		assertEquals("内容不得少于10个字", submit(post, "新人报到", "012345678"));
		assertFalse(post.isFinishing());

		// A file that does not exist fails the upload and leaves slot 0 free for the first real
		// image.
		pick(post, 0, new File("/no/such/image.png"));
		assertEquals("上传失败", topNotice(post));
		File[] images = new File[3];
		for (int i = 0; i < 3; i++) {
			images[i] = File.createTempFile("pick" + i, ".png");
			try (FileOutputStream out = new FileOutputStream(images[i])) {
				// A few bytes are written so that each picked file exists and is not empty.
				out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
			}
			pick(post, i, images[i]);
			assertEquals("添加图片成功", topNotice(post));
			assertEquals(View.VISIBLE, post.findViewById(DELETORS[i]).getVisibility());
		}
		// three is the most: a tap on a selector then offers no fourth
		post.findViewById(SELECTORS[0]).performClick();
		assertNull(shadowOf(post).getNextStartedActivity());
		// Deleting the middle image moves the third one down: slot 1 keeps a delete button and
		// slot 2 has none, leaving the images of files 0 and 2.
		post.findViewById(DELETORS[1]).performClick();
		assertEquals(View.VISIBLE, post.findViewById(DELETORS[1]).getVisibility());
		assertEquals(View.INVISIBLE, post.findViewById(DELETORS[2]).getVisibility());

		// A valid post finishes PostActivity; MainActivity then shows the success notice and board
		// 1 holds the new post at the top.
		submit(post, "新人报到", "0123456789");
		assertTrue(post.isFinishing());
		assertEquals("发表成功", topNotice(main));
		ListView list = board(main, 1).getRefreshableView();
		assertEquals("新人报到", rowText(list, 0, R.id.ip_tv_title));
		MetaData data = new MetaData();
		// The post's metadata JSON is parsed back to check that exactly the two remaining images
		// were sent as file URIs, in slot order.
		data.parseJson(((Comment) list.getItemAtPosition(0)).metadata);
		assertEquals(Arrays.asList(Uri.fromFile(images[0]).toString(), Uri.fromFile(images[2]).toString()),
				data.getmAttachImage());
	}

	@Test
	public void postDetailShowsHeaderAndRepliesTakesARepliesAndPraisesOnce() {
		MainActivity main = openCommunity();
		long topic = topic(main, "1001_建议反馈");
		seed(main, topic, 0, 1, 2, "建议");
		// Finds the category tab by its label among the touchable views and clicks it, which shows
		// board 2.
		for (View tab : main.findViewById(R.id.am_ll_container).getTouchables()) {
			if (tab instanceof TextView && "建议反馈".equals(((TextView) tab).getText().toString())) {
				tab.performClick();
			}
		}
		AppHost.settle(300);
		pull(board(main, 2), true);
		ListView board = board(main, 2).getRefreshableView();
		// Replies 1..22 go under the comment_id of the board's first row, the newer post 建议2; the
		// board is pulled again before that row is clicked.
		seed(main, topic, ((Comment) board.getItemAtPosition(0)).comment_id, 1, 22, "回复");
		pull(board(main, 2), true);
		board.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Comment comment = (Comment) intent.getSerializableExtra(PostDetailActivity.KEY_COMMENT);
		// The Comment in the intent supplies the header; 建议2 has 2 % 4 = 2 images, hence two image
		// views.
		PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
		AppHost.settle(300);
		assertEquals("建议2", text(detail, R.id.vph_tv_post_title));
		assertEquals("玩家2", text(detail, R.id.vph_tv_nickname));
		assertEquals(RaiderUtil.formatTime(comment.create_time), text(detail, R.id.vph_tv_post_date));
		assertEquals("建议2", text(detail, R.id.vph_tv_post_content));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.vph_ll_image_list)).getChildCount());
		assertEquals("0", text(detail, R.id.vph_tv_praise_count));
		assertEquals("22", text(detail, R.id.vph_ll_comment_count));
		ListView replies = (ListView) detail.findViewById(R.id.apd_post_listview);
		// One header row plus the first ten of the 22 replies, newest first.
		assertEquals(1 + 10, replies.getCount());
		assertEquals("回复22", rowText(replies, 1, R.id.ic_tv_content));

		// Two rounds each tap the post's praise and the first reply's praise; both counts stay at
		// 1 and only two commentAction calls are logged, so a repeated praise of the same item
		// never reaches Cyan.
		int praises = logs("CyanSdk", "commentAction");
		for (int i = 0; i < 2; i++) {
			detail.findViewById(R.id.vph_ll_post_praise).performClick();
			row(replies, 1).findViewById(R.id.ic_ll_praise).performClick();
			AppHost.settle(200);
		}
		assertEquals("1", text(detail, R.id.vph_tv_praise_count));
		assertEquals("点赞成功", topNotice(detail));
		assertEquals("1", rowText(replies, 1, R.id.ic_tv_praise_count));
		assertEquals(praises + 2, logs("CyanSdk", "commentAction"));

		((EditText) detail.findViewById(R.id.vcb_et_edit_comment)).setText("顶一下");
		detail.findViewById(R.id.vcb_tv_send).performClick();
		AppHost.settle(300);
		assertEquals("评论成功", topNotice(detail));
		assertEquals("顶一下", rowText(replies, 1, R.id.ic_tv_content));

		// all the replies, page by page, from the header's comment button
		detail.findViewById(R.id.vph_ll_post_comment).performClick();
		ReplyCommentActivity all = Robolectric.buildActivity(ReplyCommentActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		AppHost.settle(300);
		PullToRefreshListView pages = (PullToRefreshListView) all.findViewById(R.id.ac_prlv_commentlist);
		assertEquals(10, pages.getRefreshableView().getCount());
		// The 22 seeded replies plus the one sent make 23: pages of 10, 10 and 3, with the oldest,
		// 回复1, last at index 22.
		pull(pages, false);
		assertEquals(20, pages.getRefreshableView().getCount());
		pull(pages, false);
		assertEquals(23, pages.getRefreshableView().getCount());
		assertEquals("回复1", rowText(pages.getRefreshableView(), 22, R.id.ic_tv_content));
		pull(pages, true);
		assertEquals(10, pages.getRefreshableView().getCount());
	}

	/**
	 * Taps the fourth bottom tab (child 3), which shows the community page; board and the recreate
	 * test rely on that page being child 3 of am_ll_container.
	 */
	private static MainActivity openCommunity() {
		AppHost.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.settle(300);
		((ViewGroup) main.findViewById(R.id.am_ft_bottom)).getChildAt(3).performClick();
		AppHost.settle(1000);
		return main;
	}

	/**
	 * Reaches a category's list through its fragment in the pager adapter, so boards that are not
	 * on screen can be read too; Fragment.getView is null until the fragment has built its view.
	 */
	private static PullToRefreshListView board(MainActivity main, int category) {
		View community = ((ViewGroup) main.findViewById(R.id.am_ll_container)).getChildAt(3);
		ViewPager pager = (ViewPager) community.findViewById(R.id.fn_vp_content);
		View page = ((BasePagerAdapter) pager.getAdapter()).getItem(category).getView();
		return (PullToRefreshListView) page.findViewById(R.id.fc_prlv_post);
	}

	/**
	 * Fills title and content, taps the title bar's text button and returns the top notice, so
	 * validation messages can be compared directly.
	 */
	private static String submit(PostActivity post, String title, String content) {
		((EditText) post.findViewById(R.id.ap_et_post_title)).setText(title);
		((EditText) post.findViewById(R.id.ap_et_post_content)).setText(content);
		post.findViewById(R.id.at_ll_right_text1).performClick();
		AppHost.settle(300);
		return topNotice(post);
	}

	/**
	 * Checks that the selector started an ACTION_GET_CONTENT picker, then answers it with
	 * RESULT_OK and the file's URI as the returned data, as a gallery app would.
	 */
	private static void pick(PostActivity post, int slot, File image) {
		post.findViewById(SELECTORS[slot]).performClick();
		Intent picker = shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		AppHost.settle(200);
	}

	/**
	 * Asks Cyan for the topic id of a source string and waits until the callback stores it; the
	 * one-element array lets the anonymous listener write the result. Zero means no answer yet,
	 * and onFail leaves it unchanged, so the method returns whatever id[0] holds once waitFor
	 * returns.
	 */
	static long topic(Context context, String source) {
		final long[] id = {0};
		Cyan.getInstance(context).loadTopicID(source, new Cyan.OnGetTopicListener() {
			public void onGetTopicSuccess(TopicLoadResp resp) {
				id[0] = resp.topic_id;
			}

			public void onFail(String message) {
			}
		});
		AppHost.waitFor(() -> id[0] != 0);
		return id[0];
	}

	/** Posts (or replies to replyId) numbered from..to, as the app writes them; number % 4 images each. */
	static void seed(Context context, long topic, long replyId, int from, int to, String prefix) {
		// Each number i gets user 玩家i and prefix+i as both title and content; with 帖子, i = 23
		// gives 帖子23 carrying raider_1 to raider_3. A failed submit throws AssertionError from the
		// callback.
		for (int i = from; i <= to; i++) {
			MetaData data = new MetaData();
			data.setUserName("玩家" + i);
			data.setPostTitle(prefix + i);
			data.setPostContent(prefix + i);
			for (int k = 1; k <= i % 4; k++) {
				data.getmAttachImage().add("http://app.strategy.example/img/raider_" + k + ".png");
			}
			Cyan.getInstance(context).submitComments(topic, prefix + i, data.toJsonString(), replyId,
					new Cyan.OnSubmitCommentListener() {
						public void onSubmitCommentSuccess() {
						}

						public void onFail(String message) {
							throw new AssertionError(message);
						}
					});
		}
		// One settle after all submissions, not one per item.
		AppHost.settle(200);
	}

	/** Pulls the list down at its top, or up at its end, as a finger would. */
	static void pull(PullToRefreshListView view, boolean down) {
		ListView list = view.getRefreshableView();
		// Scrolls to the edge first, so the drag starts where a pull is meant to begin: the top
		// for a pull-down, the last row for a pull-up.
		list.setSelection(down ? 0 : list.getCount() - 1);
		AppHost.settle(200);
		// The drag starts 10 px inside the top or bottom edge and moves 400 px: on a 600 px view a
		// pull-up goes from 590 through 390 to 190.
		float from = down ? 10 : view.getHeight() - 10;
		float to = down ? from + 400 : from - 400;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, to, 0));
		AppHost.settle(300);
	}

	/** The row the list shows at a position, as it asks its adapter for it. */
	static View row(ListView list, int position) {
		// Passing null as convertView asks the adapter for a new view on each call, so it shows
		// the current data but is not the view on screen; clicks on it reach that copy's
		// listeners.
		return list.getAdapter().getView(position, null, list);
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** How often the stand-in logging under the tag was asked for the call. */
	static int logs(String tag, String call) {
		// Counts every message under the tag that begins with call, so "show" also matches any
		// longer message that starts with it.
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			count += item.msg.startsWith(call) ? 1 : 0;
		}
		return count;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String topNotice(Activity activity) {
		return text(activity, R.id.at_tv_top_notice);
	}
}

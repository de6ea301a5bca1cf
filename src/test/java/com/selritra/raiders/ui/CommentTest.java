/*
 * Drives comment screens end to end. A guide's detail page keeps a comment count in its title bar
 * and opens CommentActivity, which pages comments in tens, newest first, and puts a sent comment
 * at the top. The video player's comment button opens the same activity with the video's topic id.
 * Comments are seeded straight through Cyan with CommunityTest.seed, read back through adapter
 * rows, and each action is followed by AppHost.settle before views are checked. The guide, video
 * and open helpers are also used by AdTest.
 */
package com.selritra.raiders.ui;

import static com.selritra.raiders.ui.CommunityTest.pull;
import static com.selritra.raiders.ui.CommunityTest.rowText;
import static com.selritra.raiders.ui.CommunityTest.seed;
import static com.selritra.raiders.ui.CommunityTest.text;
import static com.selritra.raiders.ui.CommunityTest.topNotice;
import static com.selritra.raiders.ui.CommunityTest.topic;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.ui.activity.CommentActivity;
import com.selritra.raiders.ui.activity.PlayVideoActivity;
import com.selritra.raiders.ui.activity.RaiderDetailActivity;
import com.selritra.raiders.ui.view.fresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import yingxiongtuan.hbook.us.R;

/** Comments on a guide and on a video, through the comment service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@Test
	public void guideCommentsCountInTheTitleAndPageRefreshAndSubmitInCommentActivity() {
		AppHost.server();
		RaiderDetailActivity guide = openGuide(guide(7, "英雄图鉴：七大元素英雄"));
		assertEquals("0", text(guide, R.id.vtc_tv_count));
		send(guide, "写得很好");
		assertEquals("评论成功", topNotice(guide));
		assertEquals("1", text(guide, R.id.vtc_tv_count));

		// Comments 2..23 go under the guide's topic on top of the one sent above, making 23 in
		// all: pages of 10, 10 and 3, with 评论23 first and the earlier sent comment last at index
		// 22.
		seed(guide, topic(guide, "7_7"), 0, 2, 23, "评论");
		guide.findViewById(R.id.at_ll_right1).performClick();
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
				shadowOf(guide).getNextStartedActivity()).setup().get();
		AppHost.settle(300);
		PullToRefreshListView view = (PullToRefreshListView) comments.findViewById(R.id.ac_prlv_commentlist);
		ListView list = view.getRefreshableView();
		assertEquals(10, list.getCount());
		assertEquals("评论23", rowText(list, 0, R.id.ic_tv_content));
		pull(view, false);
		assertEquals(20, list.getCount());
		pull(view, false);
		assertEquals(23, list.getCount());
		assertEquals("写得很好", rowText(list, 22, R.id.ic_tv_content));

		// One more comment makes 24; a pull-down reloads from the first page, so the list drops
		// back to 10 rows headed by 评论24.
		seed(guide, topic(guide, "7_7"), 0, 24, 24, "评论");
		pull(view, true);
		assertEquals(10, list.getCount());
		assertEquals("评论24", rowText(list, 0, R.id.ic_tv_content));
		send(comments, "我也来说两句");
		assertEquals("评论成功", topNotice(comments));
		assertEquals("我也来说两句", rowText(list, 0, R.id.ic_tv_content));
	}

	@Test
	public void playersCommentButtonOpensTheVideosComments() {
		AppHost.server();
		PlayVideoActivity player = openPlayer(video(3, "暗影刺客切后排技巧"));
		player.findViewById(R.id.apv_fl_comment).performClick();
		Intent intent = shadowOf(player).getNextStartedActivity();
		// The intent's topic id must equal the id Cyan returns for the source string "4_3".
		assertEquals(topic(player, "4_3"), intent.getLongExtra(CommentActivity.KEY_TOPIC_ID, 0));
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		AppHost.settle(300);
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.ac_prlv_commentlist)).getRefreshableView();
		assertEquals(0, list.getCount());
		send(comments, "视频不错");
		assertEquals("评论成功", topNotice(comments));
		assertEquals(1, list.getCount());
		assertEquals("视频不错", rowText(list, 0, R.id.ic_tv_content));
	}

	/**
	 * Fills the vcb_ edit box and taps send; both the detail pages and CommentActivity carry these
	 * ids, so one helper serves all of them, and callers read the top notice after the settle.
	 */
	private static void send(Activity activity, String comment) {
		((EditText) activity.findViewById(R.id.vcb_et_edit_comment)).setText(comment);
		activity.findViewById(R.id.vcb_tv_send).performClick();
		AppHost.settle(300);
	}

	/**
	 * Image and source URLs are built from the id so each guide is distinct; id 7 gives
	 * .../img/raider_7.png and .../raider/7.
	 */
	static Raider guide(int id, String title) {
		Raider raider = new Raider();
		raider.setId(id);
		raider.setTitle(title);
		raider.setImageUrl("http://app.strategy.example/img/raider_" + id + ".png");
		raider.setFromUrl("http://app.strategy.example/raider/" + id);
		return raider;
	}

	/** A guide opened from the list, as RaidersFragment starts it. */
	static RaiderDetailActivity openGuide(Raider raider) {
		// The Raider goes under KEY_RAIDRE; setup runs the activity through create, start and
		// resume, and the 1000 ms settle comes before callers read the page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RaiderDetailActivity.class);
		intent.putExtra(RaiderDetailActivity.KEY_RAIDRE, raider);
		RaiderDetailActivity guide = Robolectric.buildActivity(RaiderDetailActivity.class, intent).setup().get();
		AppHost.settle(1000);
		return guide;
	}

	static Video video(int id, String title) {
		Video video = new Video();
		video.setId(id);
		video.setTitle(title);
		video.setImageUrl("http://app.strategy.example/img/video_" + id + ".png");
		return video;
	}

	/** The player started from the video list; the host binds its download service as the system would. */
	static PlayVideoActivity openPlayer(Video video) {
		Context app = RuntimeEnvironment.getApplication();
		// Bound before the activity is built, because setup starts the player straight away.
		AppHost.bindDownloadService();
		ArrayList<Video> videos = new ArrayList<Video>();
		videos.add(video);
		Intent intent = new Intent(app, PlayVideoActivity.class);
		// KEY_VIDEO holds a list, so the single video is wrapped in an ArrayList of one.
		intent.putExtra(PlayVideoActivity.KEY_VIDEO, videos);
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
		AppHost.settle(1000);
		return player;
	}
}

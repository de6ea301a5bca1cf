/*
 * Runs the guide, banner, video and utility business calls against the loopback content server
 * that AppHost.server starts and points the proxy at. The tests check the counts, order and fields
 * that the server's data yields. Each test that goes over the network calls AppHost.server first.
 * The banner test parses an XML string directly and needs no server.
 */
package com.selritra.raiders.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Xml;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.biz.RaiderBiz;
import com.selritra.raiders.biz.UtilBiz;
import com.selritra.raiders.biz.VideoBiz;
import com.selritra.raiders.entity.Banner;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.entity.RaiderContentItem;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.exception.BizException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;

/** The guide and video DALs against the content server: paging, filters, parsing, answers. */
@RunWith(RobolectricTestRunner.class)
public class ContentDalTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void guideListsPageFilterAndSearch() {
		AppHost.server();
		RaiderBiz biz = RaiderBiz.getInstance(mContext);
		// 最新攻略 holds 25 guides, which come back as a page of 20, a page of 5 and then an empty
		// page.
		ArrayList<Raider> first = biz.getRaidersByClassify(1, "最新攻略");
		ArrayList<Raider> second = biz.getRaidersByClassify(2, "最新攻略");
		assertEquals(20, first.size());
		assertEquals(5, second.size());
		assertEquals(0, biz.getRaidersByClassify(3, "最新攻略").size());
		HashSet<Integer> ids = new HashSet<Integer>();
		// "9" sorts after any date string that begins with 2, so the first date passes, and dates
		// must never rise across both pages.
		String last = "9";
		for (ArrayList<Raider> page : new ArrayList[] { first, second }) {
			for (Raider raider : page) {
				assertTrue(raider.getDate().compareTo(last) <= 0);
				last = raider.getDate();
				ids.add(raider.getId());
			}
		}
		// 25 distinct ids over 25 rows show the two pages do not overlap.
		assertEquals(25, ids.size());

		assertEquals(6, biz.getRaidersByClassify(1, "阵容搭配").size());
		// 英雄图鉴 matches seven guides, all on the first page. An unknown term gives an empty list,
		// not an error.
		assertEquals(7, biz.searchRaiders(1, "英雄图鉴").size());
		assertEquals(0, biz.searchRaiders(2, "英雄图鉴").size());
		assertEquals(0, biz.searchRaiders(1, "没有这样的攻略").size());
	}

	@Test
	public void guideDetailParsesArticleAndContentItems() {
		AppHost.server();
		Raider raider = new Raider();
		raider.setId(3);
		RaiderBiz biz = RaiderBiz.getInstance(mContext);
		// With false, the call answers a one-element list holding the article. With true, it
		// answers the article's content items. The result is cast for each mode.
		Raider article = ((ArrayList<Raider>) biz.getRaiderDetailByID(raider, false)).get(0);
		// Joining the eight fields with | checks them in one assertion, and a failure message
		// shows the whole row.
		assertEquals("英雄团开服活动全解析|http://app.strategy.example/img/raider_3.png|2016-03-05 08:00:00|48|2630|3105|英雄团官网"
				+ "|http://app.strategy.example/article/3.html", article.getTitle() + "|" + article.getImageUrl() + "|"
				+ article.getDate() + "|" + article.getDingCount() + "|" + article.getClickCount() + "|" + article.getShowCount()
				+ "|" + article.getFrom() + "|" + article.getFromUrl());

		ArrayList<RaiderContentItem> items = (ArrayList<RaiderContentItem>) biz.getRaiderDetailByID(raider, true);
		assertEquals(4, items.size());
		// Class t carries its text in content. Class p carries its image in src. Class v carries a
		// cover image in src and the stream URL in content.
		assertEquals("t", items.get(0).getClasse());
		assertEquals("开服活动持续十四天，包括冲级排行、战力排行和累计充值三大类。", items.get(0).getContent());
		assertEquals("p", items.get(1).getClasse());
		assertEquals("http://app.strategy.example/img/raider_3_1.png", items.get(1).getSrc());
		assertEquals("v", items.get(2).getClasse());
		assertEquals("http://app.strategy.example/img/video_1.png", items.get(2).getSrc());
		assertEquals("http://app.strategy.example/video/1/2.m3u8", items.get(2).getContent());

		// An unknown id gives an empty list in both modes rather than an exception.
		raider.setId(999);
		assertEquals(0, ((ArrayList<?>) biz.getRaiderDetailByID(raider, false)).size());
		assertEquals(0, ((ArrayList<?>) biz.getRaiderDetailByID(raider, true)).size());
	}

	@Test
	public void aBannerWithoutTypeOrModeIsKept() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// The item has only id, title and image attributes. It must still be kept, with mode left
		// at 0.
		parser.setInput(new StringReader("<items><item id=\"3\" title=\"开服\" image=\"a.png\"/></items>"));
		ArrayList<Banner> banners = new BannerDal(mContext).parseBanner(parser);
		assertEquals(1, banners.size());
		assertEquals(0, banners.get(0).getMode());
	}

	@Test
	public void videoListsAndPlayUrls() {
		AppHost.server();
		VideoBiz biz = VideoBiz.getInstance(mContext);
		// 赛事视频 matches two videos on page 1, and the first one's title and cover are checked.
		ArrayList<Video> matches = biz.getVideosByCategory(1, "赛事视频");
		assertEquals(2, matches.size());
		assertEquals("竞技场巅峰对决总决赛", matches.get(0).getTitle());
		assertEquals("http://app.strategy.example/img/video_8.png", matches.get(0).getImageUrl());
		assertEquals(8, biz.getVideosByCategory(1, "最新视频").size());
		assertEquals(0, biz.getVideosByCategory(2, "最新视频").size());
		// The search for 集锦 finds one video, id 5, which the play URL check below uses.
		ArrayList<Video> found = biz.searchVideos(1, "集锦");
		assertEquals(1, found.size());
		assertEquals(5, found.get(0).getId());

		// Video 5's three stream URLs come back in order, joined by ^.
		assertEquals("http://app.strategy.example/video/5/1.m3u8^http://app.strategy.example/video/5/2.m3u8"
				+ "^http://app.strategy.example/video/5/3.m3u8", biz.getVideoPlayUrl(found.get(0), 2, 10));
		// Id 999 has no stream URLs on the server.
		found.get(0).setId(999);
		try {
			biz.getVideoPlayUrl(found.get(0), 2, 10);
			fail("a video without urls has no play url");
		} catch (BizException e) {
			// The failure surfaces as a BizException with this message rather than as an empty
			// answer.
			assertEquals("获取播放地址失败", e.getMessage());
		}
	}

	@Test
	public void praiseAndMessageAnswers() {
		AppHost.server();
		UtilBiz biz = UtilBiz.getInstance(mContext);
		// The pair 4 and 2 is accepted. Changing either argument to an unknown value makes praise
		// answer false.
		assertTrue(biz.praise("4", "2"));
		assertFalse(biz.praise("4", "999"));
		assertFalse(biz.praise("9", "2"));
		// A message with an empty email is accepted, but blank content is refused.
		assertTrue(biz.leaveMessage("", "没有邮箱也能留言"));
		assertFalse(biz.leaveMessage("a@example.com", " "));
	}
}

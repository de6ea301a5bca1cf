/*
 * Checks the local record DAOs for guides, videos and gifts. AppHost.server is called before each
 * test to drop the app's singletons. The boolean each insert answers, the list size per condition
 * and the list order show three rules: a repeated item of the same type is refused, caps drop the
 * oldest rows of one type only, and a caching video's URL list is stored and read back intact.
 */
package com.selritra.raiders.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.entity.Gift;
import com.selritra.raiders.entity.Raider;
import com.selritra.raiders.entity.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the local records rest on, on the tables SQLiteHelper creates from R.array.DaoClassName. */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
	private Application mApp;

	@Before
	public void setUp() {
		AppHost.server();
		mApp = RuntimeEnvironment.getApplication();
	}

	/**
	 * The same raider inserted twice is refused the second time, but with a new type it is a new
	 * record, and the history list still holds one.
	 */
	@Test
	public void eachItemIsKeptOncePerType() {
		RaiderDao raiders = new RaiderDao(mApp);
		Raider raider = raider(1, RaiderDao.TYPE_HISTORY);
		assertTrue(raiders.insertRaider(raider));
		assertFalse(raiders.insertRaider(raider));
		raider.setType(RaiderDao.TYPE_COLLECT);
		assertTrue(raiders.insertRaider(raider));
		assertEquals(1, raiders.getRaiderList(RaiderDao.CONDITION_HISTORY).size());

		VideoDao videos = new VideoDao(mApp);
		Video video = video(1);
		// Each of the types 0 to 3 takes the video once and refuses it the second time, so every
		// one of the four conditions below finds exactly one row.
		for (int type = 0; type <= 3; type++) {
			video.setType(type);
			assertTrue(videos.insertVideo(video));
			assertFalse(videos.insertVideo(video));
		}
		for (String condition : new String[] {VideoDao.CONDITION_HISTORY, VideoDao.CONDITION_COLLECT,
				VideoDao.CONDITION_CACHEING, VideoDao.CONDITION_CACHED}) {
			assertEquals(condition, 1, videos.getVideoList(condition).size());
		}

		GiftDao gifts = new GiftDao(mApp);
		assertTrue(gifts.insertGift(gift(101)));
		assertFalse(gifts.insertGift(gift(101)));
		assertEquals(1, gifts.getGiftList(GiftDao.CONDITION_ALL).size());
	}

	/**
	 * A collected raider and a collected video are stored first, so the test can see that filling
	 * history evicts only history rows.
	 */
	@Test
	public void capsDropTheOldestOfTheSameTypeAndListsComeNewestFirst() {
		RaiderDao raiders = new RaiderDao(mApp);
		raiders.insertRaider(raider(999, RaiderDao.TYPE_COLLECT));
		VideoDao videos = new VideoDao(mApp);
		Video collected = video(999);
		collected.setType(1);
		videos.insertVideo(collected);
		// 101 history inserts against a cap of 100 leave ids 101 down to 2: id 1, the oldest, is
		// the one dropped.
		for (int id = 1; id <= 101; id++) {
			raiders.insertRaider(raider(id, RaiderDao.TYPE_HISTORY));
			videos.insertVideo(video(id));
		}
		ArrayList<Raider> history = raiders.getRaiderList(RaiderDao.CONDITION_HISTORY);
		assertEquals(100, history.size());
		assertEquals(101, history.get(0).getId());
		assertEquals(2, history.get(99).getId());
		// The collected raider survives the history cap.
		assertEquals(1, raiders.getRaiderList(RaiderDao.CONDITION_COLLECT).size());
		ArrayList<Video> watched = videos.getVideoList(VideoDao.CONDITION_HISTORY);
		assertEquals(100, watched.size());
		assertEquals(101, watched.get(0).getId());
		assertEquals(2, watched.get(99).getId());
		assertEquals(1, videos.getVideoList(VideoDao.CONDITION_COLLECT).size());

		// Gifts keep five: after six inserts, id 1 is gone and the list reads 2 to 6 in insertion
		// order.
		GiftDao gifts = new GiftDao(mApp);
		for (int id = 1; id <= 6; id++) {
			gifts.insertGift(gift(id));
		}
		ArrayList<String> ids = new ArrayList<String>();
		for (Gift gift : gifts.getGiftList(GiftDao.CONDITION_ALL)) {
			ids.add(gift.getId());
		}
		assertEquals(Arrays.asList("2", "3", "4", "5", "6"), ids);
	}

	/**
	 * A video of type 2 lands in the caching list together with its URL list.
	 */
	@Test
	public void urlListRoundTripsThroughTheCachingTable() {
		VideoDao videos = new VideoDao(mApp);
		Video video = video(7);
		video.setType(2);
		// The second URL carries ? and &, so the stored form must bring query strings back
		// unchanged.
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList("http://127.0.0.1:1/v/7/0.ts",
				"http://127.0.0.1:1/v/7/1.ts?a=1&b=2", "http://127.0.0.1:1/v/7/2.ts"));
		video.setUrllist(urls);
		videos.insertVideo(video);
		assertEquals(urls, videos.getVideoList(VideoDao.CONDITION_CACHEING).get(0).getUrllist());
		// An update with an empty list must read back empty rather than keep the earlier URLs.
		video.setUrllist(new ArrayList<String>());
		videos.updateVideo(video);
		assertTrue(videos.getVideoList(VideoDao.CONDITION_CACHEING).get(0).getUrllist().isEmpty());
	}

	private static Raider raider(int id, int type) {
		Raider raider = new Raider();
		raider.setId(id);
		raider.setTitle("r" + id);
		raider.setImageUrl("");
		raider.setDate("2016-03-01 09:00:00");
		raider.setType(type);
		return raider;
	}

	private static Video video(int id) {
		Video video = new Video();
		video.setId(id);
		video.setTitle("v" + id);
		video.setImageUrl("");
		video.setDuration("");
		return video;
	}

	/**
	 * Gift ids are strings, so the order check compares the text ids.
	 */
	private static Gift gift(int id) {
		Gift gift = new Gift();
		gift.setId(String.valueOf(id));
		gift.setName("g" + id);
		gift.setDescription("");
		gift.setIcon("");
		return gift;
	}

}

/*
 * Drives video caching end to end. AppHost binds DownloadService, and videos are queued either
 * through insertDownload or from the player's download button. A second loopback HttpServer
 * answers their m3u8 playlists and .ts segments. Results are read from the caching list on
 * MyCacheActivity, from the DAO records through VideoBiz, and from the files in FileUtil's video
 * directories. The server can hold one path's second GET on a semaphore, which keeps a task
 * running while the test taps rows. It can also cut a chosen GET short, which makes a task fail.
 * tearDown releases any held request before the server stops.
 */
package com.selritra.raiders.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.biz.VideoBiz;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.ui.activity.MyCacheActivity;
import com.selritra.raiders.ui.activity.PlayVideoActivity;
import com.selritra.raiders.utility.FileUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import yingxiongtuan.hbook.us.R;

/**
 * Video caching through DownloadService. The test plays the system's part: it starts the service
 * (as MainActivity's startService would) and registers its binder for the bind intent.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private Application mApp;
	/** A loopback server of two-segment videos; the second GET of {@link #mHold} waits for {@link #mGate}. */
	private HttpServer mSegments;
	/**
	 * Every request path starts with /, so until a test sets this, no GET is held.
	 */
	private volatile String mHold = "";
	/**
	 * Starts with no permits, so a held GET waits until the test calls release.
	 */
	private final Semaphore mGate = new Semaphore(0);
	/**
	 * Counts GETs that reached the gate. Tests poll it to know that a download is parked on its
	 * second segment.
	 */
	private final AtomicInteger mHeld = new AtomicInteger();
	/** The GET of {@link #mCut} numbered {@link #mCutAt} breaks off after 300 of its 900 bytes. */
	private volatile String mCut = "";
	/**
	 * The GET count at which the cut happens, counted from 1 per path: 1 cuts the first GET of
	 * mCut, 2 the second.
	 */
	private volatile int mCutAt;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		AppHost.server();
		// Counts GETs per path. The server's threads share it, so it is a concurrent map updated
		// with merge.
		final Map<String, Integer> asked = new ConcurrentHashMap<String, Integer>();
		mSegments = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets one held request block without stalling the requests of other tasks.
		mSegments.setExecutor(Executors.newCachedThreadPool());
		mSegments.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			// Declares 900 bytes, writes 300 and closes, so the client's read ends before the
			// promised length.
			if (path.equals(mCut) && asked.merge(path, 1, Integer::sum) == mCutAt) {
				exchange.sendResponseHeaders(200, 900);
				exchange.getResponseBody().write(segment(path), 0, 300);
				exchange.close();
				return;
			}
			if (path.endsWith(".m3u8")) {
				// Segments sit on this server under a folder named after the playlist: /v/901.m3u8
				// lists /v/901/0.ts and /v/901/1.ts, each 10 s long.
				String base = "http://127.0.0.1:" + mSegments.getAddress().getPort() + path.replace(".m3u8", "/");
				body = ("#EXTM3U\n#EXTINF:10.0,\n" + base + "0.ts\n#EXTINF:10.0,\n" + base + "1.ts\n#EXT-X-ENDLIST\n")
						.getBytes(StandardCharsets.UTF_8);
			} else {
				// Only the second GET of the held path blocks, and the first GET passes straight
				// through.
				if (path.equals(mHold) && asked.merge(path, 1, Integer::sum) == 2) {
					mHeld.incrementAndGet();
					mGate.acquireUninterruptibly();
				}
				body = segment(path);
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		mSegments.start();
	}

	@After
	public void tearDown() {
		// Frees any GET still blocked at the gate so its server thread can return. Ten permits
		// cover more than any one test holds.
		mGate.release(10);
		mSegments.stop(0);
	}

	@Test
	public void playerDownloadGoesToTheCachedTabAndPlaysFromItsLocalM3u8() throws Exception {
		AppHost.bindDownloadService();
		ArrayList<Video> videos = VideoBiz.getInstance(mApp).getVideosByCategory(1, "英雄教学");
		Intent intent = new Intent(mApp, PlayVideoActivity.class);
		intent.putExtra(PlayVideoActivity.KEY_VIDEO, videos);
		// The player gets the 英雄教学 videos from the content server, not from mSegments.
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
		final TextView definition = (TextView) player.findViewById(R.id.apv_tv_definition);
		// Waits until the definition label reads 标清 before the download button is tapped.
		assertTrue(AppHost.waitFor(() -> "标清".contentEquals(definition.getText())));

		player.findViewById(R.id.apv_fl_download).performClick();
		assertEquals("视频开始下载", ShadowToast.getTextOfLatestToast());
		// A second tap on the same video is refused with a different toast, so the video is queued
		// only once.
		player.findViewById(R.id.apv_fl_download).performClick();
		assertEquals("视频正在下载", ShadowToast.getTextOfLatestToast());

		MyCacheActivity cache = Robolectric.buildActivity(MyCacheActivity.class).setup().get();
		// The finished download moves to the cached list and leaves the caching list and its
		// screen empty.
		assertTrue(AppHost.waitFor(() -> VideoBiz.getInstance(mApp).getVideoCached().size() == 1));
		assertTrue(AppHost.waitFor(() -> ((ListView) cache.findViewById(R.id.fc_lv_raiders)).getCount() == 0));
		assertTrue(VideoBiz.getInstance(mApp).getVideoCaching().isEmpty());
		Video cached = VideoBiz.getInstance(mApp).getVideoCached().get(0);
		// Total and complete are byte counts, and they equal the summed length of the three local
		// .flv files.
		assertTrue(cached.getTotal() > 0 && cached.getTotal() == cached.getComplete());
		File dir = new File(cached.getLocalPath()).getParentFile();
		assertEquals(cached.getTotal(), new File(dir, "0.flv").length() + new File(dir, "1.flv").length()
				+ new File(dir, "2.flv").length());

		// the cached tab of the screen left open shows the finished download
		((ViewPager) cache.findViewById(R.id.atn_vp_content)).setCurrentItem(1);
		AppHost.settle(300);
		GridView grid = (GridView) cache.findViewById(R.id.fvh_gv_videos);
		assertTrue(AppHost.screenText(grid).contains(cached.getTitle()));
		// Tapping the first cell starts the player, and the intent it sends is replayed into a new
		// PlayVideoActivity.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PlayVideoActivity local = Robolectric.buildActivity(PlayVideoActivity.class,
				shadowOf(cache).getNextStartedActivity()).setup().get();
		final TextView time = (TextView) local.findViewById(R.id.apv_play_time);
		// the stand-in player reads the length of a local m3u8: 3 segments of 10 s (a stream would be 600 s)
		assertTrue(AppHost.waitFor(() -> time.getText().toString().endsWith("/00 : 30")));
	}

	@Test
	public void tapPausesOthersWaitAndUnfinishedTasksComeBackPausedAfterRestart() throws Exception {
		ServiceController<DownloadService> first = AppHost.bindDownloadService();
		ListView list = cachingList();
		// Holding segment 1 of v901 keeps that task running while v902 queues behind it.
		mHold = "/v/901/1.ts";
		first.get().insertDownload(video(901));
		assertTrue(AppHost.waitFor(() -> mHeld.get() == 1));
		assertTrue(AppHost.waitFor(() -> state(list, "v901").equals("缓存中")));
		first.get().insertDownload(video(902));

		// Tapping the running row pauses it, and the queued task shows as waiting.
		row(list, "v901").performClick();
		assertTrue(AppHost.waitFor(() -> state(list, "v901").equals("暂停中") && state(list, "v902").equals("等待中")));
		// Segment 0 is done and segment 1 is held: 700 of 1600 bytes is 43.75%, shown as 43.
		assertEquals(43, ((ProgressBar) row(list, "v901").findViewById(R.id.ivc_download_progress)).getProgress());
		// Released only after the pause, so the held answer arrives for a task that is already
		// paused.
		mGate.release();
		// the paused task stops and the waiting one runs to the end
		assertTrue(AppHost.waitFor(() -> VideoBiz.getInstance(mApp).getVideoCached().size() == 1));
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1));

		// Destroying the service and binding a new one must read the unfinished task back as
		// paused, with the same progress.
		first.destroy();
		AppHost.bindDownloadService();
		ListView again = cachingList();
		assertEquals(1, again.getCount());
		assertEquals("暂停中", state(again, "v901"));
		assertEquals(43, ((ProgressBar) row(again, "v901").findViewById(R.id.ivc_download_progress)).getProgress());

		// Resuming finishes v901, and both of its files must match the server's bytes exactly.
		row(again, "v901").performClick();
		assertTrue(AppHost.waitFor(() -> VideoBiz.getInstance(mApp).getVideoCached().size() == 2));
		File dir = FileUtil.getInstance(mApp).getVideoFilesDir(901);
		assertArrayEquals(segment("/v/901/0.ts"), Files.readAllBytes(new File(dir, "0.flv").toPath()));
		assertArrayEquals(segment("/v/901/1.ts"), Files.readAllBytes(new File(dir, "1.flv").toPath()));
	}

	@Test
	public void pauseAllStartAllAndDeleteSelectedRemovesTheTaskAndItsFiles() throws Exception {
		ServiceController<DownloadService> service = AppHost.bindDownloadService();
		ListView list = cachingList();
		View screen = list.getRootView();
		// The label of the toggle that pauses all tasks or starts all of them.
		TextView all = (TextView) screen.findViewById(R.id.fc_iv_stop_text);
		mHold = "/v/903/1.ts";
		service.get().insertDownload(video(903));
		assertTrue(AppHost.waitFor(() -> mHeld.get() == 1));
		service.get().insertDownload(video(904));
		assertEquals("全部暂停", all.getText().toString());

		// Tapping while tasks run pauses them all, and the label then offers to start them all.
		screen.findViewById(R.id.fc_ll_start_all).performClick();
		assertEquals("全部开始", all.getText().toString());
		// The held GET is let go only after pausing, so both tasks end paused.
		mGate.release();
		assertTrue(AppHost.waitFor(() -> state(list, "v903").equals("暂停中") && state(list, "v904").equals("暂停中")));
		AppHost.settle(300);

		File dir = FileUtil.getInstance(mApp).getVideoFilesDir(903);
		// Segment 0 of v903 was written before the pause. The delete below must remove it with its
		// directory.
		assertTrue(new File(dir, "0.flv").exists());
		// at_ll_right1 opens selection. The row tap selects v903, and delete drops its record, its
		// row and its directory.
		screen.findViewById(R.id.at_ll_right1).performClick();
		AppHost.settle(200);
		row(list, "v903").performClick();
		screen.findViewById(R.id.atn_tv_delete).performClick();
		AppHost.settle(200);
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(dir.exists());
		assertEquals(1, VideoBiz.getInstance(mApp).getVideoCaching().size());

		// Starting all resumes only v904, the task that is left, and it runs to the cached list.
		screen.findViewById(R.id.fc_ll_start_all).performClick();
		assertEquals("全部暂停", all.getText().toString());
		assertTrue(AppHost.waitFor(() -> VideoBiz.getInstance(mApp).getVideoCached().size() == 1));
		assertEquals(904, VideoBiz.getInstance(mApp).getVideoCached().get(0).getId());

		// the cached tab shows it; deleting it there removes its files too
		((ViewPager) screen.findViewById(R.id.atn_vp_content)).setCurrentItem(1);
		AppHost.settle(300);
		dir = FileUtil.getInstance(mApp).getVideoFilesDir(904);
		// Select all, then delete, empties the cached list and removes v904's directory.
		screen.findViewById(R.id.at_ll_right1).performClick();
		screen.findViewById(R.id.atn_tv_selectall).performClick();
		screen.findViewById(R.id.atn_tv_delete).performClick();
		assertTrue(VideoBiz.getInstance(mApp).getVideoCached().isEmpty());
		assertFalse(dir.exists());
	}

	@Test
	public void aSegmentBrokenOffLeavesTheVideoPausedAndResumingCompletesItByteForByte() throws Exception {
		// The second GET of segment 1 is cut, so the video stops paused and nothing reaches the
		// cached list.
		ListView list = breakOff(905, 2);
		assertTrue(VideoBiz.getInstance(mApp).getVideoCached().isEmpty());
		// The 300 bytes read before the cut count: (700 + 300) / 1600 is 62.5%, shown as 62.
		assertEquals(62, ((ProgressBar) row(list, "v905").findViewById(R.id.ivc_download_progress)).getProgress());

		row(list, "v905").performClick();
		assertTrue(AppHost.waitFor(() -> VideoBiz.getInstance(mApp).getVideoCached().size() == 1));
		File dir = FileUtil.getInstance(mApp).getVideoFilesDir(905);
		// Resuming must rewrite segment 1 whole, so its file matches all 900 bytes.
		assertArrayEquals(segment("/v/905/1.ts"), Files.readAllBytes(new File(dir, "1.flv").toPath()));
	}

	@Test
	public void aSegmentBrokenOffWhileSizingIsSizedAgainOnResume() throws Exception {
		// This time the first GET of segment 1 is cut.
		ListView list = breakOff(906, 1);
		row(list, "v906").performClick();
		assertTrue(AppHost.waitFor(() -> VideoBiz.getInstance(mApp).getVideoCached().size() == 1));
		// After resume, the total is the full 700 + 900 = 1600 bytes, so no size taken from the
		// broken GET survives.
		assertEquals(1600, VideoBiz.getInstance(mApp).getVideoCached().get(0).getTotal());
	}

	@Test
	public void aPlaylistThatCannotBeFetchedLeavesTheVideoPausedAndTheNextOneRuns() throws Exception {
		ServiceController<DownloadService> service = AppHost.bindDownloadService();
		ListView list = cachingList();
		Video lost = video(907);
		// Port 9 is the closed port AppHost.networkDown also uses, so this playlist cannot be
		// fetched.
		lost.setPlayUrl("http://127.0.0.1:9/v/907.m3u8");
		service.get().insertDownload(lost);
		service.get().insertDownload(video(908));
		// The failed video must not block the queue, and v908 is cached on its own.
		assertTrue(AppHost.waitFor(() -> VideoBiz.getInstance(mApp).getVideoCached().size() == 1));
		assertEquals(908, VideoBiz.getInstance(mApp).getVideoCached().get(0).getId());
		assertTrue(AppHost.waitFor(() -> state(list, "v907").equals("暂停中")));
	}

	@Test
	public void aSecondStartCommandAddsNoSavedDownloadTwice() throws Exception {
		ServiceController<DownloadService> service = AppHost.bindDownloadService();
		mHold = "/v/909/1.ts";
		service.get().insertDownload(video(909));
		// The held GET keeps v909 unfinished while the second start command arrives.
		assertTrue(AppHost.waitFor(() -> mHeld.get() == 1));
		// A second start command must not add the saved download to the list again.
		service.startCommand(0, 2);
		assertEquals(1, service.get().getDownloadList().size());
	}

	/** Downloads the video whose second segment's GET numbered cutAt breaks off; the video is paused. */
	private ListView breakOff(int id, int cutAt) {
		ServiceController<DownloadService> service = AppHost.bindDownloadService();
		ListView list = cachingList();
		// The cut falls on segment 1, after segment 0 has fully downloaded.
		mCut = "/v/" + id + "/1.ts";
		mCutAt = cutAt;
		service.get().insertDownload(video(id));
		assertTrue(AppHost.waitFor(() -> state(list, "v" + id).equals("暂停中")));
		return list;
	}

	private ListView cachingList() {
		// Builds MyCacheActivity and lets it settle so that its list has loaded before rows are
		// looked up.
		MyCacheActivity cache = Robolectric.buildActivity(MyCacheActivity.class).setup().get();
		AppHost.settle(200);
		return (ListView) cache.findViewById(R.id.fc_lv_raiders);
	}

	private Video video(int id) {
		Video video = new Video();
		video.setId(id);
		video.setTitle("v" + id);
		video.setImageUrl("http://app.strategy.example/img/video_1.png");
		video.setDuration("");
		// The playlist URL points at mSegments, so every segment this video fetches comes from
		// this test's server.
		video.setPlayUrl("http://127.0.0.1:" + mSegments.getAddress().getPort() + "/v/" + id + ".m3u8");
		return video;
	}

	/** 700 bytes for segment 0, 900 for segment 1, depending on the path. */
	private static byte[] segment(String path) {
		byte[] data = new byte[path.endsWith("/0.ts") ? 700 : 900];
		for (int i = 0; i < data.length; i++) {
			// Bytes derive from the path's hash, so each segment has its own content, and a mix-up
			// between segments fails the byte comparisons.
			data[i] = (byte) (path.hashCode() + i * 31);
		}
		return data;
	}

	private static View row(ListView list, String title) {
		// Looks only at rows currently laid out, and answers null when no title matches.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (title.contentEquals(((TextView) row.findViewById(R.id.ivc_tv_title)).getText())) {
				return row;
			}
		}
		return null;
	}

	private static String state(ListView list, String title) {
		View row = row(list, title);
		// Answers an empty string when the row is absent, so waitFor conditions stay false instead
		// of throwing.
		return row == null ? "" : ((TextView) row.findViewById(R.id.ivc_tv_download_text)).getText().toString();
	}

}

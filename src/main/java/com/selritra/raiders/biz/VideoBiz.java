/*
 * Singleton for videos. Listing, search and play-url requests go to VideoDal. Four local lists
 * share VideoDao and are told apart by the type each method writes into the Video before the DAO
 * call. No method here moves a video between lists; a caller removes it from one type and saves it
 * under another. deleteVideo on a cached video also removes its downloaded files.
 */
package com.selritra.raiders.biz;

import android.content.Context;

import com.selritra.raiders.biz.base.BaseBiz;
import com.selritra.raiders.db.VideoDao;
import com.selritra.raiders.entity.Video;
import com.selritra.raiders.exception.BizException;
import com.selritra.raiders.net.VideoDal;
import com.selritra.raiders.utility.FileUtil;

import java.util.ArrayList;

/**
 * 视频业务: 网络列表/播放地址, 本地历史(0)、收藏(1)、正在缓存(2)、已缓存(3)
 */
public class VideoBiz extends BaseBiz {
	private static final String TAG = "VideoBiz";

	/**
	 * Type codes written into Video.type and passed to findVideo to separate the local lists; they
	 * must match what VideoDao stores.
	 */
	private static final int TYPE_HISTORY = 0;
	private static final int TYPE_COLLECT = 1;
	private static final int TYPE_CACHING = 2;
	private static final int TYPE_CACHED = 3;

	private static VideoBiz sInstance;

	private VideoDal mVideoDal;
	private VideoDao mVideoDao;

	public static synchronized VideoBiz getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VideoBiz(context.getApplicationContext());
		}
		return sInstance;
	}

	private VideoBiz(Context context) {
		super(context);
		mVideoDal = new VideoDal(context);
		mVideoDao = new VideoDao(context);
	}

	public ArrayList<Video> getVideosByCategory(int page, String category) {
		// A failed request yields an empty list, the same as for raiders.
		ArrayList<Video> videolist = mVideoDal.getVideos(page, category, null);
		return videolist == null ? new ArrayList<Video>() : videolist;
	}

	public ArrayList<Video> searchVideos(int page, String text) {
		ArrayList<Video> videolist = mVideoDal.getVideos(page, null, text);
		return videolist == null ? new ArrayList<Video>() : videolist;
	}

	/**
	 * @return 各清晰度的播放地址, 以 ^ 分隔
	 */
	public String getVideoPlayUrl(Video video, int deviceTypeId, int typeId) {
		// Unlike the list calls, a missing play url is an error. VideoDal returns null on no
		// reply, a parse error or no url elements, and each case becomes BizException here.
		String playUrl = mVideoDal.getVideoPlayUrl(video, deviceTypeId, typeId);
		if (playUrl == null) {
			throw new BizException("获取播放地址失败");
		}
		return playUrl;
	}

	/**
	 * 记入观看历史: 每个视频一条, 再次观看时移到最前
	 */
	public boolean saveVideoInHistory(Video video) {
		video.setType(TYPE_HISTORY);
		// Delete then insert keeps one history entry per video and moves a re-watched video to a
		// fresh entry.
		mVideoDao.deleteVideo(video);
		return mVideoDao.insertVideo(video);
	}

	public ArrayList<Video> getHistoryVideos() {
		return mVideoDao.getVideoList(VideoDao.CONDITION_HISTORY);
	}

	public boolean isVideoInCollection(Video video) {
		return mVideoDao.findVideo(video, TYPE_COLLECT);
	}

	public boolean saveVideoInCollection(Video video) {
		video.setType(TYPE_COLLECT);
		return mVideoDao.insertVideo(video);
	}

	public boolean deleteVideoFromCollection(Video video) {
		video.setType(TYPE_COLLECT);
		return mVideoDao.deleteVideo(video);
	}

	public ArrayList<Video> getCollectedVideo() {
		return mVideoDao.getVideoList(VideoDao.CONDITION_COLLECT);
	}

	/**
	 * 加入正在缓存列表, 已在列表中则更新其记录
	 */
	public boolean saveVideoToCaching(Video video) {
		video.setType(TYPE_CACHING);
		// Checking first avoids a second caching entry; an existing one is updated in place
		// instead.
		if (mVideoDao.findVideo(video, TYPE_CACHING)) {
			return mVideoDao.updateVideo(video);
		}
		return mVideoDao.insertVideo(video);
	}

	public ArrayList<Video> getVideoCaching() {
		return mVideoDao.getVideoList(VideoDao.CONDITION_CACHEING);
	}

	public boolean deleteVideoFromCaching(Video video) {
		video.setType(TYPE_CACHING);
		return mVideoDao.deleteVideo(video);
	}

	public boolean saveVideoToCached(Video video) {
		video.setType(TYPE_CACHED);
		// No existence check is made here, unlike the caching path.
		return mVideoDao.insertVideo(video);
	}

	public ArrayList<Video> getVideoCached() {
		return mVideoDao.getVideoList(VideoDao.CONDITION_CACHED);
	}

	/**
	 * 按视频自身的类型更新
	 */
	public boolean updateVideo(Video video) {
		return mVideoDao.updateVideo(video);
	}

	/**
	 * 按视频自身的类型删除
	 */
	public boolean deleteVideo(Video video) {
		// Only cached videos have a files directory keyed by id. It is removed before the database
		// row, and the row delete runs regardless.
		if (video.getType() == TYPE_CACHED) {
			FileUtil futil = FileUtil.getInstance(mContext);
			futil.deleteDirectory(futil.getVideoFilesDir(video.getId()));
		}
		return mVideoDao.deleteVideo(video);
	}
}

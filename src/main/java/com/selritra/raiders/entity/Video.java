/*
 * Serializable video record for listings, playback, sharing and the local history, collection and
 * cache lists. Besides display fields it carries download progress (total, segment count, segment
 * bytes, overall complete, state) and the segment urls. The database stores those urls as one
 * string: getUrllistString appends a newline after each url, and setUrllist(String) splits them
 * back. As a Shareable it maps image to imageUrl, description to title and web page to playUrl.
 */
package com.selritra.raiders.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Video implements Serializable, Shareable {
	/** 分片地址的结束符, 不会出现在 URL 中 */
	private static final String URL_END = "\n";

	private int id;
	private String title;
	private String imageUrl;
	/** 本地视频表要求非空, 列表不给时长 */
	private String duration = "";
	private int clickCount;
	private int type;
	private String localPath;
	private long total;
	private int flv_count;
	private long flv_complete;
	private long complete;
	private String playUrl;
	/**
	 * Starts as an empty list rather than null, so getUrllistString can iterate without a null
	 * check.
	 */
	private ArrayList<String> urllist = new ArrayList<String>();
	private int isFirst;
	/** 缓存状态: 0 暂停, 1 等待, 2 和 3 缓存中 */
	private int state;
	private boolean download;
	private boolean checked;
	private boolean playing;

	@Override
	public String getShareImage() {
		return imageUrl;
	}

	@Override
	public String getDesc() {
		return title;
	}

	@Override
	public String getWebPage() {
		return playUrl;
	}

	public ArrayList<String> getUrllist() {
		return urllist;
	}

	public void setUrllist(ArrayList<String> urllist) {
		this.urllist = urllist;
	}

	/**
	 * 按数据库中保存的形式(每个地址后跟一个换行)还原分片地址
	 */
	public void setUrllist(String urls) {
		// A new list is created on every call, replacing any earlier list, even for null or empty
		// input.
		urllist = new ArrayList<String>();
		if (urls == null || urls.length() == 0) {
			return;
		}
		// A limit of -1 keeps trailing empty strings: "a\nb\n" splits into "a", "b" and "", and
		// dropping the last part undoes the terminator. Text after the final newline is discarded,
		// and "\n" alone yields one empty url.
		String[] parts = urls.split(URL_END, -1);
		for (int i = 0; i < parts.length - 1; i++) {
			urllist.add(parts[i]);
		}
	}

	public String getUrllistString() {
		// An empty list gives "", which setUrllist(String) turns back into an empty list, so the
		// pair round-trips for urls that contain no newline.
		StringBuilder sb = new StringBuilder();
		for (String url : urllist) {
			sb.append(url).append(URL_END);
		}
		return sb.toString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public int getClickCount() {
		return clickCount;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public int getFlv_count() {
		return flv_count;
	}

	public void setFlv_count(int flv_count) {
		this.flv_count = flv_count;
	}

	public long getFlv_complete() {
		return flv_complete;
	}

	public void setFlv_complete(long flv_complete) {
		this.flv_complete = flv_complete;
	}

	public long getComplete() {
		return complete;
	}

	public void setComplete(long complete) {
		this.complete = complete;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public int getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(int isFirst) {
		this.isFirst = isFirst;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}

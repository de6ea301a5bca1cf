/*
 * Serializable raider record used for lists, detail, history and collection. As a Shareable it
 * maps the share image to imageUrl, the description to title and the web page to fromUrl. type
 * records which local list the raider belongs to and is set by RaiderBiz. mContent holds parsed
 * body items and is null until set.
 */
package com.selritra.raiders.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Raider implements Serializable, Shareable {
	private int id;
	private String title;
	private String imageUrl;
	private String date;
	private int dingCount;
	private int clickCount;
	private int showCount;
	private String from;
	private String fromUrl;
	private int type;
	private boolean checked;
	private ArrayList<RaiderContentItem> mContent;

	/**
	 * 列表中显示的短日期: "yyyy-MM-dd HH:mm:ss" -> "MM-dd", 无法解析时原样返回
	 */
	public static String dateToListDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			// parse reads a leading prefix, so text after the seconds field is ignored. For
			// example, a full timestamp keeps only its month and day, joined by '-'. Input that
			// does not match throws ParseException, and the original string is returned.
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
			return new SimpleDateFormat("MM-dd", Locale.US).format(d);
		} catch (ParseException e) {
			return date;
		}
	}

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
		return fromUrl;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getDingCount() {
		return dingCount;
	}

	public void setDingCount(int dingCount) {
		this.dingCount = dingCount;
	}

	public int getClickCount() {
		return clickCount;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public int getShowCount() {
		return showCount;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromUrl() {
		return fromUrl;
	}

	public void setFromUrl(String fromUrl) {
		this.fromUrl = fromUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public ArrayList<RaiderContentItem> getmContent() {
		return mContent;
	}

	public void setmContent(ArrayList<RaiderContentItem> mContent) {
		this.mContent = mContent;
	}

	@Override
	public String toString() {
		// Prints only id, title, date and type, for logging.
		return "Raider [id=" + id + ", title=" + title + ", date=" + date
				+ ", type=" + type + "]";
	}
}

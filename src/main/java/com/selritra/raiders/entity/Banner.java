/*
 * Plain data holder for one banner slot from the banner service: its title, image, link, type id
 * and the mode that decides how a tap is routed. It carries no logic.
 */
package com.selritra.raiders.entity;

public class Banner {
	private int id;
	private String title;
	private int typeid;
	/** 1 外链, 2 站内(typeid 7 攻略, 9 礼包) */
	private int mode;
	private String image;
	private String link;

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

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}

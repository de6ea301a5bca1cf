/*
 * Serializable account record. UserBiz stores it whole as JSON in preferences and rebuilds it from
 * there. When no one is logged in, UserBiz builds an anonymous instance with empty uid, sid and
 * image url. The class itself only holds fields.
 */
package com.selritra.raiders.entity;

import java.io.Serializable;

public class User implements Serializable {
	private String id;
	private String uid;
	private String sid;
	private String nickName;
	private String phone;
	private String password;
	private String vCode;
	private String imageUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getvCode() {
		return vCode;
	}

	public void setvCode(String vCode) {
		this.vCode = vCode;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}

/*
 * Holds one post's author name, head image, title, body and attached image strings, and converts
 * them to and from a fastjson JSON string. toJsonString writes the keys userName, userHeadImage,
 * postTitle, postContent and attachImage, and parseJson reads those same keys, so the two must
 * keep matching names.
 */
package com.selritra.raiders.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class MetaData implements Serializable {
	// User
	private String userName;
	private String userHeadImage;

	// Content
	private String postTitle;
	private String postContent;

	// Attached image
	private ArrayList<String> mAttachImage = new ArrayList<String>();

	/**
	 * Builds a new JSONObject on each call; the image list is copied entry by entry into a
	 * JSONArray, keeping its order.
	 */
	public String toJsonString() {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("userName", this.userName);
		jsonObj.put("userHeadImage", this.userHeadImage);
		jsonObj.put("postTitle", this.postTitle);
		jsonObj.put("postContent", this.postContent);
		JSONArray arrayImgs = new JSONArray();
		for (int i = 0; i < this.mAttachImage.size(); i++) {
			arrayImgs.add(this.mAttachImage.get(i));
		}
		jsonObj.put("attachImage", arrayImgs);
		return jsonObj.toJSONString();
	}

	public void parseJson(String jsonString) {
		JSONObject jsonObj = JSONObject.parseObject(jsonString);
		this.userName = jsonObj.getString("userName");
		this.userHeadImage = jsonObj.getString("userHeadImage");
		this.postTitle = jsonObj.getString("postTitle");
		this.postContent = jsonObj.getString("postContent");
		JSONArray arrayImgs = jsonObj.getJSONArray("attachImage");
		// Images are appended to the current list rather than replacing it, so parsing twice into
		// one object doubles them; if attachImage is absent, getJSONArray gives null and this loop
		// throws NullPointerException.
		for (int i = 0; i < arrayImgs.size(); i++) {
			this.mAttachImage.add(arrayImgs.getString(i));
		}
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserHeadImage() {
		return userHeadImage;
	}

	public void setUserHeadImage(String userHeadImage) {
		this.userHeadImage = userHeadImage;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	/**
	 * Returns the live list, so callers' changes alter this object; the setter likewise stores the
	 * given list without copying.
	 */
	public ArrayList<String> getmAttachImage() {
		return mAttachImage;
	}

	public void setmAttachImage(ArrayList<String> mAttachImage) {
		this.mAttachImage = mAttachImage;
	}

	@Override
	public String toString() {
		return "MetaData [userName=" + userName + ", userHeadImage="
				+ userHeadImage + ", postTitle=" + postTitle
				+ ", postContent=" + postContent + ", mAttachImage="
				+ mAttachImage + "]";
	}

}

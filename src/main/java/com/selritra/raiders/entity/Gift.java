/*
 * Serializable gift record. parseMyGift builds a list from the "my gifts" JSON reply and fills
 * only id, name, icon and description, so totalCount, leftCount and state stay null for those
 * entries. The checked flag is not set by parsing and starts false.
 */
package com.selritra.raiders.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class Gift implements Serializable {
	private String id;
	private String name;
	private String icon;
	private String description;
	private String totalCount;
	private String leftCount;
	private String state;
	private boolean checked;

	/**
	 * 解析"我的礼包"应答中的 data.list; 已领的礼包不带库存和状态, 列表中显示为"查看礼包"
	 */
	public static ArrayList<Gift> parseMyGift(JSONObject jsonObject) {
		// Both data and data.list must be present in the reply; nothing here handles their
		// absence.
		JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
		ArrayList<Gift> giftlist = new ArrayList<Gift>();
		// Entries keep the order of the JSON array.
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject objGift = jsonArray.getJSONObject(i);
			Gift gift = new Gift();
			gift.setId(objGift.getString("id"));
			gift.setName(objGift.getString("name"));
			gift.setIcon(objGift.getString("icon"));
			gift.setDescription(objGift.getString("description"));
			giftlist.add(gift);
		}
		return giftlist;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getLeftCount() {
		return leftCount;
	}

	public void setLeftCount(String leftCount) {
		this.leftCount = leftCount;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

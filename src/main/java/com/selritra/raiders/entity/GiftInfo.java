/*
 * Holds one gift record as strings copied from a JSON object and turns its description and usage
 * text into styled, numbered lists for display. parseJsonObject fills the fields, and the getters,
 * setters and formatting methods read them. Because the class is Serializable, a record can be
 * serialized whole.
 */
package com.selritra.raiders.entity;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import yingxiongtuan.hbook.us.R;

public class GiftInfo implements Serializable{
	String id;
	String name;
	String desc;
	String totalCount;
	String leftCount;
	String icon;
	String beginTime;
	String endTime;
	String useMethod;
	String taoState;
	String state;
	String codeName;
	/**
	 * Every field is overwritten on each call; with fastjson a missing key gives null, and numeric
	 * values are kept in their string form.
	 */
	public void parseJsonObject(JSONObject json){
		id = json.getString("id");
		name = json.getString("name");
		desc = json.getString("description");
		totalCount = json.getString("total_count");
		leftCount = json.getString("left_count");
		icon = json.getString("icon");
		beginTime = json.getString("begin_time");
		endTime = json.getString("end_time");
		useMethod = json.getString("use_method");
		taoState = json.getString("tao_state");
		state = json.getString("state");
		codeName = json.getString("code_name");
	}
	/**
	 * Returns the text before the first space; for example, "A B" gives "A", and a value with no
	 * space is returned whole.
	 */
	public String getEndDate(){
		if(endTime!=null){
			String[] dateAndTime = endTime.split(" ");
			return dateAndTime[0];
		}
		return null;
	}
	/**
	 * Builds HTML with a grey heading from gift_detail_desc, then each CRLF-separated line of desc
	 * as a numbered item, then a second heading with the use-method lines numbered again from 1.
	 * For desc "x\r\ny" the items read "1、x" and "2、y". Returns null when desc is null.
	 */
	public Spanned getFormatDesc(Context c){
		if(desc != null){
			String htmlStr = "";
			String[] arrDesc = desc.split("\r\n");
			htmlStr += "<h4><font color=\"#7e7e7e\">" + c.getResources().getString(R.string.gift_detail_desc)+"</font></h4>";
			 
			for(int i = 0; i < arrDesc.length; i++){
				htmlStr += "<font color=\"#7e7e7e\">" + (i + 1) +"、"+  arrDesc[i] + "</font><br>";
			}
			htmlStr += "<h4><font color=\"#7e7e7e\">" + c.getResources().getString(R.string.gift_detail_use_method)+"</font></h4>";
			// When the use method is null, its heading still appears but no items follow it.
			String[] arrUseMethod = useMethod == null ? new String[0] : useMethod.split("\r\n");
			for(int i = 0; i < arrUseMethod.length; i++){
				htmlStr += "<font color=\"#7e7e7e\">" + (i + 1) +"、"+  arrUseMethod[i] + "</font><br>";
			} 
			return Html.fromHtml(htmlStr);
		}
		return null;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getUseMethod() {
		return useMethod;
	}

	public void setUseMethod(String useMethod) {
		this.useMethod = useMethod;
	}

	public String getTaoState() {
		return taoState;
	}

	public void setTaoState(String taoState) {
		this.taoState = taoState;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	public String getCodeName() {
		return codeName;
	}
	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}
	

}

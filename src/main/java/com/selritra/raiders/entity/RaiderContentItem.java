/*
 * Serializable holder for one body segment of a raider: its kind code, a source reference and its
 * text content.
 */
package com.selritra.raiders.entity;

import java.io.Serializable;

/**
 * 攻略正文中的一段: classe 为 t(文字), p(图片) 或 v(视频)
 */
public class RaiderContentItem implements Serializable {
	private String classe;
	private String src;
	private String content;

	public String getClasse() {
		return classe;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

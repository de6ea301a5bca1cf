/*
 * Serializable data holder for one category: its name, image url, index and a checked flag. Being
 * Serializable lets it be put into an Intent or Bundle extra.
 */
package com.selritra.raiders.entity;

import java.io.Serializable;

public class Category implements Serializable {
	private String category;
	private String imageUrl;
	private int index;
	private boolean checked;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

/*
 * A serializable news item; ListAdapter puts it into an intent Bundle so NewsShowActivity receives
 * it whole. Every field is a plain string with a getter and setter, except processtime, which has
 * only a getter.
 */
package com.e23.jnyessw.bean;

import java.io.Serializable;

/**
 * 新闻条目，字段名与服务器返回的一致
 */
public class News implements Serializable {
	private String id;
	private String catid;
	private String title;
	private String thumb;
	private String description;
	private String processtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProcesstime() {
		return processtime;
	}
}

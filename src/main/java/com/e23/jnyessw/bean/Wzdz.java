/*
 * A serializable Q&A item exposing its seven string fields through getters only. Because it
 * implements Serializable, an instance can travel whole in intent extras.
 */
package com.e23.jnyessw.bean;

import java.io.Serializable;

/**
 * 问政答政条目，字段名与服务器返回的一致
 */
public class Wzdz implements Serializable {
	private String id;
	private String catid;
	private String title;
	private String thumb;
	private String description;
	private String content;
	private String processtime;

	public String getId() {
		return id;
	}

	public String getCatid() {
		return catid;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public String getProcesstime() {
		return processtime;
	}
}

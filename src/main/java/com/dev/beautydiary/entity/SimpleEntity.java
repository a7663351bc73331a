/*
 * Serializable pairing of an id and a text, filled from the JSON id and name or through the
 * setters; type and sortLetters are never read from JSON and only come from the setters.
 */
package com.dev.beautydiary.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一个 id 和一段文字：城市、标签、分类、搜索提示。
 * type 用于搜索："3" 按关键字搜索，"4" 按分类 id 搜索。sortLetters 是城市列表的排序字母。
 */
public class SimpleEntity implements Serializable {

	private static final long serialVersionUID = -7166406657683524120L;

	/**
	 * id, desc and type start empty, so their getters return non-null until a setter stores null;
	 * sortLetters starts null.
	 */
	private String id = "";
	private String desc = "";
	private String type = "";
	private String sortLetters;

	public SimpleEntity() {
	}

	/**
	 * 读取 id、name。
	 */
	public SimpleEntity(JSONObject json) {
		id = json.optString("id");
		desc = json.optString("name");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}

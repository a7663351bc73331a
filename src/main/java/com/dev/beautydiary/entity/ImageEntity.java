/*
 * Serializable picture model that covers three sources: a local file path, a server picture from
 * JSON, or an album folder with a picture count. Only the JSON constructor fills smallPath,
 * schema, categoryId and level. Local pictures and album folders fill imgPath, name and count
 * through the setters instead. Tags on a server picture come from the JSON tags array and are
 * turned into TagEntity objects.
 */
package com.dev.beautydiary.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一张图片：本地图片（imgPath）、服务器图片（smallPath 为 pid）或相册目录（name、count）。
 * 轮播图和专题图还带有 name（显示的文字）、schema、categoryId 和 level。
 */
public class ImageEntity implements Serializable {

	private static final long serialVersionUID = -1302474180286652935L;

	private String imgPath;
	private String smallPath;
	/**
	 * Starts as an empty list, so callers can add tags without a null check unless setTagList is
	 * passed null.
	 */
	private List<TagEntity> tagList = new ArrayList<TagEntity>();
	private String name;
	private int count;
	private String schema;
	private String categoryId;
	private int level;

	public ImageEntity() {
	}

	/**
	 * 读取 pid、tags、name、schema、category_id、level。
	 */
	public ImageEntity(JSONObject json) {
		smallPath = json.optString("pid");
		name = json.optString("name");
		schema = json.optString("schema");
		categoryId = json.optString("category_id");
		// optInt gives 0 when level is missing.
		level = json.optInt("level");
		JSONArray tagArray = json.optJSONArray("tags");
		if (tagArray != null) {
			for (int i = 0; i < tagArray.length(); i++) {
				// Entries in tags that are not objects are skipped instead of failing the whole
				// picture.
				JSONObject tagObj = tagArray.optJSONObject(i);
				if (tagObj != null) {
					tagList.add(new TagEntity(tagObj));
				}
			}
		}
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getSmallPath() {
		return smallPath;
	}

	public List<TagEntity> getTagList() {
		return tagList;
	}

	public void setTagList(List<TagEntity> tagList) {
		this.tagList = tagList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 轮播图、专题图显示的文字，即 name */
	public String getImgName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getSchema() {
		return schema;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public int getLevel() {
		return level;
	}
}

/*
 * Serializable tag placed on a picture: its text, position, text direction and chosen category
 * path. It is read from and written to JSON with matching keys, so a tag can round-trip through
 * the server. level, parent2Desc and ownerId are left out of that JSON and live only in memory.
 */
package com.dev.beautydiary.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上的一个标签。x、y 是标签在方形图片上的位置（图片宽度的百分比），direction 0 文字在右、1 文字在左。
 * parent1/parent2 是所选的一级、二级分类。
 */
public class TagEntity implements Serializable {

	private static final long serialVersionUID = -2934452262405101763L;

	/** 选择标签（或医院）时所在的层级 */
	private int level;
	private String parent1 = "";
	private String parent1Desc = "";
	private String parent2 = "";
	private String parent2Desc = "";
	private String desc = "";
	/** 用户自己输入的标签 */
	private boolean self;
	/**
	 * There is no setter, so ownerId stays empty for every object of this class.
	 */
	private String ownerId = "";
	private float x;
	private float y;
	private int direction;

	public TagEntity() {
	}

	/**
	 * 与 obj2Json 使用相同的键。
	 */
	public TagEntity(JSONObject json) {
		desc = json.optString("name");
		// A missing x or y defaults to 50, which on the percentage scale places the tag at the
		// middle of the picture.
		x = (float) json.optDouble("x", 50);
		y = (float) json.optDouble("y", 50);
		direction = json.optInt("direction");
		parent1 = json.optString("parent1");
		parent1Desc = json.optString("parent1_name");
		parent2 = json.optString("parent2");
		self = json.optBoolean("self");
	}

	/**
	 * Builds a new object on each call. The floats widen to doubles; a NaN or infinite x or y
	 * makes org.json throw, and the catch then returns only the keys added before that point.
	 */
	public JSONObject obj2Json() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", desc);
			json.put("x", x);
			json.put("y", y);
			json.put("direction", direction);
			json.put("parent1", parent1);
			json.put("parent1_name", parent1Desc);
			json.put("parent2", parent2);
			json.put("self", self);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getParent1() {
		return parent1;
	}

	public void setParent1(String parent1) {
		this.parent1 = parent1;
	}

	public String getParent1Desc() {
		return parent1Desc;
	}

	public void setParent1Desc(String parent1Desc) {
		this.parent1Desc = parent1Desc;
	}

	public String getParent2() {
		return parent2;
	}

	public void setParent2(String parent2) {
		this.parent2 = parent2;
	}

	public void setParent2Desc(String parent2Desc) {
		this.parent2Desc = parent2Desc;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
}

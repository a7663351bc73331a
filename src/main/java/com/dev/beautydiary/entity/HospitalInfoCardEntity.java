/*
 * Card model for the hospital header, built only from a JSON object and read-only afterwards; the
 * constructor fixes the card type to 12 before it reads any field.
 */
package com.dev.beautydiary.entity;

import org.json.JSONObject;

/**
 * 医院主页顶部的医院信息卡片（卡片类型 12）。score 是 0-10 的评分字符串。
 */
public class HospitalInfoCardEntity extends BaseCardEntity {

	private static final long serialVersionUID = -7712013368513530342L;

	private String iconUrl;
	private String name;
	private String score;
	private String phone;
	private String address;

	/**
	 * 读取 name、avatar（图标 pid）、score、phone、address。
	 */
	public HospitalInfoCardEntity(JSONObject json) {
		// The card type is set once here and never changed, since the class has no setters.
		setCardType(12);
		// Every field is a string taken straight from the JSON, and score is kept unparsed.
		iconUrl = json.optString("avatar");
		name = json.optString("name");
		score = json.optString("score");
		phone = json.optString("phone");
		address = json.optString("address");
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public String getScore() {
		return score;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}
}

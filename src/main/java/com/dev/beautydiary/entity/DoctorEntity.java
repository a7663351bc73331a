/*
 * Doctor record built either from id and name, as for a pending diary card, or from a JSON object.
 */
package com.dev.beautydiary.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 医生：随所属的 HospitalEntity 在 intent 中传递，所以是 Serializable。
 */
public class DoctorEntity implements Serializable {

	private static final long serialVersionUID = 5103916592204518302L;

	private String id = "";
	private String name = "";
	/**
	 * Stays empty when only id and name are given.
	 */
	private String iconUrl = "";

	public DoctorEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * 读取 id、name、avatar（头像 pid）。
	 */
	public DoctorEntity(JSONObject json) {
		// Missing keys give empty strings, so no field is null after this constructor.
		id = json.optString("id");
		name = json.optString("name");
		iconUrl = json.optString("avatar");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}

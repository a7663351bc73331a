/*
 * Holds one hospital as a TagEntity, so it can sit on a picture like any other tag, optionally
 * with one chosen doctor. It is filled either from a server JSON object or field by field through
 * the setters. cityName is never read from JSON and only ever comes from setCityName.
 */
package com.dev.beautydiary.entity;

import org.json.JSONObject;

/**
 * 医院（以及选中的医生），在图片上作为医院标签显示，所以是一种 TagEntity。
 * level 是选择医院时的步骤：0 选城市，1 选医院，2 选医生。
 */
public class HospitalEntity extends TagEntity {

	private static final long serialVersionUID = 4520876337066429158L;

	/**
	 * Every string field starts empty, so the getters return non-null text until a setter is given
	 * null.
	 */
	private String id = "";
	private String name = "";
	private String address = "";
	private String iconUrl = "";
	/**
	 * Stays null when the JSON has no doctor object and none has been set.
	 */
	private DoctorEntity doctorEntity;
	private String cityId = "";
	private String cityName = "";

	public HospitalEntity() {
	}

	/**
	 * 读取 id、name、address、avatar（图标 pid）、area_id（所在城市）和可选的 doctor 对象。
	 */
	public HospitalEntity(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		address = json.optString("address");
		iconUrl = json.optString("avatar");
		cityId = json.optString("area_id");
		JSONObject doctorObj = json.optJSONObject("doctor");
		if (doctorObj != null) {
			doctorEntity = new DoctorEntity(doctorObj);
		}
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public DoctorEntity getDoctorEntity() {
		return doctorEntity;
	}

	public void setDoctorEntity(DoctorEntity doctorEntity) {
		this.doctorEntity = doctorEntity;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}

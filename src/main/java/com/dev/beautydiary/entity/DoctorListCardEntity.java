/*
 * Doctor list card parsed from a JSON array of doctor objects, with the fixed title 医生.
 */
package com.dev.beautydiary.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医院主页中的医生列表卡片（卡片类型 13）。
 */
public class DoctorListCardEntity extends BaseCardEntity {

	private static final long serialVersionUID = -2215389612075432017L;

	private String title = "";
	private List<DoctorEntity> doctorList;

	/**
	 * Built this way, the list stays null and the title empty; only the array constructor fills
	 * them.
	 */
	public DoctorListCardEntity() {
		setCardType(13);
	}

	/**
	 * 数组中每个对象是一位医生，不是对象的项被跳过。
	 */
	public DoctorListCardEntity(JSONArray doctorArray) {
		this();
		title = "医生";
		doctorList = new ArrayList<DoctorEntity>();
		// doctorArray must not be null, because its length is read without a check.
		for (int i = 0; i < doctorArray.length(); i++) {
			JSONObject doctorObj = doctorArray.optJSONObject(i);
			if (doctorObj != null) {
				doctorList.add(new DoctorEntity(doctorObj));
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public List<DoctorEntity> getDoctorList() {
		return doctorList;
	}
}

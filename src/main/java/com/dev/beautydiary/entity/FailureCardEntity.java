/*
 * Record of one diary post: its text, images, hospital and doctor ids and names, score,
 * certificate, share targets and owner uid, plus the server results after success. BeautyDiaryDB
 * stores the whole object serialized, next to separate state and uid columns. When reading a row
 * it sets id and state back from the columns. FeedCardEntity builds a pending feed card from this
 * record.
 */
package com.dev.beautydiary.entity;

import java.util.List;

/**
 * 一篇正在发布或发布失败的日记（卡片类型 4），保存在本地数据库中，随发布服务的 intent 和广播传递。
 * status 是日记正文，state 是发布状态（ReleaseJob.STATE_*）。
 */
public class FailureCardEntity extends BaseCardEntity {

	private static final long serialVersionUID = -6650725013624869853L;

	/** 数据库行 id，由 BeautyDiaryDB.addFailureEntity 第一次保存时写回 */
	private long id;
	/**
	 * State is also kept in its own column so queries can filter on it; when a row is loaded, the
	 * column value overwrites the serialized one.
	 */
	private int state;
	/**
	 * FeedCardEntity uses this same list object as its image list while it shows the pending card.
	 */
	private List<ImageEntity> list;
	private String status;
	private String areaId;
	private String hospitalId;
	private String doctorId;
	private String hospitalName;
	/**
	 * A pending card gets a hospital only when hospitalName is non-null, and a doctor only when
	 * doctorName is non-null as well.
	 */
	private String doctorName;
	private String score;
	/** 凭证照片：本地路径，上传后换成 pid */
	private String certificate;
	private String time;
	/** 1 微博，2 微信朋友圈，3 两者 */
	private int shareType;
	/**
	 * Also written to the table's uid column.
	 */
	private String uid;
	/** 发布成功后服务器返回的日记 id */
	private String netId;
	/** 发布成功后的图片 JSON：[{"pid":…,"tags":[…]}] */
	private String imgNetJson;

	/**
	 * Deserialized copies keep their stored card type instead of going through this constructor.
	 */
	public FailureCardEntity() {
		setCardType(4);
	}

	public long getId() {
		return id;
	}

	/**
	 * Zero means the record is not saved yet: addFailureEntity then inserts it and writes the new
	 * id back. A positive id makes it update that row.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<ImageEntity> getList() {
		return list;
	}

	public void setList(List<ImageEntity> list) {
		this.list = list;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNetId() {
		return netId;
	}

	public void setNetId(String netId) {
		this.netId = netId;
	}

	public String getImgNetJson() {
		return imgNetJson;
	}

	public void setImgNetJson(String imgNetJson) {
		this.imgNetJson = imgNetJson;
	}
}

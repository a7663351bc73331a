/*
 * One cache row held as plain fields; BeautyDiaryDB copies it to and from the type, read, uid and
 * json_str columns.
 */
package com.dev.beautydiary.entity;

/**
 * 本地缓存表的一行：type 1 为首页第一页的 JSON，type 4 为推送消息（read 为 1 表示未读）。
 */
public class DBEntity {

	private int type;
	private String jsonStr;
	/**
	 * Stored as an integer column; 0 unless it is set.
	 */
	private int read;
	private String uid;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}

/*
 * Plain mutable holder for what to share: a type code chooses the kind, and id, img, desc and
 * userName carry the data; every field keeps its Java default (0 or null) until it is set.
 */
package com.dev.beautydiary.entity;

/**
 * 分享的内容。type：0 日记，1 用户，2 医院，3 手机登录后分享，4 刚发布的日记。img 是图片 pid 或头像。
 */
public class ShareEntity {

	private int type;
	private String id;
	private String img;
	private String desc;
	private String userName;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

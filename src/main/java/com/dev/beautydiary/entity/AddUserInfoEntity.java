/*
 * Plain value holder, filled field by field from a parsed response; duplicate stays false unless
 * it is set.
 */
package com.dev.beautydiary.entity;

/**
 * 修改资料接口的返回：建议昵称、头像和昵称是否重复。
 */
public class AddUserInfoEntity {

	private String name;
	private String portrait;
	private boolean duplicate;

	public void setName(String name) {
		this.name = name;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public boolean isDuplicate() {
		return duplicate;
	}

	public void setDuplicate(boolean duplicate) {
		this.duplicate = duplicate;
	}
}

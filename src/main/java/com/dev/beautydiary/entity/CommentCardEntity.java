/*
 * Comment card parsed from a comment JSON object: text, creation time and author.
 */
package com.dev.beautydiary.entity;

import org.json.JSONObject;

/**
 * 日记详情页中的一条评论（卡片类型 3）。
 */
public class CommentCardEntity extends BaseCardEntity {

	private static final long serialVersionUID = -1544227319850187035L;

	private String time;
	private String desc;
	private UserEntity author;

	/**
	 * Cards built this way have type 3, and their fields stay null until the setters are called.
	 */
	public CommentCardEntity() {
		setCardType(3);
	}

	/**
	 * 读取 user、text、created_at；没有 user 时作者为空用户，不为 null。
	 */
	public CommentCardEntity(JSONObject json) {
		// The no-argument constructor runs first, so the card type is set even when json is null.
		this();
		author = new UserEntity();
		if (json != null) {
			// optString gives an empty string for a missing key, so desc and time are never null
			// once json is given.
			desc = json.optString("text");
			time = json.optString("created_at");
			JSONObject userObj = json.optJSONObject("user");
			if (userObj != null) {
				author = new UserEntity(userObj);
			}
		}
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public UserEntity getAuthor() {
		return author;
	}

	public void setAuthor(UserEntity author) {
		this.author = author;
	}
}

/*
 * Message card built from one JSON object, with the card type passed in by the caller rather than
 * fixed. All values are read once in the constructor and exposed only through getters.
 */
package com.dev.beautydiary.entity;

import org.json.JSONObject;

/**
 * 一条消息（卡片类型 5），来自消息列表或推送。type：1 喜欢，2 评论，3 新粉丝，0/4 文字消息。
 */
public class MsgCardEntity extends BaseCardEntity {

	private static final long serialVersionUID = -5394360125917305877L;

	private int type;
	private UserEntity sender;
	private String desc;
	private String time;
	/** 相关日记第一张图片的 pid */
	private String pid;
	/** 相关日记的 id */
	private String feedId;
	/** 接收者的 uid */
	private String uid;

	/**
	 * 读取 type、sender、text、created_at、pid、status_id、uid。json 可以为 null；发送者总不为 null。
	 */
	public MsgCardEntity(int cardType, JSONObject json) {
		setCardType(cardType);
		// Assigned before the null check, so the early return still leaves a usable sender.
		sender = new UserEntity();
		if (json == null) {
			// With no JSON, type stays 0 and every string field stays null.
			return;
		}
		type = json.optInt("type");
		JSONObject senderObj = json.optJSONObject("sender");
		if (senderObj != null) {
			sender = new UserEntity(senderObj);
		}
		desc = json.optString("text");
		time = json.optString("created_at");
		pid = json.optString("pid");
		feedId = json.optString("status_id");
		uid = json.optString("uid");
	}

	public int getType() {
		return type;
	}

	public UserEntity getSender() {
		return sender;
	}

	public String getDesc() {
		return desc;
	}

	public String getTime() {
		return time;
	}

	public String getPid() {
		return pid;
	}

	public String getFeedId() {
		return feedId;
	}

	public String getUid() {
		return uid;
	}
}

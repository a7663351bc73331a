/*
 * Card model for a single line of text with an id, a prefix and a recommend flag; the constructor
 * fixes the card type to 8, and everything else comes through the setters.
 */
package com.dev.beautydiary.entity;

/**
 * 只有一行文字的卡片（卡片类型 8）：搜索框下“搜索：xxx”一行（recommend），或标签建议。
 */
public class SingleItemCardEntity extends BaseCardEntity {

	private static final long serialVersionUID = -3017733290532465410L;

	/**
	 * The string fields start empty, so a view can join inputDesc and desc directly until a setter
	 * stores null.
	 */
	private String id = "";
	private String desc = "";
	/** 显示在 desc 前面的文字，如“搜索：” */
	private String inputDesc = "";
	private boolean recommend;

	public SingleItemCardEntity() {
		setCardType(8);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getInputDesc() {
		return inputDesc;
	}

	public void setInputDesc(String inputDesc) {
		this.inputDesc = inputDesc;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}
}

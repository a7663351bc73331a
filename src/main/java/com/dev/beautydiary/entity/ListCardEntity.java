/*
 * Card model for a titled list of SimpleEntity rows, fixed to card type 7 by its constructor.
 */
package com.dev.beautydiary.entity;

import java.util.List;

/**
 * 一组文字逐行显示的卡片（卡片类型 7）：城市列表中的一个字母分组、搜索提示。
 */
public class ListCardEntity extends BaseCardEntity {

	private static final long serialVersionUID = 2417394779451606214L;

	private String title;
	private List<SimpleEntity> list;
	/**
	 * There is no setter, so more stays false for every card built by this class.
	 */
	private boolean more;

	public ListCardEntity() {
		setCardType(7);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<SimpleEntity> getList() {
		return list;
	}

	public void setList(List<SimpleEntity> list) {
		this.list = list;
	}

	public boolean isMore() {
		return more;
	}
}

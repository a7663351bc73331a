/*
 * Plain card model for a titled grid of SimpleEntity items, with two flags that a view can use to
 * collapse or expand the grid; the constructor only fixes the card type to 6.
 */
package com.dev.beautydiary.entity;

import java.util.List;

/**
 * 一组标签以表格显示的卡片（卡片类型 6）：热门搜索、分类、热门城市。
 */
public class HotCardEntity extends BaseCardEntity {

	private static final long serialVersionUID = -4869185790735128839L;

	private String title;
	/**
	 * Null until setList is called; the setter stores the list it is given rather than a copy.
	 */
	private List<SimpleEntity> list;
	/** 是否显示“更多”（收起时只显示两行） */
	private boolean more;
	/** 是否已展开 */
	private boolean expend;

	public HotCardEntity() {
		setCardType(6);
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

	public void setMore(boolean more) {
		this.more = more;
	}

	public boolean isExpend() {
		return expend;
	}

	public void setExpend(boolean expend) {
		this.expend = expend;
	}
}

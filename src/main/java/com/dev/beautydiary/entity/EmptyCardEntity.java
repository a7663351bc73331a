/*
 * Placeholder card with no data; type is always 1 because it has no setter.
 */
package com.dev.beautydiary.entity;

/**
 * 列表没有更多内容时显示的空卡片（卡片类型 15）。type 1 为列表中的“暂时没有内容”样式。
 */
public class EmptyCardEntity extends BaseCardEntity {

	private static final long serialVersionUID = 8207464325181893374L;

	private int type = 1;

	public EmptyCardEntity() {
		setCardType(15);
	}

	public int getType() {
		return type;
	}
}

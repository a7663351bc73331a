package com.dev.beautydiary.entity;

import java.io.Serializable;

/**
 * 卡片列表中每一项的基类。cardType 决定 CardListAdapter 用哪种卡片视图显示它。
 * Serializable 使 cardType 在 intent / 广播传递后仍然保留。
 */
public class BaseCardEntity implements Serializable {

	private static final long serialVersionUID = 2716541638102318541L;

	private int cardType;

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}
}

/*
 * Adds no fields: the constructor passes the type and the array to BannerCardEntity, which parses
 * the images.
 */
package com.dev.beautydiary.entity;

import org.json.JSONArray;

/**
 * 首页专题图片卡片（卡片类型 1，scroll_pics）。与轮播图卡片同样由一组图片组成。
 */
public class AdCardEntity extends BannerCardEntity {

	private static final long serialVersionUID = 6309536734618390213L;

	public AdCardEntity(int cardType, JSONArray cardContent) {
		super(cardType, cardContent);
	}
}

/*
 * Turns each JSON object in card_content into an ImageEntity, keeping the array order.
 */
package com.dev.beautydiary.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页顶部轮播图卡片（卡片类型 0），card_content 数组中每一项是一张图片。
 */
public class BannerCardEntity extends BaseCardEntity {

	private static final long serialVersionUID = -3470153094436322385L;

	private List<ImageEntity> list = new ArrayList<ImageEntity>();

	/**
	 * cardContent 可以为 null，此时图片列表为空；数组中不是对象的项被跳过。
	 */
	public BannerCardEntity(int cardType, JSONArray cardContent) {
		// The type comes from the caller, so AdCardEntity reuses this parsing with its own type.
		setCardType(cardType);
		if (cardContent != null) {
			for (int i = 0; i < cardContent.length(); i++) {
				JSONObject imgObj = cardContent.optJSONObject(i);
				if (imgObj != null) {
					list.add(new ImageEntity(imgObj));
				}
			}
		}
	}

	/**
	 * Returns the live list, which is never null.
	 */
	public List<ImageEntity> getList() {
		return list;
	}
}

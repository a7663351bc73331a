/*
 * Holds only a score string that starts as "0"; nothing in this class changes it.
 */
package com.dev.beautydiary.entity;

/**
 * 医院评分卡片（卡片类型 14）。score 是 0-10 的评分字符串。
 */
public class HospitalScoreEntity extends BaseCardEntity {

	private static final long serialVersionUID = 1920651245719622466L;

	private String score = "0";

	public String getScore() {
		return score;
	}
}

/*
 * Extends JsonResult with a parsed list and paging state. Parsers read the base result from the
 * root, may read paging from the data object, and then call setList.
 */
package com.dev.beautydiary.entity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 列表接口的返回：code、msg 之外还有列表和分页信息（maxId 为下一页的 cursor）。
 */
public class JsonDataList<T> extends JsonResult<T> {

	private ArrayList<T> list;
	private String maxId = "";
	private int total;

	/**
	 * 读取 cursor（没有时读 max_id）和 total；json 为 null 时不变。
	 */
	public void optPageBaseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		// Example: {"max_id":"88"} has no cursor, so maxId becomes "88"; when both keys exist,
		// cursor wins.
		maxId = json.optString("cursor", json.optString("max_id"));
		total = json.optInt("total");
	}

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}

	public String getMaxId() {
		return maxId;
	}

	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}

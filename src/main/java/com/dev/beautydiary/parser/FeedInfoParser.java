/*
 * Parses the diary detail response into one mixed card list: the diary card first when it is
 * present, then the comment cards in server order. Paging comes from the comments object rather
 * than from data, so the same parser also handles later comment pages that carry only comments.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.CommentCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.JsonDataList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedInfoParser extends BaseParser<BaseCardEntity>{

	/**
	 * 日记详情（pages/status）：data.status 成为第一张日记卡片（类型 2），之后是 data.comments.list
	 * 中的评论卡片。更多评论（comments/list）只有 data.comments。data.comments.cursor 存为 maxId。
	 */
	@Override
	public Object parse(String jsonString) {
		JsonDataList<BaseCardEntity> retObj = new JsonDataList<BaseCardEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);

			JSONObject dataObj = jsonObject.optJSONObject("data");
			
			ArrayList<BaseCardEntity> list = new ArrayList<BaseCardEntity>();
			
			JSONObject statusObj = dataObj.optJSONObject("status");
			if(statusObj != null) {
				// Added before any comment, so when present it is always at index 0.
				list.add(new FeedCardEntity(2, statusObj));
			}
			JSONObject commentObj = dataObj.optJSONObject("comments");
			if(commentObj != null) {
				// total and cursor are read only here; without a comments object they keep 0 and
				// an empty maxId.
				retObj.setTotal(commentObj.optInt("total"));
				retObj.setMaxId(commentObj.optString("cursor"));
				JSONArray commentList = commentObj.optJSONArray("list");
				if(commentList != null) {
					for(int i=0; i<commentList.length(); i++) {
						JSONObject itemObj = commentList.optJSONObject(i);
						if(itemObj != null) {
							list.add(new CommentCardEntity(itemObj));
						}
					}
				}
			}
			retObj.setList(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retObj;
	}
}

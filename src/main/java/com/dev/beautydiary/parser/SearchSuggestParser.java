/*
 * Turns the search-suggestion response into at most one ListCardEntity that holds every
 * suggestion, each tagged with a search type for the next step. The result list is empty when
 * data.list is missing or holds no objects, so an adapter can simply show nothing.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.ListCardEntity;
import com.dev.beautydiary.entity.SimpleEntity;
import com.dev.beautydiary.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSuggestParser extends BaseParser<BaseCardEntity>{

	/**
	 * 输入时的搜索提示 data.list 放在一张列表卡片中。有 id 的提示是分类（type "4"，按分类 id 搜索），
	 * 没有 id 的是关键字（type "3"）。没有提示时列表为空。
	 */
	@Override
	public Object parse(String jsonString) {
		JsonDataList<BaseCardEntity> retObj = new JsonDataList<BaseCardEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);

			JSONObject dataObj = jsonObject.optJSONObject("data");
			
			ArrayList<BaseCardEntity> list = new ArrayList<BaseCardEntity>();
			
			JSONArray suggestArray = dataObj.optJSONArray("list");
			if(suggestArray != null) {
				List<SimpleEntity> suggestList = new ArrayList<SimpleEntity>();
				for(int i=0; i<suggestArray.length(); i++) {
					JSONObject itemObj = suggestArray.optJSONObject(i);
					if(itemObj != null) {
						SimpleEntity entity = new SimpleEntity(itemObj);
						// Example: {"id":"12","name":"eye"} gets type "4"; an entry whose id
						// TextUtil.isNotNull rejects gets "3" and is searched by its text.
						entity.setType(TextUtil.isNotNull(entity.getId()) ? "4" : "3");
						suggestList.add(entity);
					}
				}
				// No card is added when every entry was skipped, rather than adding an empty card.
				if(suggestList.size() > 0) {
					ListCardEntity entity = new ListCardEntity();
					entity.setList(suggestList);
					list.add(entity);
				}
			}
			retObj.setList(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retObj;
	}
}

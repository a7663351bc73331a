package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.JsonDataList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFeedListParser extends BaseParser<BaseCardEntity>{

	/**
	 * 搜索结果以两列显示，所以每项 data.statuses.list 是类型 11 的日记卡片，与喜欢列表相同。
	 * 分页信息在 data 中。
	 */
	@Override
	public Object parse(String jsonString) {
		JsonDataList<BaseCardEntity> retObj = new JsonDataList<BaseCardEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);
			
			JSONObject dataObj = jsonObject.optJSONObject("data");
			retObj.optPageBaseJson(dataObj);
			
			ArrayList<BaseCardEntity> list = new ArrayList<BaseCardEntity>();
			
			JSONObject allObj = dataObj.optJSONObject("statuses");
			if(allObj != null){
				JSONArray feedArray = allObj.optJSONArray("list");
				if(feedArray != null) {
					for(int i=0; i<feedArray.length(); i++) {
						JSONObject itemObj = feedArray.optJSONObject(i);
						if(itemObj != null) {
							list.add(new FeedCardEntity(11, itemObj));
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

/*
 * Turns a liked-feeds response into a JsonDataList of FeedCardEntity cards read from
 * data.statuses.list, with paging fields taken from the data object.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.FeedCardEntity;
import com.dev.beautydiary.entity.JsonDataList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeFeedListParser extends BaseParser<BaseCardEntity>{

	@Override
	public Object parse(String jsonString) {
		JsonDataList<BaseCardEntity> retObj = new JsonDataList<BaseCardEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);
			
			JSONObject dataObj = jsonObject.optJSONObject("data");
			retObj.optPageBaseJson(dataObj);
			
			ArrayList<BaseCardEntity> list = new ArrayList<BaseCardEntity>();
			
			// Without a statuses object the list is still set, but empty.
			JSONObject allObj = dataObj.optJSONObject("statuses");
			if(allObj != null){
				JSONArray feedObj = allObj.optJSONArray("list");
				if(feedObj != null && feedObj.length() > 0) {
					for(int i=0; i<feedObj.length(); i++) {
						JSONObject itemObj = feedObj.optJSONObject(i);
						// Every entry is wrapped as a card of type 11; a non-object entry reaches
						// the constructor as null.
						BaseCardEntity feed = new FeedCardEntity(11, itemObj);
						if(feed != null) {
							list.add(feed);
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

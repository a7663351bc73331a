/*
 * Builds the search hot page as a JsonDataList of HotCardEntity cards: one card titled 热门 holding
 * the hottags, then one card per category in cates, each holding its sub tags. Tags are
 * SimpleEntity items marked type 3 for hot tags and type 4 for category tags. A card with no tags
 * is left out.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.HotCardEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.SimpleEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchHotParser extends BaseParser<BaseCardEntity>{

	@Override
	public Object parse(String jsonString) {
		JsonDataList<BaseCardEntity> retObj = new JsonDataList<BaseCardEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);

			JSONObject dataObj = jsonObject.optJSONObject("data");
			retObj.optPageBaseJson(dataObj);
			
			ArrayList<BaseCardEntity> list = new ArrayList<BaseCardEntity>();
			
			// When data is absent the list is still set, just empty.
			if(dataObj != null){
				JSONArray hotArray = dataObj.optJSONArray("hottags");
				if(hotArray != null) {
					// All hot tags share a single card, while each category gets a card of its
					// own.
					HotCardEntity entity = new HotCardEntity();
					List<SimpleEntity> tagList = new ArrayList<SimpleEntity>();
					entity.setTitle("热门");
					for(int i=0; i<hotArray.length(); i++) {
						JSONObject tagObj = hotArray.optJSONObject(i);
						// Non-object entries are skipped, so an array made up only of such entries
						// yields no hot card.
						if(tagObj != null) {
							SimpleEntity tagEntity = new SimpleEntity(tagObj);
							tagEntity.setType("3");
							tagList.add(tagEntity);
						}
					}
					if(tagList.size() > 0) {
						entity.setList(tagList);
						list.add(entity);
					}
				}
				
				JSONArray catArray = dataObj.optJSONArray("cates");
				if(catArray != null) {
					for(int i=0; i<catArray.length(); i++) {
						JSONObject catObj = catArray.optJSONObject(i);
						HotCardEntity entity = new HotCardEntity();
						entity.setTitle(catObj.optString("name"));
						// Category cards, unlike the hot card, set more to true.
						entity.setMore(true);
						JSONArray tagArray = catObj.optJSONArray("sub");
						List<SimpleEntity> tagList = new ArrayList<SimpleEntity>();
						// A category without a "sub" array gets no tags and is dropped below.
						for(int j=0; tagArray != null && j<tagArray.length(); j++) {
							JSONObject tagObj = tagArray.optJSONObject(j);
							if(tagObj != null) {
								SimpleEntity tagEntity = new SimpleEntity(tagObj);
								tagEntity.setType("4");
								tagList.add(tagEntity);
							}
						}
						if(tagList.size() > 0) {
							entity.setList(tagList);
							list.add(entity);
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

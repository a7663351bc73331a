/*
 * Turns a message list response into a JsonDataList of MsgCardEntity items from data.result;
 * unlike the feed parsers, it reads paging fields from the top-level object.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.MsgCardEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgListParser extends BaseParser<MsgCardEntity>{

	@Override
	public Object parse(String jsonString) {
		JsonDataList<MsgCardEntity> retObj = new JsonDataList<MsgCardEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);
			retObj.optPageBaseJson(jsonObject);
			
			JSONObject jsonData = jsonObject.optJSONObject("data");
			if(jsonData != null) {
				JSONArray jsonArray = jsonData.optJSONArray("result");
				
				ArrayList<MsgCardEntity> list = new ArrayList<MsgCardEntity>();
				if(jsonArray != null && jsonArray.length() > 0) {
					for(int i=0; i<jsonArray.length(); i++) {
						// Each entry becomes a type 5 message card; a non-object entry reaches the
						// constructor as null.
						MsgCardEntity msgEntity = new MsgCardEntity(5, jsonArray.optJSONObject(i));
						list.add(msgEntity);
					}
				}
				// With no data object the list is never set; with data but no result array it is
				// set empty.
				retObj.setList(list);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return retObj;
	}
}

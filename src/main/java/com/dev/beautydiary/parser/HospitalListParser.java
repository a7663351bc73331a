/*
 * Parses a paged hospital list: the code and message from the root, cursor or max_id and total
 * from data, then a HospitalEntity for each object in data.list.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.HospitalEntity;
import com.dev.beautydiary.entity.JsonDataList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalListParser extends BaseParser<HospitalEntity>{

	/**
	 * 城市的医院列表 data.list，分页信息也在 data 中。
	 */
	@Override
	public Object parse(String jsonString) {
		JsonDataList<HospitalEntity> retObj = new JsonDataList<HospitalEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);

			JSONObject dataObj = jsonObject.optJSONObject("data");
			// Paging is read before the list; optPageBaseJson ignores a null data object.
			retObj.optPageBaseJson(dataObj);
			
			ArrayList<HospitalEntity> list = new ArrayList<HospitalEntity>();
			
			JSONArray listArray = dataObj.optJSONArray("list");
			if(listArray != null) {
				for(int i=0; i<listArray.length(); i++) {
					JSONObject itemObj = listArray.optJSONObject(i);
					if(itemObj != null) {
						// Entries that are not objects are skipped, so the list can be shorter
						// than the array.
						list.add(new HospitalEntity(itemObj));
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

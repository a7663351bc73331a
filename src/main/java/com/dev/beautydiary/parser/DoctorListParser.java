/*
 * Turns the doctor-list response into a JsonDataList of DoctorEntity objects: the code and message
 * come from the root, then one entity for each object in data.list; maxId and total are not read.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.DoctorEntity;
import com.dev.beautydiary.entity.JsonDataList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorListParser extends BaseParser<DoctorEntity>{

	/**
	 * 医院的医生列表 data.list，不分页。
	 */
	@Override
	public Object parse(String jsonString) {
		JsonDataList<DoctorEntity> retObj = new JsonDataList<DoctorEntity>();
		// Any exception, malformed JSON included, is caught and printed, so callers always get a
		// result object; its list stays null if the failure comes before setList.
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);

			JSONObject dataObj = jsonObject.optJSONObject("data");
			
			ArrayList<DoctorEntity> list = new ArrayList<DoctorEntity>();
			
			JSONArray listArray = dataObj.optJSONArray("list");
			if(listArray != null) {
				for(int i=0; i<listArray.length(); i++) {
					JSONObject itemObj = listArray.optJSONObject(i);
					if(itemObj != null) {
						list.add(new DoctorEntity(itemObj));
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

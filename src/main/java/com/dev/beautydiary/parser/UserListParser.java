/*
 * Turns a user list response into a JsonDataList of UserEntity items from data.list, stamping each
 * with the type given to the constructor and taking the next-page cursor from data.cursor.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.UserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListParser extends BaseParser<UserEntity>{
	
	/**
	 * Copied onto every parsed user through setType.
	 */
	private int type;
	
	public UserListParser(int type) {
		this.type = type;
	}

	@Override
	public Object parse(String jsonString) {
		JsonDataList<UserEntity> retObj = new JsonDataList<UserEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);
			// Paging fields come from the top-level object, while the cursor below comes from
			// data.
			retObj.optPageBaseJson(jsonObject);
			
			JSONObject jsonObj = jsonObject.optJSONObject("data");
			if(jsonObj != null) {
				retObj.setMaxId(jsonObj.optString("cursor"));
				JSONArray listObj = jsonObj.optJSONArray("list");
				
				ArrayList<UserEntity> list = new ArrayList<UserEntity>();
				if(listObj != null && listObj.length() > 0) {
					for(int i=0; i<listObj.length(); i++) {
						UserEntity user = new UserEntity();
						user.optUserCardInfo(listObj.optJSONObject(i));
						user.setType(type);
						
						if(user != null) {
							list.add(user);
						}
					}
				}
				retObj.setList(list);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return retObj;
	}

}

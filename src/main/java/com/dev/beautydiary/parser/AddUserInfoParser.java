/*
 * Turns a JSON response into a JsonResult holding an AddUserInfoEntity built from the data
 * object's suggested_name, avatar and duplicate_name fields; the base fields come from the
 * top-level object.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.entity.AddUserInfoEntity;
import com.dev.beautydiary.entity.JsonResult;

import org.json.JSONObject;

public class AddUserInfoParser extends BaseParser<AddUserInfoEntity>{

	private static final String TAG = "AddUserInfoParser";

	@Override
	public Object parse(String jsonString) {
		JsonResult<AddUserInfoEntity> retObj = new JsonResult<AddUserInfoEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);

			JSONObject dataObj = jsonObject.optJSONObject("data");
			// Without a data object no entity is set, and parse errors are only printed, so
			// callers always get a JsonResult back.
			if(dataObj != null) {
				AddUserInfoEntity entity = new AddUserInfoEntity();
				
				entity.setName(dataObj.optString("suggested_name"));
				entity.setPortrait(dataObj.optString("avatar"));
				entity.setDuplicate(dataObj.optBoolean("duplicate_name"));
				
		        retObj.setRetObj(entity);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retObj;
	}
}

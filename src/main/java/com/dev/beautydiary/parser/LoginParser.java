/*
 * Parses a login response into a JsonResult holding a UserEntity. When the token in data decrypts
 * to a non-empty string, it stores the login locally: the mobile number, session JSON and token go
 * into SharedPrefUtil, and then the user id is set as the push alias.
 */
package com.dev.beautydiary.parser;

import com.dev.beautydiary.ApplicationConfig;
import com.dev.beautydiary.entity.JsonResult;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.utils.Util;
import com.umeng.lib.PushManager;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginParser extends BaseParser<UserEntity>{

	private static final String TAG = "LoginParser";

	@Override
	public Object parse(String jsonString) {
		JsonResult<UserEntity> retObj = new JsonResult<UserEntity>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			retObj.optBaseJsonResult(jsonObject);

			JSONObject dataObj = jsonObject.optJSONObject("data");
			if(dataObj != null) {
				String token = dataObj.optString("token");
				String decryptToken = Util.decryptToken(ApplicationConfig.getInstance().getBaseContext(), token);
				// Logs only whether a decrypted token came back, not the token itself.
				LogUtil.d(TAG, "decryptToken received=" + TextUtil.isNotNull(decryptToken));
				UserEntity user = null;
				if(TextUtil.isNotNull(decryptToken)){
					user = new UserEntity(dataObj);
					// "u": user id, "m": mobile number
					HashMap<String, String> map = (HashMap<String, String>) Util.splitToken(decryptToken);
					user.setUid(map.get("u"));
					user.setMobile(map.get("m"));
					SharedPrefUtil.getInstance().setMobile(map.get("m"));
					// Stored in seconds since the epoch: the millisecond clock divided by 1000, so
					// 1234567 ms gives 1234.
					SharedPrefUtil.LAST_TIME = System.currentTimeMillis() / 1000;
					SharedPrefUtil.getInstance().setUserSession(user.buildJsonObject().toString());
					SharedPrefUtil.getInstance().setToken();
					PushManager.getInstance().setAlias(user.getUid());
				}
				
				// When decryption yields an empty string, user stays null and the result carries
				// null with only the base fields.
				retObj.setRetObj(user);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retObj;
	}
}

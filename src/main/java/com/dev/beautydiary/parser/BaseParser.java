/*
 * Shared base for the JSON parsers: subclasses implement parse(String), and the helpers here read
 * the top-level code and msg fields into a JsonResult or a failure flag. A missing code counts as
 * success (CODE_SUCCESS), and each helper catches JSON errors instead of throwing them. The
 * stream-based parse from IParser returns null here, so string input is the path that yields
 * results.
 */
package com.dev.beautydiary.parser;

import android.content.Context;

import com.dev.beautydiary.entity.JsonResult;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.TextUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> implements IParser{

	public static final String TAG = "BaseParser";
	protected Context mContext;
	/**
	 * Response code meaning success; it is also the default whenever a response has no code field.
	 */
	public static final int CODE_SUCCESS = 10000;
    public static String replacement = "";

    public BaseParser(){};

    public BaseParser(Context context) {
    	mContext = context;
    }
	
	@Override
	public Object parse(InputStream is) throws IOException, JSONException {
		return null;
	}

	protected abstract Object parse(String jsonString) throws JSONException;

	protected JsonResult<T> handleJsonBaseInfo(String jsonString) {
		JsonResult<T> jsonResult = new JsonResult<T>();
		// Preset so that a string that is not valid JSON still yields a result reporting success,
		// with the message left unset.
		jsonResult.setErrorCode(CODE_SUCCESS);
		try {
			JSONObject result = new JSONObject(jsonString);
			int errorCode = result.optInt("code", CODE_SUCCESS);
			String errorMsg = result.optString("msg", "request success");
			jsonResult.setErrorCode(errorCode);
			jsonResult.setErrorMsg(errorMsg);
			LogUtil.d(TAG, this.getClass().getSimpleName() + " result-->errorCode=" + errorCode + ",errorMsg=" + errorMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}

	/**
	 * Besides code and msg, reduces one key of the data object to a string. For perform, a
	 * non-zero int such as 3 gives succ, and 0 or a missing key gives fail. For result or binded,
	 * boolean true gives succ. Any other key is copied with optString. An empty optKey or a
	 * missing data object leaves the returned value unset.
	 */
	protected JsonResult<String> handleSimpleJsonBaseInfo(String jsonString, String optKey) {
		JsonResult<String> jsonResult = new JsonResult<String>();
		jsonResult.setErrorCode(CODE_SUCCESS);
		try {
			JSONObject result = new JSONObject(jsonString);
			if(result != null) {
				int errorCode = result.optInt("code", CODE_SUCCESS);
				String errorMsg = result.optString("msg", "request success");
				jsonResult.setErrorCode(errorCode);
				jsonResult.setErrorMsg(errorMsg);
				if(TextUtil.isNotNull(optKey)) {
					JSONObject dataObj = result.optJSONObject("data");
					if(dataObj != null) {
						if(TextUtil.isNotNull(optKey) && optKey.equals("perform")) {
							int ret = dataObj.optInt(optKey, 0);
							if(ret == 0) {
								jsonResult.setRetObj("fail");
							} else {
								jsonResult.setRetObj("succ");
							}
						} else if(TextUtil.isNotNull(optKey) && (optKey.equals("result") || optKey.equals("binded"))) {
							boolean ret = dataObj.optBoolean(optKey, false);
							if(ret) {
								jsonResult.setRetObj("succ");
							} else {
								jsonResult.setRetObj("fail");
							}
						} else{
							jsonResult.setRetObj(dataObj.optString(optKey));
						}
					}
					LogUtil.d(TAG, "optKey=" + optKey + ",jsonString=" + jsonString);
				}
				LogUtil.d(TAG, "BaseParser result-->errorCode=" + errorCode + ",errorMsg=" + errorMsg);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return jsonResult;
	}
	
	/**
	 * True only when the response parses and its code differs from CODE_SUCCESS, e.g. code 20001;
	 * a missing code or invalid JSON gives false.
	 */
	protected boolean isParseFailure(String jsonString){
		boolean isError = false;
		try {
			JSONObject result = new JSONObject(jsonString);
			int errorCode = result.optInt("code", CODE_SUCCESS);
			String errorMsg = result.optString("msg", "request success");
			LogUtil.d(TAG, this.getClass().getSimpleName() + " result-->errorCode=" + errorCode + ",errorMsg=" + errorMsg);
			if (errorCode != CODE_SUCCESS) {
				isError = true;
			}
		} catch (JSONException e) {
			isError = false;
		}
		return isError;
	}
}

/*
 * Generic holder for the result code, the message and the parsed payload of one response. Parsers
 * fill the code and message from the root JSON and store the payload through setRetObj or a
 * subclass list.
 */
package com.dev.beautydiary.entity;

import com.dev.beautydiary.parser.BaseParser;

import org.json.JSONObject;

/**
 * 接口返回的 code、msg 和解析出的结果。errorCode 初始为 -1，JSON 解析失败时不会被当作成功（100000）。
 */
public class JsonResult<T> {

	private int errorCode = -1;
	private String errorMsg;
	private T retObj;

	/**
	 * 与 BaseParser 相同：没有 "code" 时为 BaseParser.CODE_SUCCESS。
	 */
	public void optBaseJsonResult(JSONObject json) {
		// Without "msg", the message falls back to "request success"; json must not be null,
		// because it is read directly.
		errorCode = json.optInt("code", BaseParser.CODE_SUCCESS);
		errorMsg = json.optString("msg", "request success");
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public T getRetObj() {
		return retObj;
	}

	public void setRetObj(T retObj) {
		this.retObj = retObj;
	}
}

package com.dev.beautydiary.parser;

/**
 * 只取 data 中一个键的接口：optKey 为 "perform"、"result"、"binded" 时结果是 "succ"/"fail"，
 * 其他键（如 "pid"、"status_id"）取其文字。
 */
public class SimpleInfoParser extends BaseParser<String>{

	private String optKey;

	public SimpleInfoParser(String optKey) {
		this.optKey = optKey;
	}

	@Override
	public Object parse(String jsonString) {
		return handleSimpleJsonBaseInfo(jsonString, optKey);
	}
}

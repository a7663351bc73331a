package com.dev.beautydiary.utils;

import org.json.JSONObject;

/**
 * 按放入的顺序输出键的 JSONObject：发布日记时 tags 参数的键是各图片的 pid，顺序就是图片的顺序。
 * Android 的 JSONObject 本身按放入顺序保存键。
 */
public class MyJSONObject extends JSONObject {
}

/*
 * Stand-in for the Umeng push SDK, which this machine can't reach: one pushed message, with the
 * fields the app reads. A message with a title is shown as a notification; one without is a
 * custom (pass-through) message whose payload is in custom.
 */
package com.umeng.message.entity;

public class UMessage {

	/** 自定义消息内容（应用收到的是 JSON 字符串） */
	public String custom;
	public String title;
	public String text;
	public String icon;
	public String largeIcon;
	/** 通知样式编号 */
	public int builder_id;
}

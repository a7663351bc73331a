/*
 * Stand-in for the Umeng social share SDK, which this machine can't reach: what one share
 * carries, as the stand-in's UMSocialService.postShare takes it.
 */
package com.umeng.socialize.bean;

public class ShareContent {

	public String text;
	/** 点开分享时打开的链接 */
	public String targetUrl;
	public String imageUrl;

	public ShareContent(String text, String targetUrl, String imageUrl) {
		this.text = text;
		this.targetUrl = targetUrl;
		this.imageUrl = imageUrl;
	}
}

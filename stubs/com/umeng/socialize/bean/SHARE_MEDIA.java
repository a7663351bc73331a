/*
 * Stand-in for the Umeng social share / sign-in SDK, which this machine can't reach: the
 * platforms the app shares to or signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/** 新浪微博 */
	SINA,
	/** 微信好友 */
	WEIXIN,
	/** 微信朋友圈 */
	WEIXIN_CIRCLE,
	QQ,
	/** QQ空间 */
	QZONE
}

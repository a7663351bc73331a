/*
 * Stand-in for the Umeng social share / sign-in SDK, which this machine can't reach. No
 * platform is contacted: a sign-in succeeds with a local id for that platform, and a share with
 * something to show is taken as posted, kept in lastPlatform / lastShare (where a test can read
 * it) and reported to the listener; an empty share is reported as an error.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareContent;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMSocialService {

	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();

	/** 最近一次发出的分享：平台和内容 */
	public SHARE_MEDIA lastPlatform;
	public ShareContent lastShare;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** 授权：不经过第三方平台，直接以本机为该平台生成的 uid 授权成功。 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", descriptor + "." + platform.name().toLowerCase());
		listener.onComplete(value, platform);
	}

	/** 分享到 platform：有文字、图片或链接的分享记为已发出并回调成功，空分享回调失败。 */
	public void postShare(Context context, SHARE_MEDIA platform, ShareContent content,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart(platform);
		if (content == null || (TextUtils.isEmpty(content.text) && TextUtils.isEmpty(content.imageUrl)
				&& TextUtils.isEmpty(content.targetUrl))) {
			listener.onError(new SocializeException("nothing to share"), platform);
			return;
		}
		synchronized (this) {
			lastPlatform = platform;
			lastShare = content;
		}
		listener.onComplete(platform);
	}
}

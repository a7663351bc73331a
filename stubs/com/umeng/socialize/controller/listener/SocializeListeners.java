/*
 * Stand-in for the Umeng social SDK, which this machine can't reach: the listeners that a
 * sign-in (UMAuthListener) and a share (SnsPostListener) report to.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {

	private SocializeListeners() {
	}

	/** 授权结果；成功时 value 里有 "uid"。 */
	public interface UMAuthListener {

		void onStart(SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	/** 分享结果。 */
	public interface SnsPostListener {

		void onStart(SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onComplete(SHARE_MEDIA platform);
	}
}

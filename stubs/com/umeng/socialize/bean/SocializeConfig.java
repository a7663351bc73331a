/*
 * Stand-in for the Umeng social SDK, which this machine can't reach: the service's settings,
 * of which the app only asks for the SSO handler waiting on an activity result.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/**
	 * 替身授权不经过第三方客户端（见 UMSocialService.doOauthVerify），
	 * 没有等待 onActivityResult 的 SSO 请求，所以任何请求码都没有处理器。
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}

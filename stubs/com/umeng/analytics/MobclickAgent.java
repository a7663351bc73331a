/*
 * Stand-in for the Umeng analytics SDK, which this machine can't reach: the app reports page
 * visits and events here, and nothing is collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** 记录一次自定义事件：替身不统计。 */
	public static void onEvent(Context context, String eventId) {
	}

	/** 页面进入前台：替身不统计。 */
	public static void onResume(Context context) {
	}

	/** 页面退到后台：替身不统计。 */
	public static void onPause(Context context) {
	}
}

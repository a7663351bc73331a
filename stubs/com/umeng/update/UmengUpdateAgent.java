/*
 * Stand-in for the Umeng update SDK, which this machine can't reach: there is no update server,
 * so every check finds no newer version and nothing is shown.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private UmengUpdateAgent() {
	}

	/** 检查新版本：没有更新服务器，总是“没有更新”，不弹任何提示。 */
	public static void update(Context context) {
	}
}

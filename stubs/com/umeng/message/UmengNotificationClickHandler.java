/*
 * Stand-in for the Umeng push SDK, which this machine can't reach: called by PushAgent when the
 * user opens a notification it showed. Empty here; the app overrides it.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}

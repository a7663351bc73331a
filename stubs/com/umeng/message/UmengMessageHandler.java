/*
 * Stand-in for the Umeng push SDK, which this machine can't reach: receives what PushAgent
 * delivers. Custom messages go to dealWithCustomMessage (empty here, the app overrides it);
 * messages to show are turned into a Notification by getNotification.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	/** 自定义消息：默认不处理。 */
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** 通知消息：用标题、正文和小图标做一个普通通知。 */
	@SuppressWarnings("deprecation")
	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context)
				.setSmallIcon(getSmallIconId(context, msg))
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setTicker(msg.title)
				.setAutoCancel(true)
				.build();
	}

	/** 大图标：替身不下载消息里的图片，没有大图标。 */
	public Bitmap getLargeIcon(Context context, UMessage msg) {
		return null;
	}

	/** 小图标：应用图标，应用没有图标时用系统的消息图标。 */
	public int getSmallIconId(Context context, UMessage msg) {
		int icon = context.getApplicationInfo().icon;
		return icon != 0 ? icon : android.R.drawable.stat_notify_chat;
	}
}

/*
 * Stand-in for the Umeng push SDK, which this machine can't reach. It keeps the state the app
 * sets (enabled, a locally made registration id, aliases, the two handlers). With no push server,
 * a message arrives only through dispatchMessage, which does what the push service would:
 * a message with a title is shown as a notification, and opening it calls the click handler;
 * a message without one is handed to the message handler as a custom message.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.umeng.message.entity.UMessage;
import com.umeng.message.proguard.k;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {

	private static final String ACTION_CLICK = "com.umeng.message.action.NOTIFICATION_CLICK";
	private static final String KEY_ID = "notification_id";

	private static PushAgent instance;

	private final Context context;
	private boolean enabled;
	private String registrationId;
	/** 别名类型 -> 别名 */
	private final Map<String, String> aliases = new HashMap<String, String>();
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
	/** 已显示的通知，点开时按编号找回消息 */
	private final SparseArray<UMessage> shown = new SparseArray<UMessage>();
	private int nextId = 1;
	private BroadcastReceiver clickReceiver;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context.getApplicationContext());
		}
		return instance;
	}

	/** 调试日志：替身不输出。 */
	public void setDebugMode(boolean debugMode) {
	}

	/** 应用启动统计：替身不统计。 */
	public void onAppStart() {
	}

	/** 打开推送；第一次打开时在本机生成设备号，然后回调注册成功。 */
	public void enable(IUmengRegisterCallback callback) {
		synchronized (this) {
			enabled = true;
			if (registrationId == null) {
				// The registration id is a random 32-character hex string made on the device, so
				// enabling needs no network and never fails; the real Umeng SDK gets the id from
				// its push server.
				registrationId = UUID.randomUUID().toString().replace("-", "");
			}
		}
		if (callback != null) {
			// The callback runs on the caller's thread before enable returns, whereas the real SDK
			// reports registration later and asynchronously.
			callback.onRegistered(registrationId);
		}
	}

	/** 关闭推送；之后送来的消息都丢弃。 */
	public void disable(IUmengUnregisterCallback callback) {
		synchronized (this) {
			enabled = false;
		}
		if (callback != null) {
			callback.onUnregistered(registrationId);
		}
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized boolean isRegistered() {
		return registrationId != null;
	}

	public synchronized String getRegistrationId() {
		return registrationId;
	}

	/** 给设备设置别名，同一类型只保留一个；别名或类型为空时被拒绝。 */
	public synchronized boolean addAlias(String alias, String type) throws k.e, JSONException {
		if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(type)) {
			throw new k.e("alias and type must not be empty");
		}
		// Aliases are kept only in this in-memory map and are lost when the process ends; the real
		// SDK sends them to the push server.
		aliases.put(type, alias);
		return true;
	}

	/** 移除别名；返回该类型下是否确有这个别名。 */
	public synchronized boolean removeAlias(String alias, String type) throws k.e, JSONException {
		if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(type)) {
			throw new k.e("alias and type must not be empty");
		}
		if (alias.equals(aliases.get(type))) {
			aliases.remove(type);
			return true;
		}
		return false;
	}

	public synchronized void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public synchronized void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	/**
	 * 送达一条消息，做推送服务做的事（没有推送服务器，由调用者代替它来调用）。
	 * 推送关闭时丢弃；没有标题的交给消息处理器的 dealWithCustomMessage；
	 * 有标题的用 getNotification 生成通知并显示，点开通知时交给通知点击处理器。
	 */
	public void dispatchMessage(UMessage msg) {
		UmengMessageHandler handler;
		synchronized (this) {
			if (!enabled) {
				return;
			}
			handler = messageHandler;
		}
		if (TextUtils.isEmpty(msg.title)) {
			handler.dealWithCustomMessage(context, msg);
			return;
		}
		Notification notification = handler.getNotification(context, msg);
		if (notification == null) {
			return;
		}
		int id;
		synchronized (this) {
			id = nextId++;
			shown.put(id, msg);
			registerClickReceiver();
		}
		Intent click = new Intent(ACTION_CLICK);
		click.setPackage(context.getPackageName());
		click.putExtra(KEY_ID, id);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		notification.contentIntent = PendingIntent.getBroadcast(context, id, click, flags);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
	}

	private void registerClickReceiver() {
		if (clickReceiver != null) {
			return;
		}
		clickReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				UMessage msg;
				UmengNotificationClickHandler handler;
				synchronized (PushAgent.this) {
					int id = intent.getIntExtra(KEY_ID, 0);
					msg = shown.get(id);
					shown.remove(id);
					handler = clickHandler;
				}
				if (msg != null) {
					handler.dealWithCustomAction(context, msg);
				}
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_CLICK);
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(clickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(clickReceiver, filter);
		}
	}
}

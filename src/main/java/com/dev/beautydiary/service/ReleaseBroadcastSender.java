package com.dev.beautydiary.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * This class will be used to send all broadcasts for release activity
 * 
 */
public class ReleaseBroadcastSender {
	public static final String TAG = "ReleaseBroadcastSender";
	public final static String INTENT_PREFIX = "fanscircle_";
	/**
	 * The ACTION_* names are built from INTENT_PREFIX. The send methods below all post one fixed
	 * action, and only ACTION_BROADCAST_UPLOAD_WAIT is used, as log text.
	 */
	public final static String ACTION_BROADCAST_UPLOAD_START = INTENT_PREFIX + "action_broadcast_upload_start";
	public final static String ACTION_BROADCAST_UPLOAD_UPDATEPROGRESS = INTENT_PREFIX + "action_broadcast_upload_update_progress";
	public final static String ACTION_BROADCAST_UPLOAD_WAIT = INTENT_PREFIX + "action_broadcast_upload_wait";
	public final static String ACTION_BROADCAST_UPLOAD_FAILURE = INTENT_PREFIX + "action_broadcast_upload_failure";
	public final static String ACTION_BROADCAST_UPLOAD_FINISH = INTENT_PREFIX + "action_broadcast_upload_finish";
	public final static String ACTION_BROADCAST_UPLOAD_CANCEL = INTENT_PREFIX + "action_broadcast_upload_cancel";
	public final static String ACTION_BROADCAST_UPLOAD_ALL_END = INTENT_PREFIX + "action_broadcast_upload_all_end";

	// A member variable to hold the notification manager
	private NotificationManager notificationManager;
	private NotificationCompat.Builder mNotificationBuilder;

	/************************************** Upload broadcast **********************************************/
	/**
	 * Send a broadcast that an upload has progressed
	 * 
	 * @param c
	 *            Context in which the broadcast will be made
	 */
	public static void sendUploadProgressBroadcast(Context c, ReleaseJob dataResult) {
		// Every upload broadcast shares this one action. Receivers tell events apart only by the
		// entity state in key_entity, which ReleaseJob sets before the listener calls in.
		Intent intent = new Intent("action_broadcat_feed_release_change");
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(c.getPackageName());
		// dataResult must not be null. Its entity travels as a Serializable extra, the same key
		// ReleaseService reads with getSerializableExtra.
		intent.putExtra("key_entity", dataResult.getEntity());
		c.sendBroadcast(intent);
	}

	/**
	 * Send a broadcast that an upload has started
	 * 
	 * @param c
	 *            Context in which the broadcast will be made
	 */
	public static void sendUploadStartBroadcast(Context c, ReleaseJob dataResult) {
		Intent intent = new Intent("action_broadcat_feed_release_change");
		intent.setPackage(c.getPackageName());
		intent.putExtra("key_entity", dataResult.getEntity());
		c.sendBroadcast(intent);
	}

	/**
	 * Send a broadcast that an upload has failed
	 * 
	 * @param c
	 *            Context in which the broadcast will be made
	 */
	public static void sendUploadFailureBroadcast(Context c, ReleaseJob dataResult) {
		Intent intent = new Intent("action_broadcat_feed_release_change");
		intent.setPackage(c.getPackageName());
		intent.putExtra("key_entity", dataResult.getEntity());
		c.sendBroadcast(intent);
	}

	/**
	 * Send a broadcast that an upload has finished
	 * 
	 * @param c
	 *            Context in which the broadcast will be made
	 */
	public static void sendUploadFinishBroadcast(Context c, ReleaseJob dataResult) {
		Log.e(TAG, "sendUploadFinishBroadcast");
		Intent intent = new Intent("action_broadcat_feed_release_change");
		intent.setPackage(c.getPackageName());
		intent.putExtra("key_entity", dataResult.getEntity());
		c.sendBroadcast(intent);
	}

	/**
	 * Send a broadcast that an upload was removed
	 */
	public static void sendUploadRemoveBroadcast(Context c, ReleaseJob dataResult) {
		Intent intent = new Intent("action_broadcat_feed_release_change");
		intent.setPackage(c.getPackageName());
		intent.putExtra("key_entity", dataResult.getEntity());
		c.sendBroadcast(intent);
	}

	public static void sendReleaseWaitedBroadcast(Context c, ReleaseJob dataResult) {
		Log.d(TAG, ACTION_BROADCAST_UPLOAD_WAIT);
		Intent intent = new Intent("action_broadcat_feed_release_change");
		intent.setPackage(c.getPackageName());
		intent.putExtra("key_entity", dataResult.getEntity());
		c.sendBroadcast(intent);
	}
	
	/**
	 * Carries no key_entity extra, so receivers get only a bare change signal.
	 */
	public static void sendReleaseAllBroadcast(Context c) {
		Intent intent = new Intent("action_broadcat_feed_release_change");
		intent.setPackage(c.getPackageName());
		c.sendBroadcast(intent);
	}

	/**
	 * Show a notification
	 * 
	 * @param c
	 *            Context used to obtain the notification manager
	 * @param iconId
	 *            Resource id of the icon
	 * @param ticketText
	 *            Ticker text of the notification
	 * @param contentTitle
	 *            Text to show in the title of the notification
	 * @param contentText
	 *            Text to show in the body of the notification
	 * @param pi
	 *            Intent fired when the notification is clicked
	 * @param id
	 *            Id of the notification
	 */
	public void sendNotifation(Context c, int iconId, String ticketText, long when, String contentTitle, String contentText, PendingIntent pi, int id, int flag) {
		// Creates the manager and builder here when the constructor got a null context.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (mNotificationBuilder == null) {
			// One builder is reused for every notification, so each call overwrites the fields of
			// the one before. Auto-cancel dismisses the notification when it is tapped.
			mNotificationBuilder = new NotificationCompat.Builder(c);
		}
		mNotificationBuilder.setAutoCancel(true);
		mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), iconId));
		mNotificationBuilder.setSmallIcon(iconId);
		mNotificationBuilder.setTicker(ticketText);
		mNotificationBuilder.setContentTitle(contentTitle);
		mNotificationBuilder.setContentText(contentText);
		mNotificationBuilder.setContentIntent(pi);
		// Posting with an id that is already shown replaces that notification. cancelNoti removes
		// it by the same id.
		notificationManager.notify(id, mNotificationBuilder.getNotification());
	}

	/**
	 * Looks up the manager on each call, so it needs no sender instance.
	 */
	public static void cancelNoti(Context c, int id) {
		NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	/**
	 * A null context leaves both fields null until sendNotifation fills them.
	 */
	public ReleaseBroadcastSender(Context context) {
		if (context != null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationBuilder = new NotificationCompat.Builder(context);
		}
	}

}

/*
 * Stand-in for the Umeng push SDK, which this machine can't reach: message statistics, which
 * the stand-in does not collect.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

	private static UTrack instance;

	private UTrack() {
	}

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	/** 统计消息点击：替身不统计。 */
	public void trackMsgClick(UMessage msg) {
	}
}

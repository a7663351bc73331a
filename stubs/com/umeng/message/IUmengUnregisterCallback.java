/*
 * Stand-in for the Umeng push SDK, which this machine can't reach: called by PushAgent.disable
 * once push is turned off.
 */
package com.umeng.message;

public interface IUmengUnregisterCallback {

	void onUnregistered(String registrationId);
}

/*
 * Stand-in for the Umeng push SDK, which this machine can't reach: called by PushAgent.enable
 * once the device is registered.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}

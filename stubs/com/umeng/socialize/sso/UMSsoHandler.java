/*
 * Stand-in for the Umeng social SDK, which this machine can't reach: takes the result of a
 * sign-in done through a platform's own app.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}

/*
 * Stand-in for the Umeng social SDK's WeChat callback screen, which this machine can't reach:
 * WeChat opens it to hand back a share or sign-in result. The stand-in never goes through
 * WeChat, so there is no result to read and the screen closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

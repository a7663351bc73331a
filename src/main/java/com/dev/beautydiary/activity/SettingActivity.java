/*
 * Settings screen whose three actions are wired in onCreate: edit the profile, send feedback and
 * log out. Editing opens AddUserInfoActivity with the session user stored in shared preferences.
 * Feedback is sent as a GET request, and its parsed JSON reply decides which toast appears. Logout
 * ends on the home screen.
 */
package com.dev.beautydiary.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dev.beautydiary.R;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.JsonResult;
import com.dev.beautydiary.parser.SimpleInfoParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.Util;
import com.umeng.lib.PushManager;
import com.squareup.okhttp.Request;

/**
 * 设置：编辑资料、意见反馈、退出登录。
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SettingActivity";
	private Context context;
	private EditText feedbackEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		feedbackEdit = (EditText) findViewById(R.id.edit_feedback);
		findViewById(R.id.tv_edit_info).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	/**
	 * Every title-bar event closes the screen, whatever its id.
	 */
	@Override
	protected void handleTitleBarEvent(int eventId) {
		finish();
	}

	/**
	 * Nothing on this screen depends on a login, so the callback is empty.
	 */
	@Override
	public void loginSucc() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit_info:
			Intent intent = new Intent(context, AddUserInfoActivity.class);
			// The session user from shared preferences is passed under key_entity.
			intent.putExtra("key_entity", SharedPrefUtil.getInstance().getSession());
			startActivity(intent);
			break;
		case R.id.btn_feedback:
			sendFeedback();
			break;
		case R.id.btn_logout:
			logout();
			break;
		}
	}

	private void sendFeedback() {
		// The text is trimmed first, so input of only spaces counts as empty and shows the
		// empty-feedback toast without sending a request.
		String text = feedbackEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			DialogUtils.showToast(context, getString(R.string.setting_feedback_empty));
			return;
		}
		// The content is URI-encoded and appended after the base query parameters, e.g. "a b"
		// becomes content=a%20b.
		String url = HttpUtil.addBaseGetParams(UrlConst.SETTING_FEEDBACK) + "&content=" + Uri.encode(text);
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.d(TAG, "error e=" + e.getMessage());
				DialogUtils.showToast(context, getString(R.string.setting_feedback_failed));
			}

			@Override
			public void onResponse(String response) {
				LogUtil.d(TAG, "response=" + response);
				// The reply is parsed with the key perform. Only the success code clears the box;
				// any other code shows the server's error message.
				JsonResult<String> result = (JsonResult<String>) new SimpleInfoParser("perform").parse(response);
				if (result.getErrorCode() == UrlConst.SUCCESS_CODE) {
					feedbackEdit.setText("");
					DialogUtils.showToast(context, getString(R.string.setting_feedback_succ));
				} else {
					DialogUtils.showToast(context, result.getErrorMsg());
				}
			}
		});
	}

	/**
	 * 解除推送别名、清除登录信息、通知各页面，再回到首页（不带参数的 intent 让首页回到初始状态）。
	 */
	private void logout() {
		// The alias is removed using the uid of the session that is about to be cleared, so this
		// call comes before clearSession.
		PushManager.getInstance().removeAlias(SharedPrefUtil.getInstance().getUid());
		SharedPrefUtil.getInstance().clearSession();
		Util.sendBroadCast(context, "action_broadcat_logout_succ");
		startActivity(new Intent(this, HomeActivity.class));
		// finish removes this screen from the back stack, so pressing back after logout does not
		// return here.
		finish();
	}
}

/*
 * Base fragment that lets subclasses register for app broadcasts and turns each action into one of
 * its hook methods: login or user-info changes, logout, diary changes and release changes. Every
 * hook except updateUserInfo does nothing unless it is overridden. The fragment owns its receiver
 * and removes it in onDestroy.
 */
package com.dev.beautydiary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import com.dev.beautydiary.entity.FailureCardEntity;
import com.dev.beautydiary.utils.LogUtil;

/**
 * 各页面 Fragment 的基类：刷新回调，以及与 BaseActivity 相同的广播接收。
 */
public abstract class BaseFragment extends Fragment {
	private static final String TAG = "BaseFragment";

	private BroadcastReceiver mReceiver;
	/**
	 * The context that was used to register, kept so that unregistering uses the same one even if
	 * getActivity later returns null.
	 */
	private Context receiverContext;

	/** 登录、用户信息变化时为 true，退出登录时为 false */
	public abstract void updateUserInfo(boolean isLogin);

	public void onRefresh(boolean refresh) {
	}

	public void refreshPage(Object obj) {
	}

	public void refreshUI(String id, String type) {
	}

	public void refreshReleaseUI(FailureCardEntity entity) {
	}

	private void unregisterReceiver() {
		if (mReceiver != null && receiverContext != null) {
			receiverContext.unregisterReceiver(mReceiver);
		}
		mReceiver = null;
		receiverContext = null;
	}

	public void registerReceiver(String[] filers) {
		// A second call first drops the old receiver, so only the latest set of actions stays
		// registered.
		unregisterReceiver();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.d(TAG, "receiver_action=" + intent.getAction());
				if (intent.getAction().equals("action_broadcat_login_succ")
						|| intent.getAction().equals("action_broadcat_userinfo_succ")) {
					updateUserInfo(true);
				} else if (intent.getAction().equals("action_broadcat_logout_succ")) {
					updateUserInfo(false);
				} else if (intent.getAction().equals("action_broadcat_feed_change")) {
					// 关注、取消关注的广播不带 type_id，也要通知（MeFragment 据此更新关注数）
					String feedid = intent.getStringExtra("type_id");
					// A missing key_type gives 0, so type becomes "0".
					String type = intent.getIntExtra("key_type", 0) + "";
					refreshUI(feedid == null ? "" : feedid, type);
				} else if (intent.getAction().equals("action_broadcat_feed_release_change")) {
					// 全部发布的广播不带实体
					FailureCardEntity entity = (FailureCardEntity) intent.getSerializableExtra("key_entity");
					if (entity != null) {
						refreshReleaseUI(entity);
					}
				}
			}
		};
		// With no actions or no attached activity, the receiver is built but not registered, and
		// receiverContext stays null, so unregistering skips it.
		if (filers != null && filers.length > 0 && getActivity() != null) {
			IntentFilter filter = new IntentFilter();
			for (int i = 0; i < filers.length; i++) {
				filter.addAction(filers[i]);
			}
			receiverContext = getActivity();
			receiverContext.registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}
}

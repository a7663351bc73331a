/*
 * Robolectric tests of the settings screen: editing the nickname on the profile-edit screen it
 * opens, sending feedback, logging out, and clearing the session while home's account request is
 * still pending. rename types a nickname, taps done and returns the toast that follows, so each
 * nickname rule is checked by its message. The tests use PublishTest's open, tap and waitText, and
 * check results against the shared backend.
 */
package com.dev.beautydiary;

import static com.dev.beautydiary.PublishTest.open;
import static com.dev.beautydiary.PublishTest.tap;
import static com.dev.beautydiary.PublishTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dev.beautydiary.activity.HomeActivity;
import com.dev.beautydiary.activity.SettingActivity;
import com.dev.beautydiary.activity.UserInfoActivity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.utils.SharedPrefUtil;

/** Edit the profile from settings; feedback and logout. */
public class SettingTest extends AppTestBase {

	@Test
	public void editProfileKeepsNicknameRulesAndSavesAGoodOne() throws Exception {
		login("13900000042");
		String uid = SharedPrefUtil.getInstance().getUid();
		SettingActivity setting = start(SettingActivity.class, new Intent());
		setting.findViewById(R.id.tv_edit_info).performClick();
		// The edit screen gets the logged-in user's entity under key_entity, so it must carry the
		// same uid.
		Intent edit = shadowOf(setting).getNextStartedActivity();
		assertEquals(uid, ((UserEntity) edit.getSerializableExtra("key_entity")).getUid());
		Activity info = open(edit);
		// An empty name, a two-character name and a taken name each give their own toast and keep
		// the screen open.
		assertEquals(info.getString(R.string.tips_nick_empty), rename(info, ""));
		assertEquals(info.getString(R.string.tips_nick_too_short), rename(info, "ab"));
		assertEquals(info.getString(R.string.tips_nick_exist), rename(info, "丽丽"));
		assertFalse(info.isFinishing());
		// Only a valid, free name gives the success toast and finishes the edit screen.
		assertEquals(info.getString(R.string.tip_modify_success), rename(info, "t4昵称42"));
		assertTrue(info.isFinishing());
		// the profile page, read back from the backend, shows the new name
		waitText(start(UserInfoActivity.class, new Intent().putExtra("type_id", uid)), "t4昵称42");
	}

	@Test
	public void feedbackReachesBackendAndLogoutReturnsHome() throws Exception {
		login("13900000043");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		((ViewGroup) ((ViewGroup) home.get().findViewById(R.id.view_nav)).getChildAt(3)).getChildAt(0).performClick();
		tap(home.get(), "设置");
		Activity setting = open(shadowOf(home.get()).getNextStartedActivity());
		String text = "t4反馈" + System.nanoTime();
		((EditText) setting.findViewById(R.id.edit_feedback)).setText(text);
		setting.findViewById(R.id.btn_feedback).performClick();
		// Waits for the success toast, then checks that the backend received exactly the typed
		// text.
		waitUntil(() -> setting.getString(R.string.setting_feedback_succ).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.feedbacks().contains(text));

		setting.findViewById(R.id.btn_logout).performClick();
		assertFalse(SharedPrefUtil.getInstance().isLogin());
		assertTrue(setting.isFinishing());
		// Logout starts HomeActivity with no extras or data; the intent is then delivered to the
		// running home through newIntent.
		Intent back = shadowOf(setting).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getExtras() == null && back.getData() == null);
		home.newIntent(back);
		// After logout, home must come back on its first tab.
		assertTrue(((ViewGroup) ((ViewGroup) home.get().findViewById(R.id.view_nav)).getChildAt(0)).getChildAt(0).isSelected());
		waitText(home.get(), "相机");
	}

	@Test
	public void logoutBeforeTheAccountAnswerKeepsHomeRunning() throws Exception {
		login("13900000044");
		HomeActivity home;
		// BackendServer.api is synchronized on the backend, so holding its monitor keeps home's
		// requests unanswered until the session is cleared.
		synchronized (backend) {
			home = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN));
			SharedPrefUtil.getInstance().clearSession();
		}
		// Gives home's delayed account answer time to arrive after logout.
		idleFor(1500);
		assertFalse(SharedPrefUtil.getInstance().isLogin());
		waitText(home, "相机");
	}

	/** Types the nickname, taps done, and returns the toast it brings. */
	private static String rename(Activity info, String name) throws Exception {
		// Clears earlier toasts, so the wait sees only the toast brought by this rename.
		ShadowToast.reset();
		((EditText) info.findViewById(R.id.edit_nick)).setText(name);
		tap(info, "完成");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}

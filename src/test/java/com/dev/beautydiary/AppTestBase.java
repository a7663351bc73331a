package com.dev.beautydiary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.dev.beautydiary.activity.BindTelActivity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.utils.SharedPrefUtil;

/**
 * Runs the app under Robolectric against the backend stand-in, reached through the JVM's proxy setting
 * (the hosts in the app's URLs stay as written).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer backend;

	@BeforeClass
	public static void startBackend() {
		if (backend == null) {
			backend = BackendServer.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		}
	}

	/** Lets the main looper run (answers from the network arrive through it) until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper's delayed messages up to ms from now (e.g. the 500 ms refresh delay). */
	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** Every shown text under the view, in order. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && !(view instanceof EditText)) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Logs in on the phone-login screen, as a logged-out user is sent there by Util.checkLogin. */
	protected static void login(final String mobile) throws Exception {
		Intent intent = new Intent().putExtra("key_entity", new UserEntity()).putExtra("key_type", 0);
		BindTelActivity activity = start(BindTelActivity.class, intent);
		((EditText) activity.findViewById(R.id.edit_phone)).setText(mobile);
		activity.findViewById(R.id.btn_get_verify_code).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return backend.codeFor(mobile) != null;
			}
		});
		((EditText) activity.findViewById(R.id.edit_verify_code)).setText(backend.codeFor(mobile));
		activity.findViewById(R.id.btn_complete).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPrefUtil.getInstance().isLogin();
			}
		});
	}
}

package com.dev.beautydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.dev.beautydiary.activity.BindTelActivity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.squareup.okhttp.ConnectionPool;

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
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(backend.tlsProxyPort()));
			System.setProperty("javax.net.ssl.trustStore", backend.trustStore().getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "backend");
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

	/**
	 * GET an endpoint of the backend stand-in straight (no proxy setting involved) as the holder of token, as
	 * another phone running the app would; query is "k=v&k=v" (values encoded). Asserts success.
	 */
	protected static JSONObject api(String token, String endpoint, String query) throws Exception {
		URL url = new URL("http://127.0.0.1:" + backend.port() + "/beauty/v1.2/interface/" + endpoint + "?token="
				+ token + "&" + query);
		Scanner in = new Scanner(url.openConnection(Proxy.NO_PROXY).getInputStream(), "UTF-8");
		JSONObject answer = new JSONObject(in.useDelimiter("\\A").next());
		in.close();
		assertEquals(endpoint + ": " + answer, BackendServer.SUCCESS, answer.getInt("code"));
		return answer;
	}

	/** Logs a user in through the API (an empty name keeps the backend's default); returns the answer's data (uid, name, token). */
	protected static JSONObject apiLogin(String mobile, String name) throws Exception {
		api("", "login/getcode", "mobile=" + mobile);
		return api("", "login", "mobile=" + mobile + "&code=" + backend.codeFor(mobile) + "&name=" + enc(name))
				.getJSONObject("data");
	}

	/** Publishes a diary with one untagged picture; returns its id. */
	protected static String apiPost(String token, String text) throws Exception {
		return apiPost(token, text, "0", "");
	}

	/** Publishes a diary with one picture carrying tags (a JSON array, or 0), plus extra parameters. */
	protected static String apiPost(String token, String text, String tags, String extra) throws Exception {
		return api(token, "statuses/update", "status=" + enc(text) + "&tags=" + enc("{\"p" + System.nanoTime() + "\":" + tags + "}")
				+ extra).getJSONObject("data").getString("status_id");
	}

	/** The token of the user logged in through the app. */
	protected static String appToken() {
		return SharedPrefUtil.getInstance().getToken();
	}

	protected static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Taps a tab of HomeActivity's bottom bar. */
	protected static void tapTab(Activity home, int pos) {
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.view_nav)).getChildAt(pos)).getChildAt(0).performClick();
	}

	/** Waits for the shown fragment of the class in the activity; returns its view. */
	protected static View fragmentView(final FragmentActivity activity, final Class<?> cls) throws Exception {
		final View[] view = new View[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
					view[0] = cls.isInstance(f) && f.isVisible() ? f.getView() : view[0];
				}
				return view[0] != null;
			}
		});
		return view[0];
	}

	/** Waits until the list (found by id under root) holds at least n cards, then lays it out. */
	protected static RecyclerView waitForCards(final View root, final int id, final int n) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				RecyclerView list = (RecyclerView) root.findViewById(id);
				return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= n;
			}
		});
		idleFor(100);
		return (RecyclerView) root.findViewById(id);
	}

	/** Points the proxy setting at a closed port (the backend can't be reached), or back at the backend. */
	protected static void reachable(boolean on) throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(on ? backend.port() : closed.getLocalPort()));
		System.setProperty("https.proxyPort", String.valueOf(on ? backend.tlsProxyPort() : closed.getLocalPort()));
		ConnectionPool.getDefault().evictAll();
	}

	/** Takes the device's active network away (HttpUtil.isConnected is false), or gives it back. */
	protected static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		network = on ? network : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	private static NetworkInfo network;

	/** Drags the pull-to-refresh layout down and lets go (the list is at its top), as a pull-to-refresh. */
	protected static void pullDown(View refresh) {
		float y = 4 * 64 * refresh.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + y / 2, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 10 + y, 0));
	}

	/** Lays the list out short and scrolls it from its top to its end, where a load-more starts. */
	protected static void scrollToEnd(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100);
		list.scrollBy(0, -100000);
		list.scrollBy(0, 100000);
	}
}

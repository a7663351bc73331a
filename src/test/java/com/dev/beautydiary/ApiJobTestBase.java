package com.dev.beautydiary;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dev.beautydiary.utils.SharedPrefUtil;

/**
 * Helpers for job tests where another user acts: that user works the backend stand-in's API
 * directly, as another phone running the app would.
 */
public abstract class ApiJobTestBase extends AppTestBase {

	/** GET an endpoint of the backend stand-in as the holder of token; query is "k=v&k=v" (values encoded). */
	protected static JSONObject api(String token, String endpoint, String query) throws Exception {
		URL url = new URL("http://127.0.0.1:" + backend.port() + "/beauty/v1.2/interface/" + endpoint + "?token="
				+ token + "&" + query);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream in = conn.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		JSONObject answer = new JSONObject(body);
		if (answer.getInt("code") != 100000) {
			throw new AssertionError(endpoint + ": " + body);
		}
		return answer;
	}

	/** Logs another user in through the API; returns the login answer's data (uid, name, token). */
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
}

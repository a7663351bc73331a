package com.dev.beautydiary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Common request parameters and the network state.
 */
public class HttpUtil {

	/**
	 * Appends the common query parameters right after the url's '?': the logged-in user's token
	 * (URL-safe base64 of UrlConst.TOKEN_FORMAT, empty when logged out). Callers then append
	 * "&k=v".
	 */
	public static String addBaseGetParams(String url) {
		return url + "token=" + SharedPrefUtil.getInstance().getToken();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

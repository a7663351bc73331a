package com.dev.beautydiary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dev.beautydiary.ApplicationConfig;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.UserEntity;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONObject;

/**
 * The logged-in user's session, mobile number and request token, kept in SharedPreferences of
 * the application context (ApplicationConfig.getInstance()).
 */
public class SharedPrefUtil {

	private static final String PREF_NAME = "beautydiary_session";
	private static final String KEY_SESSION = "session";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_LOGIN_TOKEN = "login_token";

	/**
	 * 登录时间（秒），写入token的t字段
	 */
	public static long LAST_TIME = 0;

	private static SharedPrefUtil instance = null;

	private SharedPrefUtil() {
	}

	public static synchronized SharedPrefUtil getInstance() {
		if (instance == null) {
			instance = new SharedPrefUtil();
		}
		return instance;
	}

	/**
	 * Looked up on every call, so the preferences always belong to the current Application.
	 */
	private SharedPreferences getPref() {
		return ApplicationConfig.getInstance().getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * @param json the session as UserEntity.buildJsonObject() writes it
	 */
	public void setUserSession(String json) {
		getPref().edit().putString(KEY_SESSION, json).commit();
	}

	/**
	 * @return the stored user, or null when nobody is logged in
	 */
	public UserEntity getSession() {
		String json = getPref().getString(KEY_SESSION, "");
		if (!TextUtil.isNotNull(json)) {
			return null;
		}
		try {
			UserEntity user = new UserEntity(new JSONObject(json));
			user.setMobile(getMobile());
			return user;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isLogin() {
		return TextUtil.isNotNull(getUid());
	}

	/**
	 * @return the session uid, or "" when nobody is logged in
	 */
	public String getUid() {
		UserEntity user = getSession();
		if (user == null || user.getUid() == null) {
			return "";
		}
		return user.getUid();
	}

	public String getMobile() {
		return getPref().getString(KEY_MOBILE, "");
	}

	public void setMobile(String mobile) {
		getPref().edit().putString(KEY_MOBILE, mobile).commit();
	}

	/**
	 * Keeps the decrypted token of the login answer; setToken takes its i and s from it.
	 */
	public void setLoginToken(String plainToken) {
		getPref().edit().putString(KEY_LOGIN_TOKEN, plainToken).commit();
	}

	/**
	 * Builds the request token from the session uid, the mobile, LAST_TIME and the i/s values of
	 * the login token (UrlConst.TOKEN_FORMAT), URL-safe base64 encoded, and stores it.
	 */
	public void setToken() {
		Map<String, String> login = Util.splitToken(getPref().getString(KEY_LOGIN_TOKEN, ""));
		String plain = String.format(UrlConst.TOKEN_FORMAT, getUid(), getMobile(), LAST_TIME,
				valueOf(login.get("i")), valueOf(login.get("s")));
		String token = Base64.encodeToString(plain.getBytes(Charset.forName("UTF-8")),
				Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		getPref().edit().putString(KEY_TOKEN, token).commit();
	}

	/**
	 * @return the request token, or "" when nobody is logged in
	 */
	public String getToken() {
		return getPref().getString(KEY_TOKEN, "");
	}

	/**
	 * 退出登录：清除会话、手机号和token
	 */
	public void clearSession() {
		getPref().edit().clear().commit();
		LAST_TIME = 0;
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}
}

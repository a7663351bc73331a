package com.dev.beautydiary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dev.beautydiary.activity.BindTelActivity;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.SimpleEntity;
import com.dev.beautydiary.entity.TagParentEntity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login checks, the login token, the local catalogue cache (categories and cities) and small
 * view helpers shared by the screens.
 */
public class Util {

	private static final String TAG = "Util";

	// 本地缓存（分类树、城市列表）
	private static final String CACHE_NAME = "beautydiary_app_data";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_CITY = "city";
	/** getCategoryList page size */
	private static final int CATEGORY_PAGE_SIZE = 20;

	/**
	 * @return true when a user is logged in; otherwise opens the phone login screen
	 *         (BindTelActivity) and returns false
	 */
	public static boolean checkLogin(Context context) {
		if (SharedPrefUtil.getInstance().isLogin()) {
			return true;
		}
		Intent intent = new Intent(context, BindTelActivity.class);
		intent.putExtra("key_entity", new UserEntity());
		intent.putExtra("key_type", 0);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return false;
	}

	public static boolean isOwner(String uid) {
		return TextUtil.isNotNull(uid) && uid.equals(SharedPrefUtil.getInstance().getUid());
	}

	/**
	 * Decodes the token of the login answer: URL-safe base64 of "u=..&m=..&t=..&i=..&s=..", or
	 * that string as it is. The decoded token is kept (SharedPrefUtil.setLoginToken) for the
	 * request token that setToken builds.
	 *
	 * @return the plain token, or "" when it cannot be read
	 */
	public static String decryptToken(Context context, String token) {
		if (!TextUtil.isNotNull(token)) {
			return "";
		}
		String plain = "";
		try {
			plain = new String(Base64.decode(token, Base64.URL_SAFE | Base64.NO_WRAP),
					Charset.forName("UTF-8"));
		} catch (IllegalArgumentException e) {
			// not base64: the plain form
		}
		if (!TextUtil.isNotNull(splitToken(plain).get("u"))) {
			plain = token;
		}
		if (!TextUtil.isNotNull(splitToken(plain).get("u"))) {
			return "";
		}
		SharedPrefUtil.getInstance().setLoginToken(plain);
		return plain;
	}

	/**
	 * Splits "k=v&k=v" into a HashMap; a null or empty token gives an empty map.
	 */
	public static Map<String, String> splitToken(String token) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(token)) {
			return map;
		}
		for (String pair : token.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				map.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		return map;
	}

	/**
	 * 11位手机号：1开头，第二位3-9
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/**
	 * Draws the follow button from user.isFollow(); one's own user gets no follow button.
	 */
	public static void setFollow(Context context, Button button, UserEntity user) {
		if (isOwner(user.getUid())) {
			button.setVisibility(View.INVISIBLE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		button.setSelected(user.isFollow());
		button.setText(user.isFollow() ? "已关注" : "+关注");
	}

	/**
	 * 性别图标：1男（蓝）2女（粉），其他不显示
	 */
	public static void setGender(Context context, ImageView imageView, int gender) {
		if (gender != 1 && gender != 2) {
			imageView.setImageDrawable(null);
			return;
		}
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);
		shape.setColor(gender == 1 ? Color.rgb(0x4a, 0x90, 0xe2) : Color.rgb(0xf0, 0x62, 0x92));
		int size = (int) (12 * context.getResources().getDisplayMetrics().density);
		shape.setSize(size, size);
		imageView.setImageDrawable(shape);
	}

	public static void sendBroadCast(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void hideSoftInput(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showSoftInput(Activity activity, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Fetches the category tree (category/all) and the city lists (area/recommend) and keeps
	 * each answer's data object in the local cache read by getCategoryList and getCityList.
	 */
	public static void initAppData(Context context) {
		final SharedPreferences cache = context.getApplicationContext()
				.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
		fetchToCache(HttpUtil.addBaseGetParams(UrlConst.GET_CATEGORY_CACHE), cache, KEY_CATEGORY);
		fetchToCache(HttpUtil.addBaseGetParams(UrlConst.GET_CITY_CACHE), cache, KEY_CITY);
	}

	private static void fetchToCache(String url, final SharedPreferences cache, final String key) {
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LogUtil.d(TAG, key + " error e=" + e.getMessage());
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject root = new JSONObject(response);
					JSONObject data = root.optJSONObject("data");
					if (root.optInt("code") == UrlConst.SUCCESS_CODE && data != null) {
						cache.edit().putString(key, data.toString()).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static JSONObject readCache(Context context, String key) {
		String json = context.getApplicationContext()
				.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getString(key, "");
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param type "1" 国内, "2" 国外, "3" 热门
	 * @return the cached cities (id = area id, desc = name), or null before the cache is filled
	 */
	public static List<SimpleEntity> getCityList(Context context, String type) {
		JSONObject data = readCache(context, KEY_CITY);
		if (data == null) {
			return null;
		}
		String key = "1".equals(type) ? "china" : "2".equals(type) ? "foreign" : "hot";
		JSONArray array = data.optJSONArray(key);
		List<SimpleEntity> list = new ArrayList<SimpleEntity>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				list.add(new SimpleEntity(obj));
			}
		}
		return list;
	}

	/**
	 * The cached category tree: both parents empty give the top level, parent1 its children,
	 * parent1 and parent2 the children of parent2. Pages hold CATEGORY_PAGE_SIZE entries.
	 *
	 * @return the entries, or null when the cache is empty or a parent is unknown
	 */
	public static List<TagParentEntity> getCategoryList(Context context, String parent1,
			String parent2, int page) {
		JSONObject data = readCache(context, KEY_CATEGORY);
		if (data == null) {
			return null;
		}
		JSONArray nodes = data.optJSONArray("list");
		if (!TextUtils.isEmpty(parent1)) {
			nodes = findSub(nodes, parent1);
			if (!TextUtils.isEmpty(parent2)) {
				nodes = findSub(nodes, parent2);
			}
		}
		if (nodes == null) {
			return null;
		}
		ArrayList<TagParentEntity> list = new ArrayList<TagParentEntity>();
		int start = (Math.max(page, 1) - 1) * CATEGORY_PAGE_SIZE;
		for (int i = start; i < nodes.length() && i < start + CATEGORY_PAGE_SIZE; i++) {
			JSONObject obj = nodes.optJSONObject(i);
			if (obj != null) {
				TagParentEntity entity = new TagParentEntity();
				entity.setId(obj.optString("id"));
				entity.setDesc(obj.optString("name"));
				list.add(entity);
			}
		}
		return list;
	}

	private static JSONArray findSub(JSONArray nodes, String id) {
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject obj = nodes.optJSONObject(i);
			if (obj != null && id.equals(obj.optString("id"))) {
				return obj.optJSONArray("sub");
			}
		}
		return null;
	}
}

/*
 * Static text helpers for the screens: checking server strings for real content, counting display
 * width, highlighting a substring and turning stored timestamps into relative labels.
 */
package com.dev.beautydiary.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文字处理。
 */
public class TextUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 不为 null、不为空白，也不是服务器为空值发来的 "null"。
	 */
	public static boolean isNotNull(String str) {
		// Both checks use the trimmed text, so "   " and " null " both count as empty.
		return str != null && str.trim().length() > 0 && !"null".equals(str.trim());
	}

	/**
	 * 字节长度：ASCII 字符算 1，其他字符（如汉字）算 2。
	 */
	public static int getByteCount(String str) {
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			// Any char from 0x80 up counts 2, not only Chinese; for example "ab美" gives 1 + 1 + 2
			// = 4.
			count += str.charAt(i) < 0x80 ? 1 : 2;
		}
		return count;
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss。
	 */
	public static String getCurDate() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/**
	 * 数量显示：超过 99 显示 "99+"。
	 */
	public static String numberFormat(int num) {
		return num > 99 ? "99+" : String.valueOf(num);
	}

	/**
	 * 把 text 中第一次出现的 highLight 显示为 colorId 的颜色。
	 */
	public static CharSequence highLightText(Context context, String text, String highLight, int colorId) {
		SpannableString span = new SpannableString(text == null ? "" : text);
		// A null highLight yields -1, and an empty one matches at 0 but fails the length check, so
		// neither colours anything.
		int start = highLight == null ? -1 : span.toString().indexOf(highLight);
		if (start >= 0 && highLight.length() > 0) {
			span.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), start,
					start + highLight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * 把 yyyy-MM-dd HH:mm:ss 的时间换成“刚刚”、“n分钟前”、“n小时前”、“n天前”，一个月以前显示日期。
	 * 无法解析时原样返回。
	 */
	public static String getStandardDate(String time) {
		if (!isNotNull(time)) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat(DATE_FORMAT).parse(time.trim());
		} catch (ParseException e) {
			return time;
		}
		// Whole minutes, truncated; a time in the future gives a negative count and falls into the
		// first branch.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// For example, 150 minutes gives 150 / 60 = 2, so "2小时前".
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		// At 30 days or more, the text before the first whitespace is returned, the yyyy-MM-dd
		// part.
		return time.trim().split("\\s+")[0];
	}
}

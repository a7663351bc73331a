/*
 * Static helpers that read the screen width and the system status bar height, both in pixels, from
 * the context's resources.
 */
package com.dev.beautydiary.view;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

	private ScreenUtils() {
	}

	/** 屏幕宽度（px） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 状态栏高度（px），取不到时为 0 */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, and the height then
		// falls back to 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}

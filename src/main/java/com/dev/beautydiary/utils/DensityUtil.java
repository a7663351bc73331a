/*
 * Returns the current screen width and height in pixels, taken from the display metrics of the
 * context's resources.
 */
package com.dev.beautydiary.utils;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class DensityUtil {

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}

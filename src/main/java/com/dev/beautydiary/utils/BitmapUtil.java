package com.dev.beautydiary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding and scaling pictures.
 */
public class BitmapUtil {

	public static Bitmap getResizeBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Decodes the local picture at path, crops its centre square and scales it to size x size.
	 *
	 * @return null when the file cannot be decoded
	 */
	public static Bitmap getSquareBitmap(Context context, String path, int size) {
		if (path != null && path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.min(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		while (side / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int square = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - square) / 2,
				(bitmap.getHeight() - square) / 2, square, square);
		return Bitmap.createScaledBitmap(cropped, size, size, true);
	}
}

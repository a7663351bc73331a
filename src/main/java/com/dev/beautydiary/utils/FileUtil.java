package com.dev.beautydiary.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writing bitmaps to files and taking a picture with the camera.
 */
public class FileUtil {

	/**
	 * Writes the bitmap as JPEG to path.
	 *
	 * @return false when there is no bitmap or the file cannot be written
	 */
	public static boolean saveToFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the camera to take a picture into fileName in the public camera directory.
	 *
	 * @return the full path the camera writes to
	 */
	public static String startImageCapture(Activity activity, int requestCode, String fileName) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		File file = new File(dir, fileName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
		return file.getAbsolutePath();
	}
}

package com.dev.beautydiary.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture URLs and the app's local directories.
 */
public class StorageUtil {

	/** 图片加载缓存目录 */
	public static final int DIR_IMAGE_CACHE = 100;

	// 图片服务：上传接口同一主机
	private static final String PIC_SHOW_URL = "http://uppic.app-server.example/beauty/interface/picture/show?";

	public static String getPid2Url(String pid) {
		return getPid2Url(pid, "small");
	}

	/**
	 * @return the URL the picture id is served at; a value that already is a URL (http, file://)
	 *         comes back unchanged, an empty one as ""
	 */
	public static String getPid2Url(String pid, String size) {
		if (TextUtils.isEmpty(pid)) {
			return "";
		}
		if (pid.contains("://")) {
			return pid;
		}
		return PIC_SHOW_URL + "pid=" + pid + "&size=" + size;
	}

	/**
	 * @param type 100 图片加载缓存目录, 101 裁剪后保存的图片目录
	 * @return the directory path for the type, created if missing, ending with a separator
	 */
	public static String getDirByType(Context context, int type) {
		File dir;
		if (type == DIR_IMAGE_CACHE) {
			dir = new File(context.getCacheDir(), "images");
		} else {
			File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			dir = base != null ? base : new File(context.getFilesDir(), "pictures");
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 相机拍照的文件名
	 */
	public static String getCameraFileName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
				+ ".jpg";
	}
}

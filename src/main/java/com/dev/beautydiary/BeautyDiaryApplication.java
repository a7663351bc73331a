package com.dev.beautydiary;

import com.dev.beautydiary.image.control.ImgConfig;
import com.umeng.lib.PushManager;

/**
 * The application class named in the manifest. ApplicationConfig.getInstance() returns this
 * object, and PushManager keeps it for its push handlers.
 */
public class BeautyDiaryApplication extends ApplicationConfig {

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片加载器必须在任何ImageLoader调用之前初始化
		ImgConfig.initImgConfig(this);
		PushManager.getInstance().initPushMangaer(this);
	}
}

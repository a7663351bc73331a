package com.dev.beautydiary;

import android.app.Application;

/**
 * The process-wide Application object. The manifest registers BeautyDiaryApplication, which
 * extends this class, so getInstance() returns that one object once its onCreate has run.
 */
public class ApplicationConfig extends Application {

	private static ApplicationConfig instance = null;

	public static ApplicationConfig getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

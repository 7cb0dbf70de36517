/*
 * Wraps the private preferences file pj_app_cache for string values; get builds a new wrapper on
 * each call, and all wrappers share that file.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用缓存，保存服务器下发的配置等文本
 */
public class AppCacheUtils {
	private SharedPreferences mSp;

	private AppCacheUtils(Context context) {
		mSp = context.getSharedPreferences("pj_app_cache", Context.MODE_PRIVATE);
	}

	public static AppCacheUtils get(Context context) {
		return new AppCacheUtils(context);
	}

	public String getString(String key) {
		// Returns null for a missing key; AppStart polls this until the configuration arrives.
		return mSp.getString(key, null);
	}

	public void put(String key, String value) {
		// apply writes to disk in the background, but the new value can be read at once.
		mSp.edit().putString(key, value).apply();
	}
}

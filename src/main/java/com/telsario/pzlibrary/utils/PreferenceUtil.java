/*
 * Reads and writes single values in the application's default shared preferences, resolving the
 * store again on every call.
 */
package com.telsario.pzlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences存取（默认配置文件）
 */
public class PreferenceUtil {

	private static SharedPreferences getPrefs(Context context) {
		// Going through the application context means an activity or a service passed in both
		// reach the same default preference file.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// apply updates memory at once and writes to disk in the background, so a following read
		// sees the value even before it is saved.
		getPrefs(context).edit().putBoolean(key, value).apply();
	}

	/** 不存在时返回"" **/
	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).apply();
	}

	public static void putLong(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).apply();
	}
}

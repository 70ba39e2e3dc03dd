package com.velritor.locbest.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences, one file per name (e.g. "global_preference").
 * Writes are committed at once. A missing string reads as null, a missing flag as false.
 */
public class PreferenceHelper {

	private static SharedPreferences prefs(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static void write(Context context, String fileName, String key, String value) {
		prefs(context, fileName).edit().putString(key, value).commit();
	}

	public static void write(Context context, String fileName, String key, boolean value) {
		prefs(context, fileName).edit().putBoolean(key, value).commit();
	}

	public static String readString(Context context, String fileName, String key) {
		return prefs(context, fileName).getString(key, null);
	}

	public static boolean readBoolean(Context context, String fileName, String key) {
		return prefs(context, fileName).getBoolean(key, false);
	}

	public static void remove(Context context, String fileName, String key) {
		prefs(context, fileName).edit().remove(key).commit();
	}
}

// Stand-in for Umeng analytics (com.umeng.analytics): records the page and screen being tracked, sends nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * This stub keeps only the latest page and screen names; Umeng would time and upload sessions.
 */
public class MobclickAgent {
	private static boolean activityDurationTrack = true;
	private static String currentPage;
	private static String currentScreen;

	public static void openActivityDurationTrack(boolean enable) {
		activityDurationTrack = enable;
	}

	public static void onPageStart(String page) {
		currentPage = page;
	}

	public static void onPageEnd(String page) {
		if (page != null && page.equals(currentPage)) {
			currentPage = null;
		}
	}

	public static void onResume(Context context) {
		currentScreen = context.getClass().getName();
	}

	public static void onPause(Context context) {
		if (context.getClass().getName().equals(currentScreen)) {
			currentScreen = null;
		}
	}
}

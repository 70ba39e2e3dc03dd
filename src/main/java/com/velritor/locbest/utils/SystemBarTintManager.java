package com.velritor.locbest.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

/**
 * Colours the status bar of an activity's window (Window.setStatusBarColor) and tells the sizes of
 * the system bars, for layouts drawn under them.
 */
public class SystemBarTintManager {

	private final Activity activity;
	private final SystemBarConfig config;
	private boolean statusBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
		this.config = new SystemBarConfig(activity);
	}

	/**
	 * Colours are applied only while tinting is enabled.
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintEnabled = enabled;
	}

	public void setStatusBarTintColor(int color) {
		if (statusBarTintEnabled && Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().setStatusBarColor(color);
		}
	}

	public SystemBarConfig getConfig() {
		return config;
	}

	/**
	 * Heights of the system bars in pixels, read once from the system resources.
	 */
	public static class SystemBarConfig {

		private final int statusBarHeight;
		private final int actionBarHeight;
		private final int navigationBarHeight;

		SystemBarConfig(Activity activity) {
			Resources res = activity.getResources();
			statusBarHeight = systemDimen(res, "status_bar_height");
			navigationBarHeight = hasNavigationBar(res) ? systemDimen(res, "navigation_bar_height") : 0;
			TypedValue tv = new TypedValue();
			actionBarHeight = activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
					? TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics()) : 0;
		}

		private static int systemDimen(Resources res, String name) {
			int id = res.getIdentifier(name, "dimen", "android");
			return id > 0 ? res.getDimensionPixelSize(id) : 0;
		}

		private static boolean hasNavigationBar(Resources res) {
			int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
			return id > 0 && res.getBoolean(id);
		}

		/**
		 * Space the status bar (and the action bar when asked) takes at the top.
		 */
		public int getPixelInsetTop(boolean withActionBar) {
			return statusBarHeight + (withActionBar ? actionBarHeight : 0);
		}

		/**
		 * Space the navigation bar takes at the bottom; 0 when there is none.
		 */
		public int getPixelInsetBottom() {
			return navigationBarHeight;
		}
	}
}

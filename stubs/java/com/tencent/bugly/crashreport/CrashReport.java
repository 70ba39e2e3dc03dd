// Stand-in for Bugly crash reporting (com.tencent.bugly.crashreport): keeps what it is given, reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	private static Context context;
	private static String appId;
	private static boolean debug;
	private static UserStrategy strategy;
	private static String userId;

	/**
	 * This stub only stores the arguments; Bugly would install its crash handler and upload
	 * reports.
	 */
	public static void initCrashReport(Context appContext, String id, boolean isDebug, UserStrategy userStrategy) {
		context = appContext;
		appId = id;
		debug = isDebug;
		strategy = userStrategy;
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static class UserStrategy {
		private final Context context;
		private String appChannel;

		public UserStrategy(Context context) {
			this.context = context;
		}

		public void setAppChannel(String channel) {
			appChannel = channel;
		}
	}
}

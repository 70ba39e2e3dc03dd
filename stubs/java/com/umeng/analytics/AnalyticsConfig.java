// Stand-in for Umeng analytics settings (com.umeng.analytics): keeps the setting it is given.
package com.umeng.analytics;

public class AnalyticsConfig {
	private static boolean encrypt;

	public static void enableEncrypt(boolean enable) {
		encrypt = enable;
	}
}

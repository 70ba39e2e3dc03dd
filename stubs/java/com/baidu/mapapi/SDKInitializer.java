// Stand-in for the Baidu map SDK (com.baidu.mapapi): start-up keeps the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context appContext) {
		context = appContext.getApplicationContext();
	}
}

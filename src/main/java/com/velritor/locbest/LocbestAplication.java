/*
 * Keeps the Application in a static field so any code can reach a Context, then sets up crash
 * reporting, the GlobalConfig singleton and the Baidu map SDK before the superclass onCreate runs.
 */
package com.velritor.locbest;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.velritor.locbest.common.GlobalConfig;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class LocbestAplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		// getContext returns null until this assignment runs, so it comes before every other
		// start-up step.
		context = this;
		LogUtils.d("LocbestAplication onCreate.");

		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
		strategy.setAppChannel("unknown");//设置渠道
		CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
		GlobalConfig.getInstance();
				
		/* 初始化百度地图sdk*/
		SDKInitializer.initialize(this);

		super.onCreate();
		
	}

	public static Context getContext() {
		return context;
	}

	@Override
	public void onTerminate() {
		LogUtils.d("LocbestAplication onTerminate.");
		super.onTerminate();
	}
	
	
}

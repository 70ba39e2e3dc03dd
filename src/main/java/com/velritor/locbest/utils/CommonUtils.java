/*
 * Small helpers that turn a Throwable's stack trace into a String, check whether the app process
 * is in the foreground, and build an HTTP Basic Authorization header. getAuthorization uses
 * getAuthorizationPwd for its password part. That part depends on the current millisecond, so each
 * call yields a different header.
 */
package com.velritor.locbest.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Base64;

import com.velritor.locbest.LocbestAplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * 小工具
 */
public class CommonUtils {

	/**
	 * 将Throwable对象的堆栈信息转换为字符串
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		// printStackTrace writes into the StringWriter's buffer, and the flushes make sure all of
		// it is there before toString reads it.
		PrintWriter pw = new PrintWriter(sw, true);
		t.printStackTrace(pw);
		pw.flush();
		sw.flush();
		return sw.toString();
	}

	/**
	 * 判断应用是否在前台
	 */
	public static boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) LocbestAplication.getContext().getSystemService(
			Context.ACTIVITY_SERVICE);
		String packageName = LocbestAplication.getContext().getPackageName();
		// The app counts as foreground when its process has foreground importance (recent tasks
		// list only the caller's own tasks, in front or not); no such process means background.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (packageName.equals(process.processName)) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * 获取授权码
	 */
	public static String getAuthorizationPwd() {
		// The same millisecond timestamp goes into the MD5 input and appears in clear after the
		// colon. The result is the Base64 of "<lowercased MD5 string>:<timestamp>".
		long currentTime = System.currentTimeMillis();
		String ts = String.valueOf(currentTime);
		StringBuilder AUTH_MD5 = new StringBuilder();
		AUTH_MD5.append(StringUtils.getMD5("YOUR_APP_KEY" + "&" + ts  + "&" + "YOUR_MASTER_SECRET").toLowerCase());
		AUTH_MD5.append(":");
		AUTH_MD5.append(ts);
		return Base64.encodeToString(AUTH_MD5.toString().getBytes(), Base64.DEFAULT);
	}

	/**
	 * 获取调用接口的Authorization请求头
	 */
	public static String getAuthorization() {
		StringBuilder sb = new StringBuilder();
		sb.append("YOUR_API_USER");
		sb.append(":");
		sb.append(getAuthorizationPwd());
		//去除回车换行符    
		String content = sb.toString().trim().replaceAll("\r|\n",""); 
		// Base64.DEFAULT wraps long output and ends it with a newline. The password's newline is
		// stripped above, and the outer encoding's line breaks are stripped here, which keeps the
		// header on one line.
		return "Basic " + Base64.encodeToString(content.getBytes(), Base64.DEFAULT).trim().replaceAll("\r|\n","");
	}
	
}

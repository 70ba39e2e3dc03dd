// Stand-in for Umeng update (com.umeng.update): an app-store check that finds the installed version is the latest.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;
	private static boolean autoPopup = true;
	private static boolean checkConfig = true;

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void setUpdateCheckConfig(boolean check) {
		checkConfig = check;
	}

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	/** The store has nothing newer: answers No on the main thread (so there is nothing to pop up). */
	private static void check() {
		final UmengUpdateListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onUpdateReturned(UpdateStatus.No, null);
			}
		});
	}
}

/*
 * Shows short messages through one shared Toast. The first call creates it with makeText; later
 * calls only change its text, and its duration where one is given, then show it again, so a newer
 * message takes over the one on screen instead of queuing another toast. Every method except
 * alertOnUIThread shows nothing unless CommonUtils.isAppOnForeground reports the app in front. The
 * View overloads first play R.anim.shake on that view.
 */
package com.velritor.locbest.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;

/**
 * Toast提示工具类
 */
public class AlertToast {

	/**
	 * Created lazily from the application context and reused by every method for the life of the
	 * process.
	 */
	public static Toast customToast = null;

	/**
	 * 最基本的吐丝
	 */
	public static void alert(String msg) {
		// In the background the message is dropped silently, and the caller gets no sign that
		// nothing showed.
		if (CommonUtils.isAppOnForeground()) {
			if (customToast == null) {
				customToast = Toast.makeText(LocbestAplication.getContext(), msg, Toast.LENGTH_SHORT);
			} else {
				// The duration is not reset here, so after a call with LENGTH_LONG this overload
				// also shows for the long duration.
				customToast.setText(msg);
			}
			customToast.show();
		}
	}

	/**
	 * 定制化吐丝
	 */
	public static void alert(String msg, int duration) {
		if (CommonUtils.isAppOnForeground()) {
			if (customToast == null) {
				customToast = Toast.makeText(LocbestAplication.getContext(),msg, duration);
			} else {
				// makeText sets the duration only when it creates the toast, so the reused toast
				// needs it set here.
				customToast.setDuration(duration);
				customToast.setText(msg);
			}
			customToast.show();
		}
	}

	/**
	 * resId is an Integer that is unboxed for makeText and setText, so it must not be null. An int
	 * argument without a View resolves here, not to the String overloads.
	 */
	public static void alert(Integer resId, int duration) {
		if (CommonUtils.isAppOnForeground()) {
			if (customToast == null) {
				customToast = Toast.makeText(LocbestAplication.getContext(), resId, duration);
			} else {
				customToast.setDuration(duration);
				customToast.setText(resId);
			}
			customToast.show();
		}
	}

	public static void alert(Integer resId) {
		if (CommonUtils.isAppOnForeground()) {
			if (customToast == null) {
				customToast = Toast.makeText(LocbestAplication.getContext(), resId, Toast.LENGTH_SHORT);
			} else {
				customToast.setText(resId);
			}
			customToast.show();
		}
	}

	public static void alert(int resId, View view) {
		if (CommonUtils.isAppOnForeground()) {
			// The view is shaken before the toast shows, so view must be non-null.
			Animation shake = AnimationUtils.loadAnimation(LocbestAplication.getContext(), R.anim.shake);
			view.startAnimation(shake);
			if (customToast == null) {
				customToast = Toast.makeText(LocbestAplication.getContext(), resId, Toast.LENGTH_SHORT);
			} else {
				customToast.setText(resId);
			}
			customToast.show();
		}
	}

	public static void alert(int resId, View view, int duration) {
		if (CommonUtils.isAppOnForeground()) {
			Animation shake = AnimationUtils.loadAnimation(LocbestAplication.getContext(), R.anim.shake);
			view.startAnimation(shake);
			if (customToast == null) {
				customToast = Toast.makeText(LocbestAplication.getContext(), resId, duration);
			} else {
				customToast.setDuration(duration);
				customToast.setText(resId);
			}
			customToast.show();
		}
	}

	public static void alert(String msg, View view) {
		if (CommonUtils.isAppOnForeground()) {
			Animation shake = AnimationUtils.loadAnimation(LocbestAplication.getContext(), R.anim.shake);
			view.startAnimation(shake);
			if (customToast == null) {
				customToast = Toast.makeText(LocbestAplication.getContext(), msg, Toast.LENGTH_SHORT);
			} else {
				customToast.setText(msg);
			}
			customToast.show();
		}
	}

	/**
	 * Posts the work to the UI thread, so callers on worker threads can use it. c must be an
	 * Activity or the cast throws. Unlike the other methods, it has no foreground check and does
	 * not reset the duration.
	 */
	public static void alertOnUIThread(Context c, final String msg) {
		((Activity) c).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (customToast == null) {
					customToast = Toast.makeText(LocbestAplication.getContext(), msg, Toast.LENGTH_SHORT);
				} else {
					customToast.setText(msg);
				}
				customToast.show();
			}
		});
	}
	
}

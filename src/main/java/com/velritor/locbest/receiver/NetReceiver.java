/*
 * Reacts to connectivity-change broadcasts in two independent steps. When the intent does not
 * report lost connectivity and the stored login_status is true, it initializes the Getui push SDK
 * and starts LocbestService with start_service_flag 2. Then, whatever the first step did, it sends
 * "com.velritor.locbest.NETCHANGE" when no network is active or when the active network has the
 * same type as the one the intent reports.
 */
package com.velritor.locbest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.common.LocbestService;
import com.velritor.locbest.utils.PreferenceHelper;
import com.igexin.sdk.PushManager;

/**
 * 网络变化广播接收
 */
public class NetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// EXTRA_NO_CONNECTIVITY defaults to false, so an intent without it is treated as
		// connected.
		if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			boolean login_flag = PreferenceHelper.readBoolean(LocbestAplication.getContext(), "global_preference", "login_status");
			if (login_flag) {
				PushManager.getInstance().initialize(context.getApplicationContext());//注册个推SDK
				Intent mIntent = new Intent(context, LocbestService.class);
				mIntent.putExtra("start_service_flag", 2);
				context.startService(mIntent);
			}
		} 
		//判断网络是否已经改变
		NetworkInfo info = (NetworkInfo)intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A report about a network other than the active one is filtered out; for example, a
		// mobile-data change while Wi-Fi stays active sends nothing.
		if (activeNetInfo == null || activeNetInfo.getType() == info.getType()) {
			Intent mIntent = new Intent("com.velritor.locbest.NETCHANGE");
			context.sendBroadcast(mIntent);
		}
	}
}

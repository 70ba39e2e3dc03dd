// Stand-in for the Getui push service (com.igexin.sdk): initialize() hands the app its client id through a broadcast.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	/** The action GettuiPushReceiver is registered for in the manifest. */
	private static final String ACTION = "com.igexin.sdk.action.YOUR_APPID";
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	/** Sends the client id (made once per install) as action 10002, as the push service does after registering. */
	public void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("getui_stub", Context.MODE_PRIVATE);
		String clientId = sp.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", clientId).apply();
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}

/*
 * Handles broadcasts from the Getui push SDK by switching on the bundle's integer "action". Action
 * 10001 carries a JSON payload. When the payload's type is 10001, its userId matches the user_id
 * stored in "global_preference", and its imei is absent or differs from this device's Android id,
 * a "login.in.view" broadcast is sent. Action 10002 carries a client id, and when that id differs
 * from the stored one, LocbestService is started with start_service_flag 1 and the new id.
 */
package com.velritor.locbest.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.common.LocbestService;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.utils.SystemTool;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

/**
 * 个推动态消息接收广播
 * 
 */
public class GettuiPushReceiver extends BroadcastReceiver {	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
            if (null != payload ) {
                String pushMsg = new String(payload);
                LogUtils.e("payload:" + pushMsg);
                try {
					JSONObject jsonObject = new JSONObject(pushMsg);
					// userId and type fall back to 0 when absent. If the stored user_id is not an
					// integer, Integer.valueOf throws, the empty catch swallows it, and nothing is
					// sent.
					int current_userId = jsonObject.optInt("userId");
					String user_id = PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id");
					int client_user_id = Integer.valueOf(user_id);
					int pushType = jsonObject.optInt("type");
					switch (pushType) {
						case 10001:  //被人踢
						    String imei = jsonObject.optString("imei");
						    // A missing imei, or one unlike this device's Android id, lets the
						    // check continue; an imei equal to this device's id stops it here.
						    if (StringUtils.isEmpty(imei) || !TextUtils.equals(imei, SystemTool.getAndroidId(LocbestAplication.getContext()))) {
							    // Both ids must be non-zero, so a payload without userId, or a
							    // stored id of 0, never sends the broadcast.
							    if (client_user_id != 0 && current_userId != 0 && current_userId == client_user_id) {
			            		    Intent mIntent = new Intent("login.in.view"); 
			            			context.sendBroadcast(mIntent);
			            		}
						    }
					    break;
					}
				} catch (Exception e) {}
            }
			break;
		case 10002:
			// 获取ClientID(CID)
			String clientId = bundle.getString("clientid");
			LogUtils.d("newClientId ====>" + clientId);
			if (!StringUtils.isEmpty(clientId)) {
				String cid = PreferenceHelper.readString(context, "global_preference", "client_id");
				LogUtils.d("oldClientId ====>" + cid);
				// The service starts only for a new or changed id: stored "" and received "abc"
				// starts it, while the same id received twice does not.
				if (StringUtils.isEmpty(cid) || !TextUtils.equals(clientId, cid)) {
					Intent intentService = new Intent(context, LocbestService.class);
					intentService.putExtra("start_service_flag", 1);
					intentService.putExtra("clientid", clientId);
					context.startService(intentService);
				}
			} else {
				PreferenceHelper.write(context, "global_preference", "client_id", clientId);
			}
			break;
		default:
			break;
		}
	}

}

// Stand-in for the Ping++ payment service (com.pingplusplus.android PaymentActivity, named .wxapi.WXPayEntryActivity): billing that answers unpaid.
package com.velritor.locbest.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pingplusplus.android.PingppLog;

public class WXPayEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
		if (PingppLog.DEBUG) {
			Log.d("PING++", "charge " + charge + " -> fail");
		}
		Intent result = new Intent();
		// Every charge is answered unpaid.
		result.putExtra("pay_result", "fail");
		result.putExtra("error_msg", "unpaid");
		result.putExtra("extra_msg", "");
		setResult(RESULT_OK, result);
		finish();
	}
}

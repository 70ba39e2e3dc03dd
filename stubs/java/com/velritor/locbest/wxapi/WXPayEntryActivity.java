// Stand-in for the Ping++ payment service (com.pingplusplus.android PaymentActivity, named .wxapi.WXPayEntryActivity): billing that answers unpaid.
package com.velritor.locbest.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pingplusplus.android.PingppLog;

public class WXPayEntryActivity extends Activity {
	/** The answer to every charge: "fail" (not paid). Nothing in the app changes it; only a test may set "success". */
	public static String answer = "fail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
		if (PingppLog.DEBUG) {
			Log.d("PING++", "charge " + charge + " -> " + answer);
		}
		Intent result = new Intent();
		result.putExtra("pay_result", answer);
		result.putExtra("error_msg", "success".equals(answer) ? "" : "unpaid");
		result.putExtra("extra_msg", "");
		setResult(RESULT_OK, result);
		finish();
	}
}

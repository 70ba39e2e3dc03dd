/*
 * Lets the user pick one payment channel for an order and starts the payment. Amount, order number
 * and address come from the launching Intent. On confirm, the chosen channel and amount are posted
 * to the server, and the returned charge JSON goes either to JDPayActivity or, for the other
 * channels, to the app's wxapi.WXPayEntryActivity started for a result. onActivityResult reads
 * pay_result and opens the success or failure screen, passing on the createdTime stored in the
 * request callback. When the isFromOrderConfirm extra is true, back navigation returns to
 * MainActivity.
 */
package com.velritor.locbest.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.PayCharge;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.DateUtil;
import com.velritor.locbest.utils.GsonUtil;
import com.velritor.locbest.utils.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pingplusplus.android.PingppLog;

@ContentView(R.layout.activity_pay_center)
public class PayCenterActivity extends BaseActivity {

	@ViewInject(R.id.tv_pay_amount)
	private TextView tvPayAmount;
	@ViewInject(R.id.ll_payment)
	private LinearLayout llPayment;
	@ViewInject(R.id.pay_alipay_check)
	private CheckBox checkAlipay;
	@ViewInject(R.id.pay_wechat_check)
	private CheckBox checkWechat;
	@ViewInject(R.id.pay_jd_check)
	private CheckBox checkJdpay;


	/**
	 * Channel codes sent to the server as the channel body parameter.
	 */
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_UPACP = "upacp";
	private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";


	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Set only in btnConfirmpay and never cleared, so it keeps the last chosen value across taps.
	 */
	private String channel;
	private String payAmount;
	private String orderSn;
	private String address;
	/**
	 * Filled in the charge callback and forwarded to the success screen in onActivityResult.
	 */
	private String createdTime;
	private boolean isFromOrderConfirm = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent(R.string.pay_center_title);
		PingppLog.DEBUG = true;
		
		payAmount = getIntent().getStringExtra("amount");
		orderSn = getIntent().getStringExtra("order_sn");
		address = getIntent().getStringExtra("address");
		isFromOrderConfirm = getIntent().getBooleanExtra("isFromOrderConfirm", false);
		String payId = getIntent().getStringExtra("pay_id");
		
		//货到付款
		if("3".equals(payId)){
			// OrderDetailActivity sends no pay_id, so when it is the caller this list stays
			// visible.
			llPayment.setVisibility(View.GONE);
		}
		
		tvPayAmount.setText(getString(R.string.price_code)+payAmount);

		// The top bar's back image follows the same rule as onBackPressed: clear back to
		// MainActivity when entered from order confirmation, then finish.
		topbarLeftImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//从订单确认页进入
				if(isFromOrderConfirm){
					startActivity(new Intent(PayCenterActivity.this,MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				finish();
			}
		});
	}
	
	/**
	 * 支付宝
	 * @param v
	 */
	@OnClick(R.id.ll_alipay)
	private void alipay(View v){
		// The three row handlers keep the checkboxes exclusive: the tapped row is checked and the
		// other two are cleared.
		checkAlipay.setChecked(true);
		checkWechat.setChecked(false);
		checkJdpay.setChecked(false);
	}
	/**
	 * 微信
	 * @param v
	 */
	@OnClick(R.id.ll_wechat)
	private void wechat(View v){
		checkWechat.setChecked(true);
		checkAlipay.setChecked(false);
		checkJdpay.setChecked(false);
	}
	
	/**
	 * 京东支付
	 * @param v
	 */
	@OnClick(R.id.ll_unionpay)
	private void unionpay(View v){
		// The ll_unionpay row drives checkJdpay, which btnConfirmpay maps to the jdpay_wap
		// channel.
		checkJdpay.setChecked(true);
		checkAlipay.setChecked(false);
		checkWechat.setChecked(false);
	}
	
	/**
	 * 确认支付
	 * @param v
	 */
	@OnClick(R.id.btn_confirm_pay)
	private void btnConfirmpay(View v){
		
		// Checked in the order alipay, wechat, jd. If none is checked, channel keeps what it held
		// before; on first use that is null and the select-payment toast is shown.
		if(checkAlipay.isChecked()){
			channel = CHANNEL_ALIPAY;
		}else if(checkWechat.isChecked()){
			channel = CHANNEL_WECHAT;
		}else if (checkJdpay.isChecked()) {
			channel = CHANNEL_JDPAY_WAP;
		}
		
		if(StringUtils.isEmpty(channel)){
			AlertToast.alert(R.string.pay_center_select_payment);
		}else if(!TextUtils.isEmpty(payAmount)){
			// An empty amount sends nothing and shows no message.
			showWaitingDialog();
			//支付
			HttpUtils mHttpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			String mAuthorization = CommonUtils.getAuthorization();
			params.addHeader("Authorization", mAuthorization);
			params.addBodyParameter("channel", channel);
			params.addBodyParameter("amount", payAmount);
			params.addBodyParameter("order_sn", orderSn);
			params.addBodyParameter("goods_name", "demoshop");
			params.addBodyParameter("body", "demoshop");
			
			mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop-backend.example/api/pay/example/pay.php", params, new HttpRequestCallBack<String>(PayCenterActivity.this, String.class) {

				@Override
				public void updateSuccess(String data) {
					hideWaitingDialog();
					// A null body shows an alert built by showMsg instead of starting payment.
					if (data == null) {
						showMsg("请求出错", "请检查URL", "URL无法获取charge");
					} else {
						PayCharge charge = GsonUtil.json2T(data, PayCharge.class);
						// The L makes the multiplication long, turning the seconds value into
						// milliseconds; 1 becomes 1000.
						createdTime = DateUtil.getDate(charge.getCreated()*1000L);
						Intent intent = new Intent();
						// The jd checkbox is read again at response time to choose the route.
						if(checkJdpay.isChecked()){
							intent.setClass(PayCenterActivity.this, JDPayActivity.class);
							intent.putExtra("charge", data);
							intent.putExtra("amount", payAmount)
								.putExtra("order_sn", orderSn)
								.putExtra("address", address)
								.putExtra("created", createdTime);
							startActivity(intent);
						}else {
							String packageName = getPackageName();
							// Other channels go to the app's own wxapi.WXPayEntryActivity, found
							// by package name, with the raw charge under the payment library's
							// CHARGE key. It is started for a result so the outcome arrives in
							// onActivityResult.
							ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
							intent.setComponent(componentName);
							intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
							startActivityForResult(intent, REQUEST_CODE_PAYMENT);
						}
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Other result codes, and pay_result values other than success
		// and fail, leave the user on this screen.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				// With RESULT_OK, data and its extras must be non-null or this throws.
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				if ("success".equals(result)) {
					
					startActivity(new Intent(this,PaySuccessActivity.class).
							putExtra("amount",payAmount)
							.putExtra("order_sn", orderSn)
							.putExtra("address", address)
							.putExtra("created", createdTime)
							);
					finish();
				} else if ("fail".equals(result)) {
					startActivity(new Intent(this,PayFailedActivity.class));
					finish();
				} 
			}
		}
	}
	
	/**
	 * Joins the title and each non-empty message with newlines; showMsg("A", "", "C") gives A,
	 * then C on the next line.
	 */
	private void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}
	@Override
	public void onBackPressed() {
		//当从订单确认页进入选择支付方式页面，此时点击返回键将返回首页
		//若不是则按返回键回到上一个页面
		if(isFromOrderConfirm){
			startActivity(new Intent(this,MainActivity.class)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();			
		}else{
			super.onBackPressed();
		}
	};
}

/*
 * Lets a user who forgot the password request an SMS verification code for a phone number, check
 * the code they enter, and then open ResetLoginPwdActivity for that number. getVcode and
 * nextAction validate the fields before posting, and each request's success callback drives the
 * next step. A successful send starts a 60-second countdown that keeps the code button disabled. A
 * successful check starts the reset screen for a result, and a RESULT_OK under REQUESTCODE closes
 * this screen as well. phoneNum and vCode are refreshed from the fields on each click and are read
 * later by the request callbacks.
 */
package com.velritor.locbest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.velritor.locbest.R;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.DeleteableEditText;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_forgot_pwd)
public class ForgotPwdActivity extends BaseActivity {
	@ViewInject(R.id.btn_forgot_pwd_next)
	private Button btnNext;
	@ViewInject(R.id.btn_get_verification_code)
	private Button btnGetVCode;

	@ViewInject(R.id.edit_forgot_pwd_phone)
	private DeleteableEditText editPhone;
	@ViewInject(R.id.edit_verification_code)
	private DeleteableEditText editVcode;

	/**
	 * Last values read from the fields. The request methods send these fields, so each click
	 * handler sets them before it starts a request.
	 */
	private String phoneNum, vCode;

	/**
	 * Tags the reset screen's launch so onActivityResult can tell its result apart from others.
	 */
	private static final int REQUESTCODE = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent(R.string.title_forgot_pwd);
		// Re-evaluates the Next button after every edit of the phone field.
		editPhone.setMyTextWatcher(new DeleteableEditText.MyTextWatcher() {
			@Override
			public void afterTextChanged() {
				showSubmitBtn();
			}
		});
	}

	private void showSubmitBtn() {
		phoneNum = editPhone.getText();
		// Only the length is checked here, so any 11 characters enable Next. The phone format is
		// checked again on click with StringUtils.isPhone.
		if (phoneNum.length() == 11) {
			btnNext.setBackgroundResource(R.drawable.selector_comm_btn);
			btnNext.setEnabled(true);
		} else {
			btnNext.setBackgroundResource(R.drawable.comm_bg_btn_grey);
			btnNext.setEnabled(false);
		}
	}

	@OnClick({ R.id.btn_get_verification_code })
	public void getVcode(View view) {
		phoneNum = editPhone.getText();

		if (StringUtils.isEmpty(phoneNum)) {
			AlertToast.alert(R.string.user_login_validate_phone_is_null,
					editPhone);
		} else if (!StringUtils.isPhone(phoneNum)) {
			AlertToast.alert(R.string.user_login_validate_phone_is_error,
					editPhone);
		} else {
			// The waiting dialog is hidden in the success callback of the request.
			showWaitingDialog();
			getVCHttpRequest();
		}
	}

	@OnClick({ R.id.btn_forgot_pwd_next })
	public void nextAction(View view) {
		phoneNum = editPhone.getText();

		if (StringUtils.isEmpty(phoneNum)) {
			AlertToast.alert(R.string.user_login_validate_phone_is_null,
					editPhone);
		} else if (!StringUtils.isPhone(phoneNum)) {
			AlertToast.alert(R.string.user_login_validate_phone_is_error,
					editPhone);
		} else {
			vCode = editVcode.getText();
			if (StringUtils.isEmpty(vCode)) {
				AlertToast.alert(R.string.toast_vcode_is_null, editVcode);
			} else if (vCode.length() < 4) {
				AlertToast.alert(R.string.toast_vcode_failure, editVcode);
			} else {
				showWaitingDialog();
				checkVCHttpRequest();
			}
		}
	}

	/**
	 * Runs 60000 ms with 1000 ms ticks. Each tick shows the remaining whole seconds before the
	 * resend text: 59999 ms becomes 59, because integer division truncates.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetVCode.setEnabled(false);
			btnGetVCode.setBackgroundResource(R.drawable.selector_get_vcode);
			btnGetVCode.setTextColor(getResources().getColor(R.color.white));
			btnGetVCode.setText((millisUntilFinished / 1000)
					+ getText(R.string.resend_vcode).toString());
		}

		@Override
		public void onFinish() {
			btnGetVCode.setEnabled(true);
			btnGetVCode.setBackgroundResource(R.drawable.selector_get_vcode);
			btnGetVCode.setTextColor(getResources().getColor(R.color.white));
			btnGetVCode.setText(R.string.reget);
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer update the button after the activity is
		// destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the reset screen ends the flow, so this screen closes too instead of
		// staying on the back stack.
		if (REQUESTCODE == requestCode && Activity.RESULT_OK == resultCode) {
			finish();
		}
	}

	/**
	 * 获取验证码接口
	 */
	private void getVCHttpRequest() {
		HttpUtils mHttpUtils = new HttpUtils();
		// Expiry 0 keeps a repeated code request from being answered by the HTTP cache.
		mHttpUtils.configDefaultHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter("type", "33396");
		params.addBodyParameter("phone", phoneNum);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/send_sms.php",
				params, new HttpRequestCallBack<String>(this, String.class) {
					@Override
					public void updateSuccess(String result) {
						hideWaitingDialog();
						// The countdown starts only once the server reports success.
						countDownTimer.start();
						AlertToast.alertOnUIThread(ForgotPwdActivity.this,
								getText(R.string.toast_get_vcode_suc)
										.toString());

					}
				});
	}

	/**
	 * 验证验证码接口
	 */
	private void checkVCHttpRequest() {
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter("phone", phoneNum);
		params.addBodyParameter("code", vCode);
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
                "https://www.shop.example/api/check_sms.php", params,
				new HttpRequestCallBack<String>(this, String.class) {
					@Override
					public void updateSuccess(String result) {
						hideWaitingDialog();
						Intent intent = new Intent(ForgotPwdActivity.this,
								ResetLoginPwdActivity.class);
						intent.putExtra("phoneNum",
								phoneNum);
						// The phone number travels to the reset screen, and its result comes back
						// to onActivityResult with REQUESTCODE.
						startActivityForResult(intent, REQUESTCODE);
					}
				});
	}
}

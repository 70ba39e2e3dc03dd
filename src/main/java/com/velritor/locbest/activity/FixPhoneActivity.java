/*
 * Runs the two-step phone change: getVcode checks the typed number and asks send_sms.php for a
 * code, starting a 60-second cooldown on success, while nextAction checks number and code and
 * sends them to check_sms.php. That request's success chains straight into user_info_edit.php,
 * whose success updates the stored user and closes the screen. phoneNum and vCode are shared
 * fields, refreshed from the inputs on each text change and check, and read by the request methods
 * when they send. Every request carries the Authorization header from CommonUtils.
 */
package com.velritor.locbest.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.LoginUserModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.DeleteableEditText;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Changes the bound phone: an SMS code is requested for the new number and checked by the shop,
 * then the shop records the number for the user (user_info_edit.php, mobile_phone) and the stored
 * user follows.
 */
@ContentView(R.layout.activity_fix_phone)
public class FixPhoneActivity extends BaseActivity {
	/**
	 * showSubmitBtn switches this button's look and enabled state as the number is typed.
	 */
	@ViewInject(R.id.btn_fix_phone_next)
	private Button btnNext;
	/**
	 * Also the countdown display: countDownTimer rewrites its text and enabled state every second.
	 */
	@ViewInject(R.id.btn_get_verification_code)
	private Button btnGetVCode;

	@ViewInject(R.id.edit_fix_phone)
	private DeleteableEditText editPhone;
	@ViewInject(R.id.edit_verification_code)
	private DeleteableEditText editVcode;

	/**
	 * Written by showSubmitBtn, checkPhone and nextAction; the request methods read them, so they
	 * must be set before a request is sent.
	 */
	private String phoneNum, vCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent(R.string.title_fix_phone);
		// Re-evaluated on every edit, so deleting down to 10 characters disables Next again.
		editPhone.setMyTextWatcher(new DeleteableEditText.MyTextWatcher() {
			@Override
			public void afterTextChanged() {
				showSubmitBtn();
			}
		});
	}

	/**
	 * Next is enabled only at exactly 11 characters; nextAction still checks the number.
	 */
	private void showSubmitBtn() {
		phoneNum = editPhone.getText();
		// Length only: any 11 characters enable Next, and the format is left to checkPhone on tap.
		if (phoneNum.length() == 11) {
			btnNext.setBackgroundResource(R.drawable.selector_comm_btn);
			btnNext.setEnabled(true);
		} else {
			btnNext.setBackgroundResource(R.drawable.comm_bg_btn_grey);
			btnNext.setEnabled(false);
		}
	}

	/**
	 * Checks the number field; false after showing what is wrong.
	 */
	private boolean checkPhone() {
		phoneNum = editPhone.getText();
		// Empty is tested first, so a blank field gets the "is null" message rather than a format
		// error.
		if (StringUtils.isEmpty(phoneNum)) {
			AlertToast.alert(R.string.user_login_validate_phone_is_null, editPhone);
			return false;
		} else if (!StringUtils.isPhone(phoneNum)) {
			AlertToast.alert(R.string.user_login_validate_phone_is_error, editPhone);
			return false;
		}
		return true;
	}

	@OnClick({ R.id.btn_get_verification_code })
	public void getVcode(View view) {
		// The dialog goes up before the request, and getVCHttpRequest's success callback closes
		// it.
		if (checkPhone()) {
			showWaitingDialog();
			getVCHttpRequest();
		}
	}

	@OnClick({ R.id.btn_fix_phone_next })
	public void nextAction(View view) {
		if (checkPhone()) {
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
	 * 60-second resend cooldown, one tick a second, as in ForgotPwdActivity.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Kept disabled on every tick, so no second code can be requested during the cooldown.
			btnGetVCode.setEnabled(false);
			btnGetVCode.setBackgroundResource(R.drawable.selector_get_vcode);
			btnGetVCode.setTextColor(getResources().getColor(R.color.white));
			// Whole seconds left, e.g. 42700 ms gives "42", followed by the resend text.
			btnGetVCode.setText((millisUntilFinished / 1000)
					+ getText(R.string.resend_vcode).toString());
		}

		@Override
		public void onFinish() {
			// Usable again only after the full 60 seconds have run out.
			btnGetVCode.setEnabled(true);
			btnGetVCode.setBackgroundResource(R.drawable.selector_get_vcode);
			btnGetVCode.setTextColor(getResources().getColor(R.color.white));
			btnGetVCode.setText(R.string.reget);
		}
	};

	@Override
	protected void onDestroy() {
		// Stops pending ticks, so they do not touch the button of a destroyed activity.
		countDownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * 获取验证码接口
	 */
	private void getVCHttpRequest() {
		HttpUtils mHttpUtils = new HttpUtils();
		mHttpUtils.configDefaultHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter("type", "33108");
		params.addBodyParameter("phone", phoneNum);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/send_sms.php",
				params, new HttpRequestCallBack<String>(this, String.class) {
					@Override
					public void updateSuccess(String result) {
						hideWaitingDialog();
						// The cooldown starts only in the success callback, after the dialog is
						// closed.
						countDownTimer.start();
						AlertToast.alertOnUIThread(FixPhoneActivity.this,
								getText(R.string.toast_get_vcode_suc).toString());
					}
				});
	}

	/**
	 * 验证验证码接口; a right code goes on to record the new number.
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
						// No hideWaitingDialog here: the dialog shown by nextAction stays up
						// through this follow-on request until fixPhoneHttpRequest succeeds.
						fixPhoneHttpRequest(phoneNum);
					}
				});
	}

	/**
	 * 修改绑定手机: the shop records the number, then the stored user takes it.
	 */
	private void fixPhoneHttpRequest(final String newPhone) {
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		// The user id comes from the "global_preference" store under "user_id", not from the
		// in-memory user.
		final String userId = PreferenceHelper.readString(LocbestAplication.getContext(),
				"global_preference", "user_id");
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("mobile_phone", newPhone);
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/api/user_info_edit.php", params,
				new HttpRequestCallBack<String>(this, String.class) {
					@Override
					public void updateSuccess(String result) {
						hideWaitingDialog();
						LoginUserModel user = GlobalConfig.getInstance().getLoginUserModel();
						// With no user in memory, one is rebuilt from the stored id and name, so
						// saveUserData receives all three values and not just the phone.
						if (user == null) {
							user = new LoginUserModel();
							user.setUser_id(userId);
							user.setUser_name(PreferenceHelper.readString(LocbestAplication.getContext(),
									"global_preference", "user_name"));
						}
						user.setMobile_phone(newPhone);
						// Saved before finish(), so the new number is stored by the time the
						// screen closes.
						GlobalConfig.getInstance().saveUserData(user);
						AlertToast.alert(R.string.toast_fix_phone_success);
						finish();
					}
				});
	}
}

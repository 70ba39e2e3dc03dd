/*
 * Final sign-up step: the user types a password twice, and the submit button is enabled only while
 * both entries are 6 to 16 characters long. On click, nextAction checks the entries in order and
 * sends the registration POST only if every check passes. The request carries the "phoneNum" value
 * from the fragment arguments and the second password passed through Base64Util.aesEncrypt. On
 * success it hands the phone number back to the hosting activity with RESULT_OK and finishes that
 * activity. firstPwd and secondPwd are shared state: the watchers and the click handler write
 * them, and the request reads them.
 */
package com.velritor.locbest.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velritor.locbest.R;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.Base64Util;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.DeleteableEditText;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 会员注册
 */
public class Register3Fragment extends BaseFragment {

	/**
	 * Filled by ViewUtils.inject in onCreateView, so these fields are null before the view is
	 * first created.
	 */
	@ViewInject(R.id.edit_register3_pwd1)
	private DeleteableEditText editPwd1;
	@ViewInject(R.id.edit_register3_pwd2)
	private DeleteableEditText editPwd2;
	@ViewInject(R.id.btn_register3_action)
	private Button btnSure;

	/**
	 * Refreshed from the fields by showSubmitBtn and nextAction; registerHttpRequst reads
	 * secondPwd, which is known to equal firstPwd only after nextAction's checks pass.
	 */
	private String firstPwd;
	private String secondPwd;

	/**
	 * Captured in onCreate; registerHttpRequst reads "phoneNum" from it, so whoever creates the
	 * fragment must supply that key.
	 */
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = getArguments();
	}

	/**
	 * Cached so that a recreated view hierarchy reuses the same widgets and watchers instead of
	 * inflating again.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		if (rootView != null) {
			// Android lets a view have only one parent, so the cached view is detached before the
			// container adds it again.
			removeSelfFromParent(rootView);

			return rootView;
		}
		rootView = inflate(R.layout.fragment_register3);
		// Must run before the watchers are attached, because editPwd1 and editPwd2 stay null until
		// injection.
		ViewUtils.inject(this, rootView);
		editPwd1.setMyTextWatcher(new DeleteableEditText.MyTextWatcher() {

			@Override
			public void afterTextChanged() {

				showSubmitBtn();

			}
		});
		editPwd2.setMyTextWatcher(new DeleteableEditText.MyTextWatcher() {

			@Override
			public void afterTextChanged() {

				showSubmitBtn();
			}
		});
		return rootView;
	}

	/**
	 * Checks only the length of each entry, not whether they match: "abc12" (5 characters)
	 * disables the button, while "abc123" and "xyz789" enable it even though they differ.
	 */
	private void showSubmitBtn() {
		firstPwd = editPwd1.getText();
		secondPwd = editPwd2.getText();
		if (StringUtils.isEmpty(firstPwd) || StringUtils.isEmpty(secondPwd)
				|| firstPwd.length() < 6 || firstPwd.length() > 16
				|| secondPwd.length() < 6 || secondPwd.length() > 16) {
			btnSure.setBackgroundResource(R.drawable.comm_bg_btn_green_dark);
			btnSure.setEnabled(false);

		} else {
			btnSure.setBackgroundResource(R.drawable.selector_comm_btn);
			btnSure.setEnabled(true);
		}

	}

	@Override
	public void onPause() {
		// Both entries are wiped whenever the fragment pauses, so the user must retype them after
		// coming back.
		editPwd1.setText("");
		editPwd2.setText("");
		super.onPause();
	}

	@OnClick(R.id.btn_register3_action)
	public void nextAction(View v) {

		firstPwd = editPwd1.getText();
		secondPwd = editPwd2.getText();
		// The first failing check shows its toast and stops; the request goes out only when every
		// check passes.
		if (StringUtils.isEmpty(firstPwd)) {

			AlertToast.alert(R.string.user_login_validate_pwd_is_null);

		} else if (StringUtils.isEmpty(secondPwd)) {
			AlertToast.alert(R.string.user_login_validate_pwd_is_null);

		} else if (firstPwd.length() < 6 || firstPwd.length() > 16) {
			// This variant of the alert also receives the offending field, editPwd1 here and
			// editPwd2 below.
			AlertToast.alert(
					getString(R.string.user_login_pwd_validate_length, 6, 16),
					editPwd1);
		} else if (secondPwd.length() < 6 || secondPwd.length() > 16) {
			AlertToast.alert(
					getString(R.string.user_login_pwd_validate_length, 6, 16),
					editPwd2);
		} else if (!TextUtils.equals(firstPwd, secondPwd)) {
			AlertToast.alert(R.string.toast_confirm_identity_pwd);
			// 简单密码提示：
			// 全部相同数字或是连续数字
		} else if (StringUtils.equalStr(firstPwd) || StringUtils.isOrderNumeric(firstPwd)||StringUtils.isReverseOrderNumeric(firstPwd)) {
			AlertToast.alert("密码太简单了,请重新设置");
		} else {
			registerHttpRequst();

		}
	}

	/**
	 * 用户注册
	 */
	private void registerHttpRequst() {
		// The dialog is hidden in updateSuccess below.
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		final RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		final String phoneNum = bundle.getString("phoneNum");
		params.addBodyParameter("username", phoneNum);
		// Using secondPwd is equivalent to using firstPwd, because nextAction has already
		// confirmed they are equal.
		params.addBodyParameter("password", Base64Util.aesEncrypt(secondPwd));
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/register.php", params,
				new HttpRequestCallBack<String>(this, String.class) {
					@Override
					public void updateSuccess(String result) {
						LogUtils.d("onSuccess");
						hideWaitingDialog();
						AlertToast.alert(R.string.toast_register_success);
						Intent intent = new Intent();
						// The registered number goes back to the calling activity together with
						// RESULT_OK.
						intent.putExtra("phoneNum", phoneNum);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();

					}
				});

	}

}

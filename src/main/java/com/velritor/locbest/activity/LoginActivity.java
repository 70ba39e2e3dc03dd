/*
 * Signs a user in with a phone number and password. A text watcher on the phone field enables the
 * login button only when the field holds exactly 11 characters, and a phone number remembered in
 * preferences is prefilled on open. On click, the phone and the password are validated in turn.
 * Then a POST is sent carrying an Authorization header and the password passed through
 * Base64Util.aesEncrypt. A successful response stores the login flag and user data, tags crash
 * reports with the user's phone, and then either returns RESULT_OK to the caller or opens
 * MineActivity.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.LoginUserModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.Base64Util;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.DeleteableEditText;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 登录页面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    @ViewInject(R.id.edit_phone)
    private DeleteableEditText editPhone;
    @ViewInject(R.id.edit_pwd)
    private DeleteableEditText editPwd;
    @ViewInject(R.id.btn_login)
    private Button btnLogin;
    @ViewInject(R.id.tv_forgot_pwd)
    private TextView tvForgotPwd;
    @ViewInject(R.id.topbar_right_tv)
    private TextView topbar_right_tv;
    @ViewInject(R.id.imageLoginLoading)
    private ImageView imageLoading;
    @ViewInject(R.id.btn_login_loading)
    private Button btnLoading;
    private AnimationDrawable anim;

    private String phoneNum, password, preferencePhoneNum;
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContent(R.string.login);
        setRightBtnContent(R.string.register);
        // The loading image's background must be an AnimationDrawable, or this cast fails; anim is
        // started when a request is sent.
        anim = (AnimationDrawable) imageLoading.getBackground();

        preferencePhoneNum = PreferenceHelper.readString(getApplicationContext(), "global_preference","mobile_phone");
        // Only the background is switched here; the enabled state is left to showSubmitBtn, which
        // runs from the text watcher.
        if (preferencePhoneNum != null) {
            editPhone.setText(preferencePhoneNum);
            btnLogin.setBackgroundResource(R.drawable.selector_comm_btn);
        }

        // Defaults to 0 when the extra is absent, which takes the MineActivity branch after a
        // successful login.
        fromType = getIntent().getIntExtra("gotologin",0);

        editPhone.setMyTextWatcher (new DeleteableEditText.MyTextWatcher(){
            @Override
            public void afterTextChanged() {
                showSubmitBtn();
            }
        });
    }


    private void showSubmitBtn(){
        phoneNum = editPhone.getText();
        // Exactly 11 characters enables the button; 10 or 12 disable it and switch to the grey
        // background, so login() is only reachable at that length.
        if (phoneNum.length() == 11) {
            btnLogin.setBackgroundResource(R.drawable.selector_comm_btn);
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setBackgroundResource(R.drawable.comm_bg_btn_grey);
            btnLogin.setEnabled(false);
        }
    }


    /**
     * 注册
     * @param v
     */
    @OnClick(R.id.topbar_right_tv)
    public void register(View v) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * 忘记密码
     * @param v
     */
    @OnClick(R.id.tv_forgot_pwd)
    public void forgotPwd(View v) {
        startActivity(new Intent(this, ForgotPwdActivity.class));
    }

    /**
     * 登录
     * @param v
     */
    @OnClick(R.id.btn_login)
    public void login(View v) {
        phoneNum = editPhone.getText();
        // Checks run in order and stop at the first failure, with the toast anchored to the
        // offending field: empty phone, malformed phone, empty password, then a length outside 6
        // to 16 inclusive. For example, a 5-character password shows the length message built from
        // 6 and 16.
        if (StringUtils.isEmpty(phoneNum)) {
            AlertToast.alert(R.string.user_login_validate_phone_is_null, editPhone);
        } else if (!StringUtils.isPhone(phoneNum)) {
            AlertToast.alert(R.string.user_login_validate_phone_is_error, editPhone);
        } else {
            password = editPwd.getText();
            if (StringUtils.isEmpty(password)) {
                AlertToast.alert(R.string.user_login_validate_pwd_is_null, editPwd);
            } else if (password.length() < 6 || password.length() > 16) {
                AlertToast.alert(getString(R.string.user_login_pwd_validate_length, 6, 16), editPwd);
            } else {
                loginHttpRequest();
                btnLoading.setVisibility(View.GONE);
                imageLoading.setVisibility(View.GONE);
                btnLogin.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 登录的请求
     */
    private void loginHttpRequest() {
        // Swaps the login button for the loading button and animated image while the request is in
        // flight.
        showWaitingDialog();
        btnLoading.setVisibility(View.VISIBLE);
        imageLoading.setVisibility(View.VISIBLE);
        btnLogin.setVisibility(View.GONE);
        anim.start();
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The password goes out only in its aesEncrypt form; the phone number is sent unchanged as
        // the username.
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("username", phoneNum);
        params.addBodyParameter("password", Base64Util.aesEncrypt(password));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/login.php",
                params, new HttpRequestCallBack<LoginUserModel>(this, LoginUserModel.class) {
                    @Override
                    public void updateSuccess(LoginUserModel resultModel) {
                        LogUtils.d("onSuccess");
                        AlertToast.alert(R.string.login_suc);
                        hideWaitingDialog();
                        // The login flag is written before the user data is saved, and both happen
                        // before the screen is left.
                        PreferenceHelper.write(getApplicationContext(),"global_preference",
                                "login_status", true);
                        GlobalConfig.getInstance().saveUserData(resultModel);
                        //设置bugly登录的用户ID
                        CrashReport.setUserId(resultModel.getMobile_phone());
                        // 4: login was opened for a result
                        if (fromType == 4) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Intent intent=new Intent(LoginActivity.this, MineActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }
}

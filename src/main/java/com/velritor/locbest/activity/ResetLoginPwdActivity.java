/*
 * Sets a new login password for the phone number passed in as "phoneNum". nextAction validates
 * both inputs in a fixed order and shows only the first failing message. When every check passes
 * it calls resetPwdHttpRequest, which swaps the next button for a loading animation and posts the
 * number with both passwords encrypted by Base64Util.aesEncrypt. On success it shows a toast,
 * opens LoginActivity, returns RESULT_OK and finishes.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velritor.locbest.R;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.Base64Util;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.DeleteableEditText;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 重新设置登陆密码
 */
@ContentView(R.layout.activity_reset_login_pwd)
public class ResetLoginPwdActivity extends BaseActivity {

    @ViewInject(R.id.edit_reset_login_pwd1)
    private DeleteableEditText editLoginPwd1;
    @ViewInject(R.id.edit_reset_login_pwd2)
    private DeleteableEditText editLoginPwd2;
    @ViewInject(R.id.btn_reset_login_next)
    private Button btnNext;
    @ViewInject(R.id.btn_loading)
    private Button btnLoading;
    @ViewInject(R.id.imageViewLoading)
    private ImageView imageLoading;
    /**
     * Frame animation taken from the loading image's background; it is started when the request is
     * sent.
     */
    private AnimationDrawable anim;
    /**
     * nextAction reads both password inputs into these fields, and resetPwdHttpRequest sends them.
     */
    private String phoneNum, code, firstNewPwd, secondNewPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContent(R.string.reset_pwd);
        phoneNum = getIntent().getExtras().getString("phoneNum");
        // The cast requires the loading image's background to be an AnimationDrawable.
        anim = (AnimationDrawable) imageLoading.getBackground();
    }

    @OnClick(R.id.btn_reset_login_next)
    public void nextAction(View v) {
        firstNewPwd = editLoginPwd1.getText();
        secondNewPwd = editLoginPwd2.getText();
        // Checks run in order: empty first field, empty second field, first length, second length,
        // equality, then simplicity.
        if (StringUtils.isEmpty(firstNewPwd)) {
            AlertToast.alert(R.string.user_login_validate_pwd_is_null, editLoginPwd1);
        } else if (StringUtils.isEmpty(secondNewPwd)) {
            AlertToast.alert(R.string.user_login_validate_pwd_is_null, editLoginPwd2);
        } else if (firstNewPwd.length() < 6 || firstNewPwd.length() > 16) {
            AlertToast.alert(getString(R.string.user_login_pwd_validate_length, 6, 16), editLoginPwd1);

        } else if (secondNewPwd.length() < 6 || secondNewPwd.length() > 16) {
            AlertToast.alert(getString(R.string.user_login_pwd_validate_length, 6, 16), editLoginPwd2);

        } else if (!TextUtils.equals(firstNewPwd, secondNewPwd)) {
            // TextUtils.equals compares content, so two separately typed identical strings pass.
            AlertToast.alert(R.string.toast_confirm_identity_pwd);

        } else if (StringUtils.equalStr(firstNewPwd) || StringUtils.isOrderNumeric(firstNewPwd)
                || StringUtils.isReverseOrderNumeric(firstNewPwd)) {
            // Only the first password is tested here, which covers both because it already equals
            // the second.
            AlertToast.alert("密码太简单了,请重新设置");
        } else {
            resetPwdHttpRequest();
            btnLoading.setVisibility(View.GONE);
            imageLoading.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);

        }
    }

    private void resetPwdHttpRequest() {
        btnLoading.setVisibility(View.VISIBLE);
        imageLoading.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
        anim.start();
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("username", phoneNum);
        // Each password is encrypted separately before sending, and the username parameter carries
        // the phone number.
        params.addBodyParameter("password", Base64Util.aesEncrypt(firstNewPwd));
        params.addBodyParameter("repassword", Base64Util.aesEncrypt(secondNewPwd));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/get_password.php", params,
                new HttpRequestCallBack<String>(this, String.class) {

            @Override
            public void updateSuccess(String result) {
                LogUtils.d("onSuccess");
                AlertToast.alert(R.string.toast_reset_pwd_success);
                // LoginActivity is started before setResult and finish, so the caller still
                // receives RESULT_OK while the login screen opens.
                startActivity(new Intent(ResetLoginPwdActivity.this, LoginActivity.class));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

}

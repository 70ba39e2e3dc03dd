/*
 * Runs phone registration as three fragments swapped in one container. A code request sends the
 * phone number to the SMS endpoint; on success the first request moves to the code-entry fragment,
 * while a repeat request only restarts its countdown. Submitting a code checks it with the server
 * and, on success, moves to the third fragment with the phone number. Every fragment switch is
 * pushed on the back stack, so back walks the steps in reverse and closes the activity at the
 * first one.
 */
package com.velritor.locbest.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.velritor.locbest.R;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.fragment.Register1Fragment;
import com.velritor.locbest.fragment.Register2Fragment;
import com.velritor.locbest.fragment.Register3Fragment;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.SystemTool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 用户注册
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Register1Fragment register1Fragment;
    private Register2Fragment register2Fragment;
    private Register3Fragment register3Fragment;
    @ViewInject(R.id.fragment_register)
    private LinearLayout contentFragment;
    /**
     * Phone number kept between the code request and the code check, since both request bodies
     * send it.
     */
    private String phoneNum;
    /**
     * Read by the callback of the latest code request: true moves to step two, false only restarts
     * the countdown.
     */
    private boolean isFirstGet = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContent(R.string.register);
        topbarLeftImg.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        // Steps one and three are created once here; step two is created anew on each first-time
        // code request.
        register1Fragment = new Register1Fragment();
        register3Fragment = new Register3Fragment();
        showFragment1();
    }

    /**
     * 获取验证码
     * 
     * @param phoneNum
     *            手机号码
     */

    public void getVerificationCode(String phoneNum, boolean isFirstGet) {
        this.phoneNum = phoneNum;
        this.isFirstGet = isFirstGet;
        showWaitingDialog();
        if (isFirstGet) {
            // A fresh Register2Fragment exists before the request is sent, so showFragment can set
            // its arguments when the response arrives.
            register2Fragment = new Register2Fragment();
        }
        getVCHttpRequest();
    }

    /**
     * 提交验证码
     * 
     * @param vCode
     *            验证码
     */

    public void submitVerificationCode(String vCode) {
        showWaitingDialog();
        // The waiting dialog is hidden in the check callback.
        checkVCHttpRequest(vCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void showFragment(Bundle bundle) {
        // Example: a bundle with targetFragment 2 becomes register2Fragment's arguments, phoneNum
        // included, and that fragment is shown; values other than 2 or 3 do nothing.
        int targetFragment = bundle.getInt("targetFragment");
        switch (targetFragment) {
        case 2:
            register2Fragment.setArguments(bundle);
            showFragment2();
            break;
        case 3:
            register3Fragment.setArguments(bundle);
            showFragment3();
            break;

        }
    }

    private void showFragment1() {
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_register, register1Fragment, "fragment_one");
        // Adding even the first step to the back stack makes the entry count 1 on step one, which
        // onBackPressed relies on.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showFragment2() {
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_register, register2Fragment, "fragment_two");
        transaction.addToBackStack(null);
        transaction.commit();

    }

    private void showFragment3() {
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_register, register3Fragment, "fragment_three");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topbar_left_img:
            onBackPressed();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Example: on step three the count is 3, so back pops to step two; on step one the count
        // is 1, so the keyboard is hidden and the activity finishes instead of popping to an empty
        // container.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            SystemTool.hideSysKeyBoard(this);
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * 获取验证码请求
     */
    private void getVCHttpRequest() {
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("phone", phoneNum);
        params.addBodyParameter("type", "33108");
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/send_sms.php", params,
                new HttpRequestCallBack<String>(this, String.class) {

            @Override
            public void updateSuccess(String result) {
                LogUtils.d("onSuccess");
                hideWaitingDialog();
                AlertToast.alertOnUIThread(RegisterActivity.this, getText(R.string.toast_get_vcode_suc).toString());
                Bundle bundle = new Bundle();
                bundle.putInt("targetFragment", 2);
                bundle.putString("phoneNum", phoneNum);
                // Reads the field set by getVerificationCode, not a value captured when the
                // request started.
                if (isFirstGet) {
                    showFragment(bundle);
                } else {
                    // On a repeat request the existing code-entry fragment stays and only its
                    // countdown restarts.
                    register2Fragment.startCountDown();
                }
            }
        });
    }

    /**
     * 验证验证码是否正确
     * 
     * @param vCode
     */
    private void checkVCHttpRequest(String vCode) {
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("phone", phoneNum);
        params.addBodyParameter("code", vCode);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/check_sms.php", params,
                new HttpRequestCallBack<String>(this, String.class) {

            @Override
            public void updateSuccess(String result) {
                hideWaitingDialog();
                Bundle bundle = new Bundle();
                bundle.putString("phoneNum", phoneNum);
                // The verified number reaches step three through its arguments.
                bundle.putInt("targetFragment", 3);
                showFragment(bundle);
            }
        });
    }
}

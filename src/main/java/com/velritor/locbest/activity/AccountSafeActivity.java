/*
 * Account security screen that shows the bound phone number when logged in. It links to the
 * phone-change and password screens, and its back arrow returns to MyInformationActivity.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_account_safe)
public class AccountSafeActivity extends BaseActivity {

    @ViewInject(R.id.relayout_fix_phone)
    private RelativeLayout fixPhone;
    @ViewInject(R.id.relayout_fix_pwd)
    private RelativeLayout fixPwd;
    @ViewInject(R.id.bind)
    private TextView tvBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContent(R.string.account_safe);
        // Replaces the default back listener that BaseActivity set, so this must run after
        // super.onCreate. That call finds topbarLeftImg and sets the default.
        topbarLeftImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountSafeActivity.this,MyInformationActivity.class));
                finish();

            }
        });
        // isLogin also fills loginUserMobile, which is why the text reads that field only after
        // the call.
        if (isLogin()) {
            tvBind.setText("已绑定" + loginUserMobile);
        }
    }

    @OnClick(R.id.relayout_fix_phone)
    public void fixPhone(View view) {
        startActivity(new Intent(this, FixPhoneActivity.class));
        // Unlike fixPwd, this finishes the screen, so leaving FixPhoneActivity does not return
        // here.
        finish();
    }

    @OnClick(R.id.relayout_fix_pwd)
    public void fixPwd(View view) {
        startActivity(new Intent(this, ForgotPwdActivity.class));
    }
}

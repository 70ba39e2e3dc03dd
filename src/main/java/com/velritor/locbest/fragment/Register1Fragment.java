/*
 * First registration step: takes a phone number and asks the host RegisterActivity to send a
 * verification code. A text watcher enables the action button only while the input is exactly 11
 * characters long. The click handler then checks for empty input and for phone format through
 * StringUtils before handing the number to the host. Nothing is requested when the host is not a
 * RegisterActivity.
 */
package com.velritor.locbest.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velritor.locbest.R;
import com.velritor.locbest.activity.RegisterActivity;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.DeleteableEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * function:获取验证码
 */
public class Register1Fragment extends BaseFragment {

    private View rootView;


    @ViewInject(R.id.edit_register_phone)
    private DeleteableEditText editPhone;

    @ViewInject(R.id.btn_register1_action)
    private Button btnGetVCode;

    /**
     * Updated on every text change and read again on click.
     */
    private String phoneNum;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            removeSelfFromParent(rootView);
            return rootView;
        }
        rootView = inflate(R.layout.fragment_register1);
        ViewUtils.inject(this, rootView);

        editPhone.setMyTextWatcher(new DeleteableEditText.MyTextWatcher() {
            @Override
            public void afterTextChanged() {
                phoneNum = editPhone.getText();
                // Only the length gates the button: 10 characters greys it out and disables it, 11
                // enables it. The format is checked only on click.
                if (phoneNum.length() == 11) {
                    btnGetVCode.setBackgroundResource(R.drawable.selector_comm_btn);
                    btnGetVCode.setEnabled(true);
                } else {
                    btnGetVCode.setBackgroundResource(R.drawable.comm_bg_btn_grey);
                    btnGetVCode.setEnabled(false);
                }
            }
        });
        return rootView;
    }




    @OnClick(R.id.btn_register1_action)
    public void getVCode(View view) {
        // Re-read so the checks below run on the field's current text.
        phoneNum = editPhone.getText();
        if (StringUtils.isEmpty(phoneNum)) {
            AlertToast.alert(R.string.user_login_validate_phone_is_null, editPhone);
        } else if (!StringUtils.isPhone(phoneNum)) {
            AlertToast.alert(R.string.user_login_validate_phone_is_error, editPhone);
        } else {
            // Passes true to getVerificationCode, while Register2Fragment's resend passes false.
            if (getActivity() instanceof RegisterActivity) {
                ((RegisterActivity)getActivity()).getVerificationCode(phoneNum,true);
            }
        }
    }
}

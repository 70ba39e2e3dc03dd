/*
 * Second registration step: shows the phone number taken from the arguments, runs a 60-second
 * countdown on the resend button and submits the entered code to the host RegisterActivity. The
 * mCancelled flag, shared by startCountDown and the timer callbacks, starts true, becomes false
 * when the timer starts and becomes true again in onFinish. That way startCountDown starts the
 * timer once per finished countdown. The countdown starts when the view is first built and after
 * each resend tap, and the timer is cancelled in onDestroy.
 */
package com.velritor.locbest.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.activity.RegisterActivity;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.DeleteableEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Register2Fragment extends BaseFragment {
    private boolean mCancelled = true;
    private View rootView;
    @ViewInject(R.id.btn_get_verification_code)
    private Button btnGetVCode;
    @ViewInject(R.id.btn_register2_action)
    private Button btnNext;
    @ViewInject(R.id.edit_verification_code)
    private DeleteableEditText editVcode;
    @ViewInject(R.id.tv_register2_phone)
    private TextView tvPhone;

    private Bundle bundle;
    private String phoneNum, vCode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry phoneNum; it is read once here and reused for the display and
        // for resends.
        bundle = getArguments();
        phoneNum = bundle.getString("phoneNum");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            removeSelfFromParent(rootView);
            return rootView;
        }
        rootView = inflate(R.layout.fragment_register2);
        ViewUtils.inject(this, rootView);
        String yourPhoneText = getString(R.string.your_phone);
        // The text is the prompt followed by the number. The first span colours the prompt and the
        // second colours the number: for example, a 5-character prompt and an 11-digit number give
        // spans 0–5 and 5–16.
        SpannableStringBuilder msp = new SpannableStringBuilder(yourPhoneText + phoneNum);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_high)), 0, yourPhoneText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.global_40c169)), yourPhoneText.length(), yourPhoneText.length() + phoneNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPhone.setText(msp);
        startCountDown();
        return rootView;
    }

    /**
     * Guarded by mCancelled, so a call during a running countdown does not restart the timer.
     */
    public void startCountDown() {
        if (mCancelled) {
            countDownTimer.start();
            mCancelled = false;
        }
    }

    @Override
    public void onPause() {
        // Clears any typed code whenever the fragment pauses, so the field is empty when the user
        // returns.
        editVcode.setText("");
        super.onPause();
    }


    /**
     * Runs 60000 ms in total and ticks every 1000 ms. A single timer object belongs to the
     * fragment and is reused by each start.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The null check skips ticks that arrive before the button has been injected.
            if (btnGetVCode != null) {
                btnGetVCode.setEnabled(false);
                btnGetVCode.setBackgroundResource(R.drawable.selector_get_vcode);
                btnGetVCode.setTextColor(getResources().getColor(R.color.white));
                // Integer division drops the fraction: 59400 ms left shows 59 in front of the
                // resend text.
                btnGetVCode.setText(millisUntilFinished / 1000 + getText(R.string.resend_vcode).toString());
                mCancelled = false;
            }
        }

        @Override
        public void onFinish() {
            if (btnGetVCode != null){
                btnGetVCode.setEnabled(true);
                btnGetVCode.setBackgroundResource(R.drawable.selector_get_vcode);
                btnGetVCode.setTextColor(getResources().getColor(R.color.white));
                btnGetVCode.setText(R.string.reget);
                // The flag is reset only inside the null check, so startCountDown can start the
                // timer again only after a finish that found the button.
                mCancelled = true;
            }
        }
    };

    @OnClick(R.id.btn_get_verification_code)
    public void getVcode(View view) {
        // Asks the host for a new code with the false flag, then tries to start the countdown,
        // which startCountDown allows only once the previous one has finished.
        if (getActivity() instanceof  RegisterActivity) {
           ((RegisterActivity)getActivity()).getVerificationCode(phoneNum,false);
        }
        startCountDown();
    }
    @OnClick(R.id.btn_register2_action)
    public void nextAction(View view) {
        vCode = editVcode.getText();
        if (StringUtils.isEmpty(vCode)) {
            AlertToast.alert(R.string.toast_vcode_is_null, editVcode);
        } else if (vCode.length() < 4) {
            AlertToast.alert(R.string.toast_vcode_failure, editVcode);
        } else {
            if (getActivity() instanceof RegisterActivity) {
                ((RegisterActivity)getActivity()).submitVerificationCode(vCode);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops further ticks and the finish callback once the fragment is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}

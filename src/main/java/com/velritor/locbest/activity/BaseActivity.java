/*
 * Base for the app's activities. onCreate styles the system bars, runs xUtils injection, and wires
 * the shared top bar. A receiver for the "login.in.view" broadcast is active only while the
 * activity is resumed. On receipt it clears the stored login and shows a dialog that leads back to
 * MainActivity. Subclasses must call super.onCreate before touching injected views or top bar
 * fields. setTitleContent and setRightBtnContent need layouts that contain those views.
 */
package com.velritor.locbest.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.SystemBarTintManager;
import com.velritor.locbest.utils.SystemTool;
import com.velritor.locbest.view.WaitingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {

	public ImageView topbarLeftImg;
	public TextView topbarTitleTv;
	public TextView topbarRightTv;
	public SystemBarTintManager mTintManager;
	private WaitingDialog mWaitingDialog;
	/**
	 * Set only by isLogin, so it stays null until that method is called.
	 */
	public String loginUserMobile;
	// 账号在其他设备登录的广播
	private BroadcastReceiver conflictReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showConflictDialog();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // On API 21 and above, content is drawn behind a transparent status bar, and the
        // SystemBarTintManager tint below supplies the visible colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintColor(getResources().getColor(R.color.global_40c169));
		// Processes the subclass's @ContentView, @ViewInject and @OnClick annotations. It must
		// precede the findViewById calls because @ContentView sets the layout that holds the top
		// bar.
		ViewUtils.inject(this);
		topbarLeftImg = (ImageView) findViewById(R.id.topbar_left_img);
		topbarTitleTv = (TextView) findViewById(R.id.topbar_title_tv);
		topbarRightTv = (TextView) findViewById(R.id.topbar_right_tv);

		// Layouts without a top bar leave these fields null, so the guards skip setup for them.
		if (topbarTitleTv != null) {
			topbarTitleTv.setFocusable(true);
            topbarTitleTv.requestFocus();
		}

		if (topbarLeftImg != null) {
			topbarLeftImg.setVisibility(View.VISIBLE);
			topbarLeftImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the soft keyboard before finishing, so it does not remain over the
					// previous screen.
					SystemTool.hideSysKeyBoard(BaseActivity.this);
					BaseActivity.this.finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registered on each resume and unregistered on each pause, so only the foreground
		// activity reacts to the broadcast.
		registerReceiver(conflictReceiver, new IntentFilter("login.in.view"));
		Resources resource = getResources();
		Configuration c = resource.getConfiguration();
		// Forces font scale 1.0 on every resume, so the system font-size setting does not resize
		// this app's text.
		c.fontScale = 1.0f;
		resource.updateConfiguration(c,resource.getDisplayMetrics());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(conflictReceiver);
	}

	/**
	 * 设置右侧按钮文字内容
	 * 
	 * @param resid
	 *            content id
	 */
	protected View setRightBtnContent(int resid) {
		// Returns the view so the caller can attach its own click listener.
		topbarRightTv.setVisibility(View.VISIBLE);
		topbarRightTv.setText(resid);
		return topbarRightTv;
	}

	/**
	 * 设置标题栏文字
	 */
	protected View setTitleContent(int resId) {
		// Resolves the resource id to text and delegates to the String overload.
		return setTitleContent(getString(resId));
	}

	/**
	 * 设置标题栏文字
	 * 
	 * @param title
	 */
	protected View setTitleContent(String title) {
		topbarTitleTv.setText(title);
		return topbarTitleTv;
	}

	/**
	 * 显示dialog
	 */
	public void showWaitingDialog() {
		// Created lazily once per activity and reused on later calls.
		if (mWaitingDialog == null) {
			mWaitingDialog = new WaitingDialog(this);
		}
		mWaitingDialog.show();
	}

	/**
	 * 关闭dialog
	 */
	public void hideWaitingDialog() {
		if (mWaitingDialog != null) {
			if (mWaitingDialog.isShowing()) {
				// Any exception from dismiss is only logged, so a failed dismiss never stops the
				// caller.
				try {
					mWaitingDialog.dismiss();
				} catch (Exception e) {
					LogUtils.e("Dialog dissmiss error.");
				}
			}
		}
	}

	@SuppressLint("InflateParams")
    public void showConflictDialog(){
		// The login flag and user data are cleared before the dialog appears. The user is
		// therefore logged out even if the button is never pressed.
		PreferenceHelper.write(this, "global_preference", "login_status", false);
		GlobalConfig.getInstance().clearUserData();
		final Dialog dialog;
		LayoutInflater inflater = LayoutInflater.from(this);
		View mView = inflater.inflate(R.layout.dialog_common, null);
		// On API 16 and below, 15dp of horizontal padding is added to the dialog view.
		if(Build.VERSION.SDK_INT <= 16){
			mView.setPadding(SystemTool.dp2px(this,15), 0, SystemTool.dp2px(this,15), 0);
		}
		TextView title = (TextView) mView.findViewById(R.id.dialog_title_tv);
		TextView content = (TextView) mView.findViewById(R.id.dialog_title_content);
		content.setGravity(Gravity.CENTER);
		// Hides the two-button row and shows only the middle confirm button.
		mView.findViewById(R.id.dialog_ll_btn).setVisibility(View.GONE);
		Button btnSure = (Button) mView.findViewById(R.id.dialog_btn_middle);
		btnSure.setVisibility(View.VISIBLE);
		title.setText(R.string.title_logout);
		content.setText(R.string.content_login_in_other_device);
		btnSure.setText(R.string.sure);
		dialog = new Dialog(this, R.style.Base_Dialog);
		dialog.setContentView(mView);
		// Back and outside taps cannot close it, so the button is the only way out.
		dialog.setCancelable(false);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent(BaseActivity.this, MainActivity.class);
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it
				// are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		dialog.show();
	}

    /**
     * Reads two keys from the "global_preference" store. The returned login flag comes from
     * "login_status", and loginUserMobile is refreshed as a side effect.
     */
    public boolean isLogin() {
        loginUserMobile = PreferenceHelper.readString(getApplicationContext(), "global_preference", "mobile_phone");
        return PreferenceHelper.readBoolean(getApplicationContext(), "global_preference", "login_status");
    }
}

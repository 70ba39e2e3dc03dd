/*
 * Settings screen: hides sign-out when not logged in, asks the update agent whether a newer
 * version exists, and shows the result and the cache folder size. Clearing the cache runs on a
 * worker thread, which reports back through clearCacheHandler on the activity's thread, where the
 * toast and label are updated. Sign-out goes through a confirmation dialog that clears the stored
 * login flag and user data before returning to MainActivity.
 */
package com.velritor.locbest.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.FileUtils;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.SystemTool;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

	@ViewInject(R.id.btn_sign_out)
	private Button btnSignOut;

	@ViewInject(R.id.tv_version)
	private TextView tvVersion;
	@ViewInject(R.id.tv_cache)
	private TextView tvCache;
	@ViewInject(R.id.rl_checkUpdate)
	private RelativeLayout rlCheckUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent(R.string.setting);

		if (!isLogin()) {
			btnSignOut.setVisibility(View.GONE);
		}
		// 友盟
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// Auto popup stays off until the check reports an update. The listener then turns popup on
		// and enables the version row so a tap can show it, while "no update" disables the row;
		// no-Wi-Fi and timeout results leave the row as it is.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {

				switch (updateStatus) {
				case UpdateStatus.Yes: // has update
					UmengUpdateAgent.setUpdateAutoPopup(true);
					tvVersion.setText(R.string.has_new_version);
					tvVersion.setTextColor(getResources().getColor(
							R.color.global_40c169));
					rlCheckUpdate.setEnabled(true);
					break;

				case UpdateStatus.No: // has no update
					UmengUpdateAgent.setUpdateAutoPopup(false);
					tvVersion.setText(getString(R.string.current_version)
							+ SystemTool.getAppVersionName(SettingActivity.this));
					rlCheckUpdate.setEnabled(false);
					break;
				case UpdateStatus.NoneWifi: // none wifi
					break;
				case UpdateStatus.Timeout: // time out
					break;
				}

			}
		});
		// Starts the check whose answer arrives in the listener above.
		UmengUpdateAgent.update(this);
		tvCache.setText(FileUtils.getAllcacheFolderSize());
	}

	@OnClick(R.id.rl_feedback)
	private void feedback(View v) {
		Intent intent = new Intent(this, FeedBackActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.rl_usingScore)
	private void score(View v) {
		// Builds a market URI from this app's package name so a store app opens its listing.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	@OnClick(R.id.rl_aboutus)
	private void aboutUs(View v) {
		Intent intent = new Intent(this, AboutusActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.btn_sign_out)
	private void signout(View v) {
		showExitDialog();
	}

	@OnClick(R.id.rl_cache)
	private void clearCache(View v) {
		// File deletion runs off the main thread; the result code, 1 for success and -1 for
		// failure, goes to clearCacheHandler rather than touching views here.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					FileUtils.deleteAllCacheFiles();
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				clearCacheHandler.sendMessage(msg);
			}
		}.start();
	}

	@OnClick(R.id.rl_checkUpdate)
	private void checkUpdate(View v) {

		// A manual tap turns the popup on before asking the agent to check again.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.forceUpdate(this);
	}

	/**
	 * Created in a field initializer during activity construction, so it is bound to the main
	 * thread's looper and may update views.
	 */
	final Handler clearCacheHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 提示
				AlertToast.alert(R.string.empty_cache_success_label);
				// On success the size label is reset to the empty-cache string.
				tvCache.setText(R.string.cache_num);
			} else {
				AlertToast.alert(R.string.empty_cache_success_fail);
			}
		}
	};

	private void showExitDialog() {
		View mView = LayoutInflater.from(SettingActivity.this).inflate(
				R.layout.dialog_common, null);
		// On API 16 and below the dialog content gets 15dp of horizontal padding.
		if (Build.VERSION.SDK_INT <= 16) {
			mView.setPadding(SystemTool.dp2px(SettingActivity.this, 15), 0,
					SystemTool.dp2px(SettingActivity.this, 15), 0);
		}
		TextView content = (TextView) mView
				.findViewById(R.id.dialog_title_content);
		content.setGravity(Gravity.CENTER);
		content.setText(R.string.toast_logout);
		Button btnSure = (Button) mView.findViewById(R.id.dialog_btn_sure);
		Button btnCancel = (Button) mView.findViewById(R.id.dialog_btn_cancel);
		final Dialog dialog = new Dialog(SettingActivity.this,
				R.style.Base_Dialog);
		dialog.setContentView(mView);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-out order: clear the stored login flag and the in-memory user data, then
				// open MainActivity with CLEAR_TOP so activities above an existing instance are
				// removed, and finish this screen.
				PreferenceHelper.write(SettingActivity.this,
						"global_preference",
						"login_status", false);
				GlobalConfig.getInstance().clearUserData();
				Intent intent = new Intent(SettingActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				dialog.dismiss();
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}

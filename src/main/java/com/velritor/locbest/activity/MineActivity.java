/*
 * Shows the "me" screen: the logged-in user's mobile number, badges with order counts per status,
 * and links to login, profile, settings and the order list. onStart fills the name and requests
 * the counts each time the screen becomes visible, so returning from login updates it. Order links
 * need login; when logged out they start login with request codes 5 to 8, and onActivityResult
 * maps each code back to the order list filter that link opens. Every badge follows the same rule:
 * a count of "0" hides it.
 */
package com.velritor.locbest.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.OrderCountModel;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.utils.SystemBarTintManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 功能：我
 */
@ContentView(R.layout.activity_mine)
public class MineActivity extends BaseActivity {
	// 登录界面的用户名
	@ViewInject(R.id.tv_login_or_register)
	private TextView tvName;
	// 待付款的订单数量
	@ViewInject(R.id.tv_non_count)
	private TextView tvNonCount;
	// 已确认订单数量
	@ViewInject(R.id.tv_already_count)
	private TextView tvAlreadyCount;
	// 完成订单数量
	@ViewInject(R.id.tv_complete_count)
	private TextView tvCompleteCount;
	@ViewInject(R.id.topView)
	private RelativeLayout topView;
	@ViewInject(R.id.image_my_information)
	private ImageView imageMyInformation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent(R.string.my);
		// A transparent tint plus top padding equal to the status bar inset, applied on API 19 and
		// above only, lets topView reach under the status bar while its content starts below it.
		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= 19) {
			SystemBarTintManager.SystemBarConfig config = mTintManager.getConfig();
			topView.setPadding(0, config.getPixelInsetTop(false), 0, 0);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just once, so a login finished elsewhere shows up when the user
		// comes back.
		if (isLogin()) {
			// 显示用户名
			tvName.setTextColor(Color.WHITE);
			// Shown first in the getConfusePhone form; each tap compares the current text with
			// that form and swaps between it and the full loginUserMobile.
			tvName.setText(StringUtils.getConfusePhone(loginUserMobile));
			tvName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.equals(tvName.getText().toString(),
							StringUtils.getConfusePhone(loginUserMobile))) {
						tvName.setText(loginUserMobile);
					} else {
						tvName.setText(StringUtils
								.getConfusePhone(loginUserMobile));
					}
				}
			});
			// 查询各种状态的订单的数量
			getOrderCount();
		}
	}

	/**
	 * 点击登录
	 */
	@OnClick(R.id.tv_login_or_register)
	private void login(View v) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.topbar_left_bt)
	private void topBarLeft(View v) {
		// Top bar back button just closes this screen.
		finish();
	}

	/**
	 * 跳转到我的个人信息
	 */
	@OnClick(R.id.image_my_information)
	private void myInformation(View v) {
		// Profile needs login; when logged out, login opens without a request code, so nothing
		// follows it here.
		if (isLogin()) {
			startActivity(new Intent(this, MyInformationActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}

	}

	/**
	 * 点击查看全部订单进行跳转
	 */
	@OnClick(R.id.tv_look_all_order)
	private void lookAllOrder(View v) {
		if (isLogin()) {
			startActivity(new Intent(this, MyOrderActivity.class));
		} else {
			// 未登陆时去登陆
			Intent intent = new Intent(this, LoginActivity.class);
			// Every login launched here passes gotologin 4 but its own request code, which
			// onActivityResult uses to pick the destination.
			intent.putExtra("gotologin", 4);
			startActivityForResult(intent, 5);
		}
	}

	/**
	 * 待付款订单的跳转
	 */
	@OnClick(R.id.layout_non)
	private void intentOrderPaying(View v) {
		if (isLogin()) {
			// Status "1" opens the list filtered to orders awaiting payment.
			startActivity(new Intent(this, MyOrderActivity.class).putExtra(
					"status", "1"));
		} else {
			// 未登陆时去登陆
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("gotologin", 4);
			startActivityForResult(intent, 6);
		}
	}

	/**
	 * 待送货订单的跳转
	 */
	@OnClick(R.id.layout_already)
	private void intentOrderReliverying(View v) {
		if (isLogin()) {
			// Status "2" filter; request code 7 maps back to it after login.
			startActivity(new Intent(this, MyOrderActivity.class).putExtra(
					"status", "2"));
		} else {
			// 未登陆时去登陆
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("gotologin", 4);
			startActivityForResult(intent, 7);
		}
	}

	/**
	 * 待收货订单的跳转
	 */
	@OnClick(R.id.layout_complete)
	private void intentOrderReceiving(View v) {
		if (isLogin()) {
			// Status "3" filter; request code 8 maps back to it after login.
			startActivity(new Intent(this, MyOrderActivity.class).putExtra(
					"status", "3"));
		} else {
			// 未登陆时去登陆
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("gotologin", 4);
			startActivityForResult(intent, 8);
		}
	}

	/**
	 * 设置界面的跳转
	 */
	@OnClick(R.id.image_setting)
	private void setting(View v) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);

	}

	/**
	 * 查询订单中各个状态的订单量
	 */
	private void getOrderCount() {
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter(
				"user_id",
				PreferenceHelper.readString(LocbestAplication.getContext(),
						"global_preference", "user_id"));
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/get_order_count.php", params,
				new HttpRequestCallBack<OrderCountModel>(this,
						OrderCountModel.class) {

					@Override
					public void updateSuccess(OrderCountModel result) {
						LogUtils.d("onSuccess=" + result);
						hideWaitingDialog();

						// The server sends counts as strings; each badge is hidden for "0" and
						// otherwise shows the value as given.
						if (!"0".equals(result.getNon())) {
							tvNonCount.setText(result.getNon());
							tvNonCount.setVisibility(View.VISIBLE);
						} else {
							tvNonCount.setVisibility(View.GONE);
						}
						if (!"0".equals(result.getAlready())) {
							tvAlreadyCount.setText(result.getAlready());
							tvAlreadyCount.setVisibility(View.VISIBLE);
						} else {
							tvAlreadyCount.setVisibility(View.GONE);
						}
						if (!"0".equals(result.getComplete())) {
							tvCompleteCount.setText(result.getComplete());
							tvCompleteCount.setVisibility(View.VISIBLE);
						} else {
							tvCompleteCount.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK continues; a cancelled login leaves the user here. Codes 5 to 8 reopen
		// the order list with no filter or with status "1", "2", "3", mirroring the click
		// handlers.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 5:
				startActivity(new Intent(this, MyOrderActivity.class));
				break;
			case 6:
				startActivity(new Intent(this, MyOrderActivity.class).putExtra(
						"status", "1"));
				break;
			case 7:
				startActivity(new Intent(this, MyOrderActivity.class).putExtra(
						"status", "2"));
				break;
			case 8:
				startActivity(new Intent(this, MyOrderActivity.class).putExtra(
						"status", "3"));
				break;

			default:
				break;
			}
		}
	}
}

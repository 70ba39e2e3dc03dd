package com.velritor.locbest.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.GsonUtil;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.SystemBarTintManager;
import com.velritor.locbest.view.sortlistview.CityModel;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class StartUpActivity extends Activity {
	private static final String TAG = StartUpActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag is false until a save succeeds, so a failed download or save retries on the
		// next launch.
		boolean hasSaveArea = PreferenceHelper.readBoolean(
                getApplicationContext(), "global_preference",
                "save_all_area");
		if (!hasSaveArea)
			getAllCities();
		LogUtils.customTagPrefix = "Locbest";
		LogUtils.allowI = false;
		MobclickAgent.openActivityDurationTrack(false);
		AnalyticsConfig.enableEncrypt(true);

		// Window flags are set before the content view is inflated.
		toggleHideyBar();

		setContentView(R.layout.activity_startup);

		if (Build.VERSION.SDK_INT >= 19) {
			// 创建状态栏的管理实例
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			SystemBarTintManager.SystemBarConfig config = mTintManager
					.getConfig();
			// 获取到底部导航栏的高度
			TextView tvCopyRight = (TextView) findViewById(R.id.tv_copyright);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvCopyRight
					.getLayoutParams();
			// Adds the navigation bar height to the bottom margin, because with translucent bars
			// the layout draws beneath that bar.
			layoutParams.setMargins(layoutParams.leftMargin,
					layoutParams.topMargin, layoutParams.rightMargin,
					layoutParams.bottomMargin + config.getPixelInsetBottom());
			tvCopyRight.setLayoutParams(layoutParams);
		}

		// finish() removes the splash from the back stack, so Back from the main screen does not
		// return here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(StartUpActivity.this,
						MainActivity.class));
				finish();
			}
		}, 2000);
	}

	/**
	 * XOR toggles each flag, so a flag that is already set gets cleared. On API 21+ the later
	 * setSystemUiVisibility call replaces the whole bitfield with the three layout flags.
	 */
	public void toggleHideyBar() {
		// The UI options currently enabled are represented by a bitfield.
		// getSystemUiVisibility() gives us that bitfield.
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;

		if (Build.VERSION.SDK_INT >= 14) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		if (Build.VERSION.SDK_INT >= 16) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		// 适配5.0对半透明的新定义
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
							| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page start and end calls are paired between onResume and onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);

		Resources resource = getResources();
		Configuration c = resource.getConfiguration();
		// Forces a font scale of 1 on the app's resources, so the system font-size setting does
		// not enlarge text.
		c.fontScale = 1f;
		resource.updateConfiguration(c, resource.getDisplayMetrics());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	private void getAllCities() {
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/city.php", params,
				new HttpRequestCallBack<String>(StartUpActivity.this,
						String.class) {
					@Override
					public void updateSuccess(String result) {
						// The database settings come from GlobalConfig's shared DAO config.
						DbUtils dbUtils = DbUtils.create(GlobalConfig
								.getInstance().getGlobalDaoConfig());
						List<CityModel.AreaModel> list = GsonUtil.json2Collection(result, new TypeToken<List<CityModel.AreaModel>>(){}.getType());
						try {
							dbUtils.saveAll(list);
							// Written only after saveAll returns; a DbException skips this line
							// and leaves the flag false.
							PreferenceHelper
									.write(getApplicationContext(),
											"global_preference",
											"save_all_area",
											true);
						} catch (DbException e) {
							e.printStackTrace();
						}
						LogUtils.d("onSuccess");
					}
				});
	}
}

/*
 * Shows and edits the signed-in user's profile: phone, name, gender, birthday and avatar, with
 * links to the account-safety and address screens. onCreate calls getUserInfo, whose callback
 * fills the name, birthday and gender views and keeps the raw birthday in modelBirthday for the
 * date picker. Name and birthday edits go through userInfoEdit, which posts one key/value pair and
 * then calls getUserInfo again to refresh the screen. Gender edits go through userInfoEditSex,
 * which reads the shared sex field. Avatar changes chain activity results: a gallery pick (code 2)
 * or camera shot (code 11) leads to startPhotoZoom, and its crop result (code 3) sets the image
 * view.
 */
package com.velritor.locbest.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.UserInfoModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.FileUtils;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.slidedatetimepicker.SlideDatePicker;
import com.velritor.locbest.view.slidedatetimepicker.SlideDateTimeListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@ContentView(R.layout.activity_my_information)
public class MyInformationActivity extends BaseActivity {

	@ViewInject(R.id.tv_phone)
	private TextView tvPhone;

	@ViewInject(R.id.layout_name)
	private RelativeLayout layoutName;
	@ViewInject(R.id.input_name)
	private TextView tvName;

	@ViewInject(R.id.layout_gender)
	private RelativeLayout layoutGender;
	@ViewInject(R.id.choose_gender)
	private TextView tvChoose;

	@ViewInject(R.id.layout_birthday)
	private RelativeLayout layoutBirthday;
	@ViewInject(R.id.tv_birthday)
	private TextView tvBirthday;

	@ViewInject(R.id.change_head_portrait)
	private RelativeLayout layoutHeadPortrait;

	// 点击相机获取的图片，保存图片的路径
	private String photoUri;
	// 修改性别
	private AlertDialog genderDialog;
	/**
	 * Gender code sent to the server, "1" for male and "2" for female, the same codes getUserInfo
	 * maps back to labels; it must be set before userInfoEditSex runs, because that method reads
	 * it.
	 */
	private String sex = "0";
	// 修改生日
	private String birthday;
	/**
	 * Raw birthday from the last getUserInfo response; "0000-00-00" marks an unset value, and
	 * birthday() reads this field to seed the picker.
	 */
	private String modelBirthday;

	@ViewInject(R.id.image_user)
	private ImageView userHead;

	@ViewInject(R.id.layout_safe_account)
	private RelativeLayout layoutSafeAccount;
	@ViewInject(R.id.layout_address)
	private RelativeLayout layoutAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent(R.string.my_information);
		// Only the phone is filled here; name, birthday and gender arrive later through the
		// asynchronous getUserInfo callback.
		if (isLogin()) {
			tvPhone.setText(loginUserMobile);
		}
		// 初始化
		getUserInfo();
	}

	// 修改名字操作
	@OnClick(R.id.layout_name)
	private void changeName(View v) {
		RelativeLayout changeNmae = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_account_name, null);
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.create();
		dialog.show();
		// 解决EditText不能输入问题
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// it is first shown.
		dialog.getWindow().setContentView(changeNmae);
		TextView tvChanageName = (TextView) changeNmae
				.findViewById(R.id.message);
		tvChanageName.setText(R.string.hint_print_name);
		final EditText etName = (EditText) changeNmae
				.findViewById(R.id.et_dialog_name);
		etName.requestFocus();
		Button sure = (Button) changeNmae.findViewById(R.id.dialog_btn_sure);
		Button cancle = (Button) changeNmae.findViewById(R.id.dialog_btn_cancel);
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name just closes the dialog without sending a request. Otherwise the
				// label changes at once, and userInfoEdit sends "user_name"; on success it
				// refetches the whole profile.
				if (etName.getText().toString().isEmpty()) {
					dialog.dismiss();
				} else {
					tvName.setText(etName.getText().toString());
					userInfoEdit("user_name", etName.getText().toString());
					dialog.dismiss();
				}
			}
		});
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 修改性别的操作
	@OnClick(R.id.layout_gender)
	private void changeGender(View v) {
		final RelativeLayout chooseView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_gender, null);
		genderDialog = new AlertDialog.Builder(this).create();
		genderDialog.show();
		genderDialog.getWindow().setContentView(chooseView);
		TextView tvGender = (TextView) chooseView.findViewById(R.id.tv_gender);
		tvGender.setText(R.string.gender);
		final TextView tvMale = (TextView) chooseView.findViewById(R.id.tv_male);
		final TextView tvFemale = (TextView) chooseView
				.findViewById(R.id.tv_female);
		// 获取单选按钮和RadioGroup
		final RadioGroup radioGroup = (RadioGroup) chooseView
				.findViewById(R.id.radioGroup);
		final RadioButton radioMale = (RadioButton) chooseView
				.findViewById(R.id.radio_male);
		final RadioButton radioFemale = (RadioButton) chooseView
				.findViewById(R.id.radio_female);
		// Pre-selects the radio button that matches the current label, and a secrecy label leaves
		// both unchecked. These calls run before the listener below is attached, so opening the
		// dialog sends no request.
		if (tvChoose.getText().toString().equals("男")) {
			radioMale.setChecked(true);
		}
		if (tvChoose.getText().toString().equals("女")) {
			radioFemale.setChecked(true);
		}
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int ID) {
						// Each branch updates the label, records the code in sex and uploads it;
						// the dialog stays open until the success callback in userInfoEditSex
						// dismisses it.
						switch (ID) {
							case R.id.radio_male:
								tvChoose.setText(R.string.male);
								radioMale.setChecked(true);
								sex = "1";
								userInfoEditSex();
								break;
							case R.id.radio_female:
								tvChoose.setText(R.string.female);
								radioFemale.setChecked(true);
								sex = "2";
								userInfoEditSex();
								break;
							default:
								break;
						}
					}
				});
		// Tapping a label's text does the same work as tapping its radio button.
		tvMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tvChoose.setText(R.string.male);
				radioMale.setChecked(true);
				sex = "1";
				userInfoEditSex();
			}
		});
		tvFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tvChoose.setText(R.string.female);
				radioFemale.setChecked(true);
				sex = "2";
				userInfoEditSex();
			}
		});
	}

	/**
	 * ---------------------------修改生日操作----------------------------------
	 */
	// 修改生日监听器
	private SlideDateTimeListener listener = new SlideDateTimeListener() {

		// Formats the chosen date as yyyy-MM-dd, so the fifth of March gives "03-05" for its month
		// and day. The result is stored in birthday before userInfoEditBirthday reads that field.
		@Override
		public void onDateTimeSet(Date date) {
			birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
					.format(date);
			tvBirthday.setText(birthday);
			// 将修改的生日传到网络，成功后，重新获取用户的信息，更新界面
			userInfoEditBirthday();
		}
	};

	// 点击修改生日后事件
	@OnClick(R.id.layout_birthday)
	private void birthday(View v) {
		// The picker's range runs from 100 years before today up to today (see setMaxDate below);
		// the minimum keeps today's month and day.
		Calendar initialCalendar = Calendar.getInstance();
		Calendar minCalendar = Calendar.getInstance();
		minCalendar.set(minCalendar.get(Calendar.YEAR) - 100,
				minCalendar.get(Calendar.MONTH), minCalendar.get(Calendar.DATE));
		// With a stored birthday the picker opens on it. The month is reduced by 1 because
		// Calendar months start at 0, so "03" becomes 2. Only the first two characters of the day
		// part are parsed, so any text after the day is ignored. For "0000-00-00" the picker opens
		// on the same fallback date that getUserInfo displays.
		if (!TextUtils.equals(modelBirthday, "0000-00-00")) {
			String[] strs = StringUtils.getYMD(modelBirthday);
			initialCalendar.set(Calendar.YEAR,
					Integer.parseInt(strs[0]));
			initialCalendar.set(Calendar.MONTH,
					Integer.parseInt(strs[1]) - 1);
			initialCalendar.set(Calendar.DATE,
					Integer.parseInt(strs[2].substring(0, 2)));
		} else {
			initialCalendar.set(Calendar.YEAR, 1990);
			initialCalendar.set(Calendar.MONTH, 0);
			initialCalendar.set(Calendar.DATE, 1);
		}
		new SlideDatePicker.Builder(getSupportFragmentManager())
				.setListener(listener).setInitialDate(initialCalendar.getTime())
				.setMaxDate(new Date())
				.setMinDate(new Date(minCalendar.getTimeInMillis()))
				.setTheme(2)
				.setIndicatorColor(getResources().getColor(R.color.global_40c169))
				.build()
				.show();
	}

	// 从相册选择头像
	@OnClick(R.id.change_head_portrait)
	private void headPortrait(View v) {
		// Request code 2 routes the chosen image to the gallery branch of onActivityResult.
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
	}

	// 对账号和安全界面的管理
	@OnClick(R.id.layout_safe_account)
	private void accountSafe(View v) {
		// finish() runs first, which removes this screen from the back stack, so leaving the
		// account screen does not come back here.
		finish();
		startActivity(new Intent(this, AccountSafeActivity.class));
	}

	// 收货地址
	@OnClick(R.id.layout_address)
	private void address(View v) {
		startActivity(new Intent(this, ConsigneeAddressActivity.class));
	}

	/**
	 * --------------- 本地图片上传操作----------------
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 2 for headPortrait's gallery pick, 11 for a camera shot saved at
		// photoUri, and 3 for the crop started by startPhotoZoom.
		switch (requestCode) {
			case 2:// 相册
				// A null Intent counts as a cancel, and the method returns before resultCode is
				// checked.
				if (data == null) {
					AlertToast.alert(R.string.toast_cancel_fix_avator);
					return;
				}
				if (resultCode == RESULT_OK) {
					// When the storage check fails, a toast is shown and no crop starts.
					if (!FileUtils.checkSDcard()) { // 判断是否插入了SDCard
						AlertToast.alert(R.string.toast_sd_is_unuse);
						break;
					}
					Uri uri = data.getData();
					startPhotoZoom(uri);
				} else {
					AlertToast.alert(R.string.toast_get_photo_failure);
				}
				break;
			case 11:// 照相
				if (resultCode == RESULT_OK) {
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						AlertToast.alert(R.string.toast_sd_is_unuse);
						return;
					}
					// The camera branch crops only when photoUri holds a path; an empty path ends
					// with no message.
					if (!StringUtils.isEmpty(photoUri)) {
						File file = new File(photoUri);
						startPhotoZoom(Uri.fromFile(file));
					}
				} else {
					AlertToast.alert(R.string.toast_cancel_fix_avator);
				}
				break;
			case 3:// 裁剪
				// Because startPhotoZoom sets return-data, the cropped bitmap comes back as the
				// "data" extra and is shown directly.
				if (data != null && resultCode == RESULT_OK) {
					userHead.setImageBitmap((Bitmap) data.getParcelableExtra("data"));
				}
				break;
		}
	}

	// 实现图片裁剪
	private void startPhotoZoom(Uri uri) {

		try {

			// Asks any app that handles the crop action for a square 160×160 result returned
			// inside the Intent. The catch shows a toast when no such app exists.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 160);
			intent.putExtra("outputY", 160);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);// 关闭人脸识别
			intent.putExtra("return-data", true);// 回调方法data接收
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException e) {
			AlertToast.alert(R.string.toast_system_not_support_cut_pic);
		}
	}

	// 获取用户信息 ，初始化界面上的名字、生日和性别
	private void getUserInfo() {
		// The waiting dialog is hidden inside the success callback, before the views are updated.
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		final RequestParams params = new RequestParams();
		params.addHeader("Authorization",
				CommonUtils.getAuthorization());
		params.addBodyParameter("user_id",
				PreferenceHelper.readString(LocbestAplication.getContext(),
						"global_preference", "user_id"));
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/api/user_info.php", params,
				new HttpRequestCallBack<UserInfoModel>(this, UserInfoModel.class) {
					@Override
					public void updateSuccess(UserInfoModel model) {
						LogUtils.d("onSuccess");
						hideWaitingDialog();
						tvName.setText(model.getUser_name());
						modelBirthday = model.getBirthday();
						// "0000-00-00" means no birthday is set. The label then shows a default,
						// while modelBirthday keeps the raw value, so birthday() still treats the
						// birthday as unset.
						if (modelBirthday.equals("0000-00-00")) {
							tvBirthday.setText("1990-01-01");
						} else {
							tvBirthday.setText(modelBirthday);
						}
						// Codes "1" and "2" map to male and female; any other value shows the
						// secrecy label.
						String modelSex = model.getSex();
						if (modelSex.equals("1")) {
							tvChoose.setText(R.string.male);
						} else if (modelSex.equals("2")) {
							tvChoose.setText(R.string.female);
						} else {
							tvChoose.setText(R.string.secrecy);
						}
					}
				});
	}

	// 修改性别时候 上传给网络
	private void userInfoEditSex() {
		// Sends user_id plus the current sex field. On success it closes genderDialog, so
		// changeGender must already have created that dialog.
		HttpUtils mHttpUtils = new HttpUtils();
		final RequestParams params = new RequestParams();
		params.addHeader("Authorization",
				CommonUtils.getAuthorization());
		params.addBodyParameter("user_id",
				PreferenceHelper.readString(LocbestAplication.getContext(),
						"global_preference", "user_id"));
		params.addBodyParameter("sex", sex);
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/api/user_info_edit.php", params,
				new HttpRequestCallBack<String>(this, String.class) {
					@Override
					public void updateSuccess(String result) {
						LogUtils.d("onSuccess");
						genderDialog.dismiss();
					}
				});
	}

	// 修改名字或生日时候 上传给网络，成功后，重新获取用户的信息
	private void userInfoEdit(String key, String value) {
		// Posts user_id and one key/value pair, such as ("user_name", text) or ("birthday",
		// "yyyy-MM-dd"), to the edit endpoint. Success calls getUserInfo, which redraws the screen
		// from the server's values.
		HttpUtils mHttpUtils = new HttpUtils();
		final RequestParams params = new RequestParams();
		params.addHeader("Authorization",
				CommonUtils.getAuthorization());
		params.addBodyParameter("user_id",
				PreferenceHelper.readString(LocbestAplication.getContext(),
						"global_preference", "user_id"));
		params.addBodyParameter(key, value);
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://www.shop.example/api/user_info_edit.php", params,
				new HttpRequestCallBack<String>(this, String.class) {
					@Override
					public void updateSuccess(String result) {
						LogUtils.d("onSuccess");
						getUserInfo();
					}
				});
	}

	// 点击选择生日，然后将修改的生日传到网络
	private void userInfoEditBirthday() {
		// Reads the birthday field that the picker listener sets just before calling this method.
		userInfoEdit("birthday", birthday);
	}

}

/*
 * Adds a receiver address or, when launched with a "name" extra, edits an existing one. onCreate
 * loads the provinces (parent_id "1") from the local region database. initView then fills the
 * fields from the intent extras and resolves the province, city and district ids by name. The area
 * dialog in chooceCity replaces those ids with the picked regions. save validates the fields
 * before addAddress posts them with the default-switch value, and the success callback chooses the
 * result code from gotoType.
 */
package com.velritor.locbest.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.adapter.DefaultAddrAdapter;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.ReceiverAddressModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.AreaSelectionDialog;
import com.velritor.locbest.view.DeleteableEditText;
import com.velritor.locbest.view.SlideSwitch;
import com.velritor.locbest.view.sortlistview.CityModel;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.activity_increase_address)
public class IncreaseAddressActivity extends BaseActivity {

	@ViewInject(R.id.et_phone_number)
	private DeleteableEditText etPhoneNumber;
	@ViewInject(R.id.et_name)
	private DeleteableEditText etName;
	@ViewInject(R.id.et_detail_address)
	private DeleteableEditText etDetailAddress;
	@ViewInject(R.id.btn_save)
	private Button btnSave;
	@ViewInject(R.id.swit_default_address)
	private SlideSwitch switDefaultAddress;
	@ViewInject(R.id.tv_area)
	private TextView tvArea;
	@ViewInject(R.id.relayout_area)
	private RelativeLayout relayout_area;

	private Intent intentChange;
	private String name;
	private String address;
	private String area;
	private String phoneNum;
	private String isDefault;
	private String addressId;
	private String userId;
	/**
	 * Taken from the "gotoaddaddress" extra, default 0. Only 105 makes a successful save return
	 * RESULT_OK; any other value returns 11.
	 */
	private int gotoType;
	private String originalArea;
	/**
	 * Region ids sent by addAddress, set either by the edit-mode name lookup or by the area
	 * dialog. If neither has run they are sent unset.
	 */
	private String provinceId;
	private String cityId;
	private String districtId;

	/**
	 * Sent as is_default: "1" when the switch is open, "0" when closed, starting at "1".
	 */
	private String switDefault = "1";

	private DbUtils dbUtils;

	/**
	 * A fresh row is created each time the area dialog opens and is filled from the picked
	 * regions.
	 */
	private CityModel.AreaModel pickedArea;
	private List<CityModel.AreaModel> provinceModels;
	private DefaultAddrAdapter defaultAddrAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This one instance serves both the province query and the edit-mode id lookups.
		dbUtils = DbUtils.create(GlobalConfig.getInstance()
				.getGlobalDaoConfig());
		// If the query fails, provinceModels stays null.
		try {
			// 查询所有省份信息
			provinceModels = dbUtils.findAll(Selector
                    .from(CityModel.AreaModel.class)
                    .where("parent_id", "=", "1"));

		} catch (DbException e) {
			e.printStackTrace();
		}
		initView();
	}

	private void initView() {
		switDefaultAddress.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				switDefault = "1";
			}

			@Override
			public void close() {
				switDefault = "0";
			}
		});

		setTitleContent(R.string.increase_address);
		intentChange = getIntent();
		// The default 0 means only a caller that explicitly passes 105 gets RESULT_OK back.
		gotoType = intentChange.getIntExtra("gotoaddaddress", 0);

		// A "name" extra marks edit mode. The edit title, the prefilled fields, the id lookup and
		// the custom back handler are set up only in this branch.
		if (intentChange.getStringExtra("name") != null) {
			setTitleContent(R.string.change_address);
			name = intentChange.getStringExtra("name");
			etName.setText(name);
			phoneNum = intentChange.getStringExtra("phoneNum");
			etPhoneNumber.setText(phoneNum);
			address = intentChange.getStringExtra("address");
			etDetailAddress.setText(address);
			area = intentChange.getStringExtra("area");
			addressId = intentChange.getStringExtra("id");
			userId = intentChange.getStringExtra("user_id");
			isDefault = intentChange.getStringExtra("isDefault");
			String province = intentChange.getStringExtra("province");
			String city = intentChange.getStringExtra("city");
			String district = intentChange.getStringExtra("district");
			// Keeps the original area text in the same "province-city-district" form as tvArea, so
			// the back handler can detect a changed area.
			originalArea = province + "-" + city + "-" + district;
			tvArea.setText(province + "-" + city + "-" + district);

			// Region ids are looked up by display name under the region found one level up (a
			// province under "1"). The ids are what the save request sends, not the names. A name
			// missing from the local table leaves its id and those below it unset.
			try {
				// 按名称查询省、市、区的编号
				CityModel.AreaModel provinceModel = (CityModel.AreaModel) dbUtils.findAll(
						Selector.from(CityModel.AreaModel.class).where(
								"region_name", "=", province).and("parent_id", "=", "1"))
						.get(0);
				provinceId = provinceModel.getRegion_id();
				CityModel.AreaModel cityModel = (CityModel.AreaModel) dbUtils.findAll(
						Selector.from(CityModel.AreaModel.class).where(
								"region_name", "=", city).and("parent_id", "=", provinceId))
						.get(0);
				cityId = cityModel.getRegion_id();
				CityModel.AreaModel districtModel = (CityModel.AreaModel) dbUtils.findAll(
						Selector.from(CityModel.AreaModel.class).where(
								"region_name", "=", district).and("parent_id", "=", cityId))
						.get(0);

				districtId = districtModel.getRegion_id();

			} catch (DbException | IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			// In edit mode the caller must supply "isDefault"; the switch is turned on only for
			// "1".
			if (isDefault.equals("1")) {
				switDefaultAddress.setState(true);
				Log.i("tag", switDefault);
			} else {
				switDefaultAddress.setState(false);
				Log.i("tag", switDefault);
			}

			// In edit mode the back action is replaced. All four fields empty closes at once, and
			// values equal to the original extras close too. Any difference, e.g. only the detail
			// address edited, asks for confirmation first.
			topbarLeftImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if ("".equals(etName.getText().toString())
							&& "".equals(etPhoneNumber.getText().toString())
							&& "".equals(tvArea.getText().toString())
							&& "".equals(etDetailAddress.getText().toString())) {
						finish();
						return;
					}
					if (intentChange.getStringExtra("name") != null) {
						if (name.equals(etName.getText().toString())
								&& phoneNum.equals(etPhoneNumber.getText()
										.toString())
								&& address.equals(etDetailAddress.getText()
										.toString())
								&& originalArea.equals(tvArea.getText().toString())) {
							finish();
						} else {
							// 自定义提示框
							LinearLayout layout = (LinearLayout) LayoutInflater
									.from(IncreaseAddressActivity.this)
									.inflate(R.layout.dialog_main_info, null);

							// The custom layout is set after show(), once the alert dialog has
							// built its window, so it replaces the default alert content.
							final Dialog dialog = new AlertDialog.Builder(
									IncreaseAddressActivity.this).create();
							dialog.show();
							dialog.setContentView(layout);

							TextView tvMessage = (TextView) layout
									.findViewById(R.id.message);
							tvMessage.setText(R.string.sure_to_giveup);
							Button btnSure = (Button) layout
									.findViewById(R.id.dialog_btn_sure);
							Button btnCancle = (Button) layout
									.findViewById(R.id.dialog_btn_cancel);

							btnSure.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The dialog is dismissed before finishing so its window does
									// not outlive the activity.
									dialog.dismiss();
									finish();
								}
							});
							btnCancle.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}
					}

				}
			});

		}
	}

	@OnClick({ R.id.btn_save })
	private void save(View v) {
		// Checks the phone first, then that name, detail address and area text are non-empty; only
		// when all pass is the address posted. The area check looks at the displayed text, not at
		// the region ids.
		String num = etPhoneNumber.getText().toString();
		if (StringUtils.isEmpty(num)) {
			AlertToast.alert(R.string.user_login_validate_phone_is_null,
					etPhoneNumber);
		} else if (!StringUtils.isPhone(num)) {
			AlertToast.alert(R.string.user_login_validate_phone_is_error,
					etPhoneNumber);
		} else {
			if (etName.getText().toString().isEmpty()
					|| etDetailAddress.getText().toString().isEmpty()
					|| tvArea.getText().toString().isEmpty()) {
				Toast.makeText(getApplicationContext(), "请输入完整信息",
						Toast.LENGTH_SHORT).show();
			} else {
				addAddress();
			}
		}
	}

	private void addAddress() {
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Log.i("TAG", switDefault);
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		// The user id comes from the "global_preference" store, not from the "user_id" extra.
		params.addBodyParameter(
				"user_id",
				PreferenceHelper.readString(
						LocbestAplication.getContext(),
						"global_preference",
						"user_id"));
		// addressId is set only in edit mode, from the "id" extra.
		params.addBodyParameter("address_id", addressId);
		params.addBodyParameter("consignee", etName.getText().toString());
		params.addBodyParameter("tel", etPhoneNumber.getText().toString());
		params.addBodyParameter("province", provinceId);
		params.addBodyParameter("city", cityId);
		params.addBodyParameter("district", districtId);
		params.addBodyParameter("address", etDetailAddress.getText().toString());
		params.addBodyParameter("is_default", switDefault);

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/address_add.php",
				params, new HttpRequestCallBack<ReceiverAddressModel>(this,
						ReceiverAddressModel.class) {
					@Override
					public void updateSuccess(ReceiverAddressModel model) {
						LogUtils.d("onSuccess");
						hideWaitingDialog();
						// A save marked as default stores the returned address id as
						// "default_addr_id" in preferences.
						if (switDefault.equals("1")) {
							PreferenceHelper.write(
									getApplicationContext(),
									"global_preference",
									"default_addr_id",
									model.getAddress_id());
						}
						// Both branches finish with an intent that carries no extras; only the
						// result code differs between the two entry paths.
						if (105 == gotoType) {
							Intent intent = new Intent(
									IncreaseAddressActivity.this,
									ConsigneeAddressActivity.class);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							Intent intent = new Intent(
									IncreaseAddressActivity.this,
									ConsigneeAddressActivity.class);
							setResult(11, intent);
							finish();
						}
					}

					@Override
					public void updateFaild(String status, String msg) {
						super.updateFaild(status, msg);
					}
				});
	}

	@OnClick(R.id.relayout_area)
	public void chooceCity(View view) {
		// The second province's parent id seeds the dialog's initial selection. The picks are kept
		// in a row of their own, so the provinces list stays as loaded.
		final String defultProvince = provinceModels.get(1).getParent_id();
		pickedArea = new CityModel.AreaModel();
		AreaSelectionDialog dialog = new AreaSelectionDialog(this,
				provinceModels, defultProvince);
		dialog.setChooseAreaListener(new AreaSelectionDialog.ChooseAreaListener() {
			@Override
			public void chooseArea(CityModel.AreaModel province,
					CityModel.AreaModel city, CityModel.AreaModel area) {
				// Builds the area text in the same "province-city-district" form as originalArea
				// and omits missing levels, e.g. "A-B" when no district is picked.
				StringBuffer buffer = new StringBuffer();

				// 保存省级信息
				provinceId = province.getRegion_id();
				pickedArea.setParent_id(province.getParent_id());
				String provinceName = province.getRegion_name();
				buffer.append(provinceName);

				// 保存市级信息
				if (city != null) {
					// A null city or area leaves the earlier cityId or districtId unchanged.
					cityId = city.getRegion_id();
					pickedArea.setRegion_type(city.getRegion_type());
					String cityName = city.getRegion_name();
					buffer.append("-" + cityName);
				}
				// 保存县级信息
				if (area != null) {
					districtId = area.getRegion_id();
					pickedArea.setRegion_id(area.getAgency_id());
					String areaName = area.getRegion_name();
					buffer.append("-" + areaName);

				}
				tvArea.setText(buffer.toString());
			}
		});
		dialog.show();
	}
}

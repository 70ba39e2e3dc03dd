/*
 * Shows an order confirmation screen for the goods passed in the launching intent. The user picks
 * a delivery address, either the device's current location or a saved address, plus shipping,
 * payment and an invoice, and the order is then posted and the payment screen opened. On create,
 * the screen reads the stored user name and phone, shows totals and starts the location client.
 * Each location fix loads the saved addresses and selects a default one. Child screens report back
 * through onActivityResult under request codes 101 to 104, which update the shared fields
 * isCurrAddr, currAddr, addrmodel, payment and shipping that btnBuy checks before it picks an
 * order endpoint.
 */
package com.velritor.locbest.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.adapter.OrderGoodsAdapter;
import com.velritor.locbest.common.GlobalConfig;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.OrderModel;
import com.velritor.locbest.model.PayDeliveryModel;
import com.velritor.locbest.model.ReceiverAddressModel;
import com.velritor.locbest.model.ShoppingCartModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.GsonUtil;
import com.velritor.locbest.utils.NetWorkUtil;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.utils.SystemTool;
import com.velritor.locbest.view.NoScrollListView;
import com.velritor.locbest.view.sortlistview.CityModel;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_confirm_order)
public class OrderConfirmActivity extends BaseActivity {

	/**
	 * Holds the receiver name sent with an order placed for the current location. It starts as the
	 * stored user_name and is replaced when the edit dialog is confirmed.
	 */
	private String consignee;
	/**
	 * Holds the receiver phone sent with an order placed for the current location. It starts as
	 * the stored mobile_phone and is replaced by the dialog's validated phone.
	 */
	private String userPhone;
	/**
	 * Shows consignee through the order_confirm_consignee format string. Clicking it opens the
	 * edit dialog, and isConsigneeEdit enables it only while the current-location address is
	 * active.
	 */
	@ViewInject(R.id.order_consignee)
	private TextView orderConsignee;
	@ViewInject(R.id.order_phone)
	private TextView orderPhone;
	@ViewInject(R.id.et_buyers_message)
	private EditText etBuyersMsg;
	@ViewInject(R.id.cb_current_loc)
	private CheckBox cbCurrentLoc;
	@ViewInject(R.id.cb_default_loc)
	private CheckBox cbDefaultLoc;
	@ViewInject(R.id.tv_current_loc_detail)
	private TextView tvCurrentLoc;
	@ViewInject(R.id.tv_default_loc_detail)
	private TextView tvDefaultLoc;
	@ViewInject(R.id.tv_shipping)
	private TextView tvShipping;
	@ViewInject(R.id.tv_payment)
	private TextView tvPayment;
	@ViewInject(R.id.tv_invoice_info_detail)
	private TextView tvInvoiceInfo;
	@ViewInject(R.id.tv_product_freight)
	private TextView tvFreight;
	@ViewInject(R.id.lv_cart_product)
	private NoScrollListView lvProduct;
	@ViewInject(R.id.tv_order_product_num)
	private TextView tvOrderProductNum;
	@ViewInject(R.id.tv_product_price)
	private TextView tvPrice;
	@ViewInject(R.id.tv_order_total)
	private TextView tvOrderTotal;
	@ViewInject(R.id.rl_order_consignee)
	private RelativeLayout rlOrderConsignee;
	@ViewInject(R.id.iv_consignee_edit)
	private ImageView ivConsigneeEdit;

	private OrderGoodsAdapter orderGoodsAdapter;

	private LocationClient mLocClient;
	/**
	 * Receives location fixes. Every non-null fix stores the address text and triggers another
	 * saved-address fetch.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Holds the goods from the "cartlist" extra; after initView it is never null, only possibly
	 * empty.
	 */
	private ArrayList<ShoppingCartModel.Goods> orderList;
	/**
	 * Holds the saved address in use while isCurrAddr is false. It is set by the fetch in
	 * getAllAddress or by the result of request 102.
	 */
	private ReceiverAddressModel addrmodel;


	/**
	 * The saved-address fetch appends to this list with addAll and never clears it.
	 */
	private List<ReceiverAddressModel> addrList = new ArrayList<ReceiverAddressModel>();
	/**
	 * Set together with shipping from the result of request 104. btnBuy refuses to order while
	 * either is null.
	 */
	private PayDeliveryModel.Payment payment;
	private PayDeliveryModel.Shipping shipping;

	/**
	 * True selects the single-goods endpoint, which sends only the first entry of orderList.
	 */
	private boolean isToBuy = true;
	/**
	 * Chooses the active address source. It drives validation, the
	 * user_id/consignee/address/mobile request values and whether the consignee row can be edited.
	 */
	private boolean isCurrAddr = false;
	private DbUtils dbUtils;
	private String currAddr;
	/**
	 * Stored and displayed only; neither order request sends it.
	 */
	private String invoiceinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent("确认订单");
		// The region database must exist before the location client starts, because the fetch
		// triggered by a fix calls setAddress, which reads it.
		dbUtils = DbUtils.create(GlobalConfig.getInstance()
				.getGlobalDaoConfig());
		initView();
	}

	private void initView() {
		consignee = PreferenceHelper.readString(getApplicationContext(),
				"global_preference", "user_name");
		orderConsignee.setText(String.format(getResources().getText(
				R.string.order_confirm_consignee).toString(), consignee));

		userPhone = PreferenceHelper.readString(getApplicationContext(),
				"global_preference", "mobile_phone");
		orderPhone.setText(userPhone);

		cbCurrentLoc.setClickable(false);
		cbDefaultLoc.setClickable(false);

		// This needs the launching intent to carry an extras bundle; a missing "cartlist" entry
		// becomes an empty list.
		orderList = (ArrayList<ShoppingCartModel.Goods>) getIntent().getExtras()
				.getSerializable("cartlist");
		if (orderList == null) {
			orderList = new ArrayList<ShoppingCartModel.Goods>();
		}
		isToBuy = getIntent().getBooleanExtra("istobuy", true);

		// Shipping is still null here, so getTotalPrice returns the goods subtotal only, freight
		// shows zero and the total equals the subtotal until request 104 returns.
		tvPrice.setText(String.format(getResources().getText(R.string.tape_price)
				.toString(),getTotalPrice()));
		tvFreight.setText(String.format(getResources().getText(
				R.string.tape_price).toString(), StringUtils
				.getPrice(0.00)));
		tvOrderTotal.setText(String.format(getResources().getText(
				R.string.tape_price).toString(), getTotalPrice()));
		orderGoodsAdapter = new OrderGoodsAdapter(this, orderList);
		lvProduct.setAdapter(orderGoodsAdapter);

		// This is the sum of every item's quantity, not the number of list rows.
		int goodsNum = getTotalNum();
		tvOrderProductNum.setText(String.format(getResources().getText(
				R.string.order_confirm_num).toString(), goodsNum));

		// isCurrAddr starts false, so the consignee row opens disabled and greyed.
		isConsigneeEdit();

		// locClient
		mLocClient = new LocationClient(this);
		// The listener is registered before start so that the first fix reaches myListener.
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Uses Baidu's bd09ll coordinates; setIsNeedAddress(true) makes fixes carry a street
		// address for getAddrStr.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates so the listener no longer touches this screen's views after it is
		// destroyed.
		mLocClient.stop();
		super.onDestroy();
	}

	@OnClick({R.id.order_consignee })
	public void orderConsignee(View v) {
		showRemarkDialog();
	}

	@OnClick({R.id.rl_current_loc })
	public void currentLoc(View v) {
		// Picking the current address is allowed only with a network; otherwise a toast is shown
		// and nothing starts.
		if(NetWorkUtil.isNetworkAvailable(this)){
			Intent intent = new Intent(this, CurrentAddrActivity.class);
			startActivityForResult(intent, 101);
		}else{
			AlertToast.alert(R.string.network_not_exist);
		}
	}

	@OnClick({ R.id.rl_default_loc })
	public void defaultLoc(View v) {
		// The result arrives as request 102 with a serialized "defaultaddr".
		Intent intent = new Intent(this, DefaultAddrActivity.class);
		startActivityForResult(intent, 102);
	}

	@OnClick({ R.id.rl_pay_delivery })
	public void payDelivery(View v) {
		// The active source must have a non-empty address: currAddr when the current location is
		// chosen, otherwise addrmodel and its address text.
		if ((isCurrAddr&&StringUtils.isEmpty(currAddr))||(!isCurrAddr&&(addrmodel == null || StringUtils.isEmpty(addrmodel.getAddress())))) {
			AlertToast.alert("请输入地址信息");
		} else {
			Intent intent = new Intent(this, PayDeliveryActivity.class);
			if(isCurrAddr){
				intent.putExtra("cityinfo", currAddr);
			}else{
				intent.putExtra("cityinfo", addrmodel.getAddress());
			}
			// The earlier choice is passed back only when both payment and shipping are already
			// set.
			if (payment != null && shipping != null) {
				intent.putExtra("selectpayment", payment.getPay_id());
				intent.putExtra("selectshipping", shipping.getShipping_id());
			}
			// getTotalPrice already adds the fee of any shipping chosen before. For example, goods
			// worth 20 with an earlier fee of 5 send 25.
			intent.putExtra("goodsprice", getTotalPrice());
			startActivityForResult(intent, 104);
		}
	}

	@OnClick({ R.id.rl_invoice_info })
	public void invoiceInfo(View v) {
		Intent intent = new Intent(this, InvoiceInfoActivity.class);
		startActivityForResult(intent, 103);
	}

	/**购买车内商品完成请求*/
	private void doneRequest() {
		// Sends every cart row's rec_id as a repeated "rec_id[]" field, then the address fields of
		// the active source. shipping and payment must be non-null, which btnBuy ensures before
		// calling.
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		for (ShoppingCartModel.Goods goods : orderList) {
			params.addBodyParameter("rec_id[]", goods.getRec_id());
		}
		params.addBodyParameter("province",""); // 这里需要配送地址的省份信息
		params.addBodyParameter("city", ""); // 这里需要配送地址的城市信息
		if(isCurrAddr){
			params.addBodyParameter("user_id",PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));// 这里需要配送地址的用户信息
			params.addBodyParameter("consignee", consignee); // 这里需要配送地址收货人姓名
			params.addBodyParameter("address", currAddr); // 这里需要配送地址的收货人具体地址
			params.addBodyParameter("mobile", userPhone); // 这里需要配送地址的收货联系人电话
		}else{
			params.addBodyParameter("user_id",addrmodel.getUser_id());// 这里需要配送地址的用户信息
			params.addBodyParameter("consignee", addrmodel.getConsignee()); // 这里需要配送地址收货人姓名
			params.addBodyParameter("address", addrmodel.getAddress()); // 这里需要配送地址的收货人具体地址
			params.addBodyParameter("mobile", addrmodel.getTel()); // 这里需要配送地址的收货联系人电话
		}
		params.addBodyParameter("shipping", shipping.getShipping_id()); // 这里需要选择的配送方式
		params.addBodyParameter("pay_id", payment.getPay_id()); // 这里需要选择的支付方式
		params.addBodyParameter("postscript", etBuyersMsg.getText().toString()); // 这里需要填写的买家留言，非必填项
		// On success, the payment screen opens with the server's amount, order serial and address,
		// and this screen finishes so Back does not return to a submitted order.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/done.php", params,
				new HttpRequestCallBack<OrderModel>(this,OrderModel.class) {

					@Override
					public void updateSuccess(OrderModel model) {
						hideWaitingDialog();
						Intent intent = new Intent(OrderConfirmActivity.this,PayCenterActivity.class);
						intent.putExtra("amount", model.getOrder().getOrder_amount());
						intent.putExtra("order_sn", model.getOrder().getOrder_sn());
						intent.putExtra("pay_id", payment.getPay_id());
						intent.putExtra("address", model.getOrder().getAddress());
						intent.putExtra("isFromOrderConfirm", true);
						startActivity(intent);
						finish();
					}

					@Override
					public void updateFaild(String status,String msg) {
						hideWaitingDialog();
						if(StringUtils.isEmpty(status)){
							AlertToast.alert(msg);
						}else if(TextUtils.equals("02", status)){
							AlertToast.alert(R.string.error_lowstocks);
						}else if(TextUtils.equals("01", status)){
							AlertToast.alert(R.string.error_soldout);
						}else{
							super.updateFaild(status,msg);
						}
					}

				});
	}
	/**直接购买选项完成请求*/
	private void toBuyDoneRequest() {
		// Sends only orderList.get(0) as goods_id and number, so orderList must hold at least one
		// item. Other entries are ignored.
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter("goods_id", orderList.get(0).getGoods_id()); // 这里需要传入要购买的商品id
		params.addBodyParameter("province",""); // 这里需要配送地址的省份信息
		params.addBodyParameter("city", ""); // 这里需要配送地址的城市信息
		if(isCurrAddr){
			params.addBodyParameter("user_id",PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));// 这里需要配送地址的用户信息
			params.addBodyParameter("address", currAddr); // 这里需要配送地址的收货人具体地址
			params.addBodyParameter("consignee", consignee); // 这里需要配送地址收货人姓名
			params.addBodyParameter("mobile", userPhone); // 这里需要配送地址的收货联系人电话
		}else{
			params.addBodyParameter("user_id",addrmodel.getUser_id());// 这里需要配送地址的用户信息
			params.addBodyParameter("address", addrmodel.getAddress()); // 这里需要配送地址的收货人具体地址
			params.addBodyParameter("consignee", addrmodel.getConsignee()); // 这里需要配送地址收货人姓名
			params.addBodyParameter("mobile", addrmodel.getTel()); // 这里需要配送地址的收货联系人电话
		}
		params.addBodyParameter("shipping", shipping.getShipping_id()); // 这里需要选择的配送方式
		params.addBodyParameter("pay_id", payment.getPay_id()); // 这里需要选择的支付方式
		params.addBodyParameter("number", orderList.get(0).getGoods_number());
		params.addBodyParameter("postscript", etBuyersMsg.getText().toString());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/to_buy_done.php", params,
				new HttpRequestCallBack<OrderModel>(this,OrderModel.class) {

					@Override
					public void updateSuccess(OrderModel model) {
						hideWaitingDialog();
						Intent intent = new Intent(OrderConfirmActivity.this,
								PayCenterActivity.class);
						intent.putExtra("amount", model.getOrder().getOrder_amount());
						intent.putExtra("order_sn", model.getOrder().getOrder_sn());
						intent.putExtra("pay_id", payment.getPay_id());
						intent.putExtra("address", model.getOrder().getAddress());
						// Unlike the cart request, no isFromOrderConfirm extra is sent here.
						startActivity(intent);
						finish();
					}
					@Override
					public void updateFaild(String status,String msg) {
						hideWaitingDialog();
						if(StringUtils.isEmpty(status)){
							AlertToast.alert(msg);
						}else if(TextUtils.equals("02", status)){
							AlertToast.alert(R.string.error_lowstocks);
						}else if(TextUtils.equals("01", status)){
							AlertToast.alert(R.string.error_soldout);
						}else{
							super.updateFaild(status,msg);
						}
					}

				});
	}

	private void getAllAddress() {
		// Fetches the user's saved addresses as a raw JSON string; the callback parses it itself.
		showWaitingDialog();
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter("user_id", PreferenceHelper.readString(
				LocbestAplication.getContext(), "global_preference", "user_id"));
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/address.php", params,
				new HttpRequestCallBack<String>(this,String.class) {
					@Override
					public void updateSuccess(String result) {
						LogUtils.d("onSuccess");
						hideWaitingDialog();
						List<ReceiverAddressModel> list = GsonUtil
								.json2Collection(
										result,
										new TypeToken<List<ReceiverAddressModel>>() {
										}.getType());
						// A non-empty result selects the saved-address source. An empty or
						// unparsable result falls back to the location text in currAddr.
						if (null != list&& !list.isEmpty()) {
							addrList.addAll(list);
							// Expands addresses with region names before the default is picked, so
							// tvDefaultLoc shows the expanded text.
							setAddress();
							String addrId = PreferenceHelper.readString(
									getApplicationContext(),
									"global_preference", "default_addr_id");
							// With no stored default, the first address becomes the default and
							// its id is persisted for later visits.
							if (StringUtils.isEmpty(addrId)) {
								PreferenceHelper.write(
										getApplicationContext(),
										"global_preference", "default_addr_id",
										addrList.get(0).getAddress_id());
								tvDefaultLoc.setText(addrList.get(0)
										.getAddress());
								addrmodel = addrList.get(0);
							} else {
								// Scans all entries, so the last address with a matching id wins.
								// If none matches, addrmodel keeps its previous value, which may
								// be null.
								for (ReceiverAddressModel receiverAddressModel : addrList) {
									if (TextUtils.equals(addrId,
											receiverAddressModel.getAddress_id())) {
										tvDefaultLoc.setText(receiverAddressModel.getAddress());
										addrmodel = receiverAddressModel;
									}
								}
							}
							isCurrAddr = false;
							cbCurrentLoc.setChecked(false);
							cbDefaultLoc.setChecked(true);
							isConsigneeEdit();
						} else {
							// No saved addresses exist, so the current location is selected and
							// the consignee row becomes editable.
							isCurrAddr = true;
							tvCurrentLoc.setText(currAddr);
							cbCurrentLoc.setChecked(true);
							cbDefaultLoc.setChecked(false);
							isConsigneeEdit();
						}
					}
				});
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is reported as a missing network and leaves currAddr unchanged.
			if (location == null) {
				AlertToast.alert(R.string.network_not_exist);
			} else {
				currAddr = location.getAddrStr();
				tvCurrentLoc.setText(location.getAddrStr());
				// Each fix starts another fetch, which appends to addrList and resets the
				// selection to the saved address.
				getAllAddress();
			}
		}

		/**
		 * Empty handler; POI results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@OnClick(R.id.fl_current_loc)
	private void flCurrentLoc(View v) {
		// Switches to the current location without checking currAddr; btnBuy and payDelivery check
		// it later.
		isCurrAddr = true;
		cbCurrentLoc.setChecked(true);
		cbDefaultLoc.setChecked(false);
		isConsigneeEdit();
	}

	@OnClick(R.id.fl_default_loc)
	private void flDefaultLoc(View v) {
		// Switches to the saved address even if addrmodel is null; the later checks reject that
		// case.
		isCurrAddr = false;
		cbCurrentLoc.setChecked(false);
		cbDefaultLoc.setChecked(true);
		isConsigneeEdit();
	}

	@OnClick(R.id.btn_buy)
	private void btnBuy(View v) {
		// Checks are made in order: address first, then shipping, then payment. The first failure
		// shows its toast and no request is sent.
		if ((isCurrAddr&&StringUtils.isEmpty(currAddr))||(!isCurrAddr&&(addrmodel == null || StringUtils.isEmpty(addrmodel.getAddress())))) {
			AlertToast.alert("请输入地址信息");
		} else if (shipping == null) {
			AlertToast.alert("请选择配送信息");
		} else if (payment == null) {
			AlertToast.alert("请选择支付信息");
		} else {
			// isToBuy comes from the "istobuy" extra and defaults to true when absent.
			if (isToBuy) {
				toBuyDoneRequest();
			}else {
				doneRequest();
			}
		}
	}

	private int getTotalNum() {
		int sumAmount = 0;
		for (ShoppingCartModel.Goods item : orderList) {
			// Each quantity string goes through StringUtils.toInt. Quantities "2" and "3" give 5.
			int num = StringUtils.toInt(item.getGoods_number());
			sumAmount = sumAmount + num;
		}
		return sumAmount;
	}

	private String getTotalPrice() {
		double sumAmount = 0;
		for (ShoppingCartModel.Goods item : orderList) {
			// Quantity times unit price is summed for each item. For example, 2 × "10.5" plus 1 ×
			// "4" gives 25.0.
			double quantity = StringUtils.toDouble(item.getGoods_number());
			double price = StringUtils.toDouble(item.getGoods_price());
			sumAmount = sumAmount + quantity * price;
		}
		// 需要加配送费
		if (shipping != null && shipping.getConfigure() != null&& shipping.getConfigure().getItem_fee() != null) {
			// Adds the fee of the chosen shipping when its configure and item_fee exist. With
			// item_fee "6", the 25.0 above becomes 31.0 before StringUtils.getPrice formats it.
			double fee = StringUtils.toDouble(shipping.getConfigure().getItem_fee());
			sumAmount = sumAmount + fee;
		}
		return StringUtils.getPrice(sumAmount);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 overwrites currAddr even when the returned text is empty, but the selection
		// switches only for a non-empty address.
		if (101 == requestCode && RESULT_OK == resultCode) {
			currAddr = data.getStringExtra("curraddr");
			if (!StringUtils.isEmpty(currAddr)) {
				isCurrAddr = true;
				tvCurrentLoc.setText(currAddr);
				cbCurrentLoc.setChecked(true);
				cbDefaultLoc.setChecked(false);
				isConsigneeEdit();
			}
		}
		if (102 == requestCode && RESULT_OK == resultCode) {
			// Request 102 overwrites addrmodel even with null, but the selection switches only for
			// a non-null address.
			addrmodel = (ReceiverAddressModel) data.getSerializableExtra("defaultaddr");
			if (addrmodel != null) {
				isCurrAddr = false;
				tvDefaultLoc.setText(addrmodel.getAddress());
				cbCurrentLoc.setChecked(false);
				cbDefaultLoc.setChecked(true);
				isConsigneeEdit();
			}
		}
		if (104 == requestCode && RESULT_OK == resultCode) {
			// Both extras are dereferenced, so the result of request 104 must carry payment and
			// shipping, with a shipping configure present.
			payment = (PayDeliveryModel.Payment) data.getSerializableExtra("payment");
			shipping = (PayDeliveryModel.Shipping) data.getSerializableExtra("shipping");
			tvShipping.setText(shipping.getShipping_area_name());
			tvPayment.setText(payment.getPay_name());
			tvFreight.setText(String.format(getResources().getText(
					R.string.tape_price).toString(), StringUtils
					.getPrice(shipping.getConfigure().getItem_fee())));
			// The total is recomputed now that shipping is set, so it includes item_fee.
			tvOrderTotal.setText(String.format(getResources().getText(
					R.string.tape_price).toString(), getTotalPrice()));
		}
		if (103 == requestCode && RESULT_OK == resultCode) {
			// Only displayed; neither order request sends this value.
			invoiceinfo = data.getStringExtra("invoiceinfo");
			tvInvoiceInfo.setText(invoiceinfo);
		}
	}
	
	/**
	 * These refer to the editors of the most recently opened consignee dialog and are replaced
	 * each time the dialog opens.
	 */
	private EditText etName;
	private EditText etPhone;

	private void showRemarkDialog() {
		// A new dialog view is inflated on every call, so nothing typed earlier survives a cancel.
		final View mView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_consignee_info, null);
		etName = (EditText) mView.findViewById(R.id.et_consignee_name);
		etPhone = (EditText) mView.findViewById(R.id.et_consignee_phone);
		// When a field gains focus, the cursor moves to the end of its prefilled text.
		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					etName.setSelection(etName.getText().length());
				}
			}
		});
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					etPhone.setSelection(etPhone.getText().length());
				}
			}
		});
		// Prefills the dialog with the current values only when they are non-empty.
		if(!StringUtils.isEmpty(consignee)){
			etName.setText(consignee);
		}
		if(!StringUtils.isEmpty(userPhone)){
			etPhone.setText(userPhone);
		}

		Button btnCancel = (Button) mView.findViewById(R.id.dialog_btn_cancel);
		Button btnSure = (Button) mView.findViewById(R.id.dialog_btn_sure);

		final Dialog dialog = new Dialog(this, R.style.Base_Dialog);

		dialog.setContentView(mView);
		// Hides the soft keyboard whenever the dialog closes, whether by cancel, confirm or back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				SystemTool.hideSysKeyBoard(OrderConfirmActivity.this);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks that the name is non-empty, then that the phone is non-empty, then that
				// StringUtils.isPhone accepts it. Only then are the labels, consignee and
				// userPhone updated and the dialog closed.
				if(StringUtils.isEmpty(etName.getText().toString().trim())){
					AlertToast.alert(R.string.order_confirm_name_is_null);
				}else if(StringUtils.isEmpty(etPhone.getText().toString().trim())){
					AlertToast.alert(R.string.order_confirm_phone_is_null);
				}else if(!StringUtils.isPhone(etPhone.getText().toString().trim())){
					AlertToast.alert("请输入正确电话号码");
				}else{
					orderConsignee.setText(String.format(getResources().getText(
							R.string.order_confirm_consignee).toString(), etName.getText().toString().trim()));
					orderPhone.setText(etPhone.getText().toString().trim());
					// The trimmed values are sent in order requests only while the
					// current-location address is active.
					consignee = etName.getText().toString().trim();
					userPhone = etPhone.getText().toString().trim();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	private void isConsigneeEdit() {
		// The consignee row is clickable and highlighted only for the current-location address.
		// Otherwise the saved address's own consignee and tel are used, and the row is greyed with
		// its edit icon hidden.
		orderConsignee.setEnabled(isCurrAddr);
		if(isCurrAddr){
			rlOrderConsignee.setEnabled(isCurrAddr);
			ivConsigneeEdit.setVisibility(View.VISIBLE);
			orderConsignee.setTextColor(getResources().getColor(R.color.text_color_high));
			orderPhone.setTextColor(getResources().getColor(R.color.text_color_high));
		}else{
			rlOrderConsignee.setEnabled(isCurrAddr);
			ivConsigneeEdit.setVisibility(View.INVISIBLE);
			orderConsignee.setTextColor(getResources().getColor(R.color.text_color_low));
			orderPhone.setTextColor(getResources().getColor(R.color.text_color_low));
		}
	}

	private void setAddress() {
		// For each address, the province, city and district ids are looked up in the local region
		// table. When all three exist, the city and district names are placed before the street
		// text; the province is looked up but not added. For example, city "A", district "B" and
		// address "C" become "ABC".
		for (ReceiverAddressModel receiverAddressModel : addrList) {
			try {
				CityModel.AreaModel provinceModel = dbUtils.findById(CityModel.AreaModel.class, receiverAddressModel.getProvince());
				CityModel.AreaModel cityModel = dbUtils.findById(CityModel.AreaModel.class, receiverAddressModel.getCity());
				CityModel.AreaModel areaModel = dbUtils.findById(CityModel.AreaModel.class, receiverAddressModel.getDistrict());
				if (provinceModel != null&& cityModel != null && areaModel != null) {
					String defaultAddr = cityModel.getRegion_name() + areaModel.getRegion_name()
							+ receiverAddressModel.getAddress();
					receiverAddressModel.setAddress(defaultAddr);
				} else {
					// The first address with a missing region ends the loop, leaving every later
					// address unexpanded.
					break;
				}
			} catch (DbException e) {
				// A database error on one address is printed, and the loop continues with the next
				// one.
				e.printStackTrace();
			}
		}
	}
}

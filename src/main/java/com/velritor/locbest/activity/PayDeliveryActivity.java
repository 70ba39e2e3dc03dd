/*
 * Lets the user pick a payment method and a shipping method and hands both back to the calling
 * screen as an activity result. onCreate reads the caller's extras and binds two list adapters to
 * the shared lists. It then posts a request whose success callback fills those lists. Payment
 * options are built locally from the city extra, while shipping options come from the server
 * response. The save button returns a result only once both adapters report a selection.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.adapter.PayMentAdapter;
import com.velritor.locbest.adapter.ShippingAdapter;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.PayDeliveryModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.view.NoScrollListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 支付配送界面
 */
@ContentView(R.layout.activity_pay_delivery)
public class PayDeliveryActivity extends BaseActivity {
    @ViewInject(R.id.lv_pay)
    private NoScrollListView lvPay;
    @ViewInject(R.id.lv_ship)
    private NoScrollListView lvShip;
    /**
     * Backing list handed to payMentAdapter; items are appended in the request callback and appear
     * after notifyDataSetChanged.
     */
    private ArrayList<PayDeliveryModel.Payment> payMentList = new ArrayList<PayDeliveryModel.Payment>();
    private ArrayList<PayDeliveryModel.Shipping> shippingList = new ArrayList<PayDeliveryModel.Shipping>();
    private PayMentAdapter payMentAdapter;
    private ShippingAdapter shippingAdapter;
    /**
     * True when the caller's city text contains the fixed city name checked in initView; it
     * decides whether cash on delivery is offered.
     */
    private boolean isLocCity = true;
    /**
     * Ids preselected by the caller, passed to the adapters so that an earlier choice can be shown
     * as selected.
     */
    private String selectPayId, selectShipID;
    /**
     * Goods price, given to the payment adapter together with the preselected payment id.
     */
    private double goodsPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleContent("支付配送");
        initView();
        payDeliveryRequest();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // Runs before the request is sent, so isLocCity is already set when the callback reads it.
        isLocCity = getIntent().getStringExtra("cityinfo").contains("南京");
        selectPayId = getIntent().getStringExtra("selectpayment");
        selectShipID = getIntent().getStringExtra("selectshipping");
        String price = getIntent().getStringExtra("goodsprice");
        // The price arrives as a string extra and is converted once here.
        goodsPrice = StringUtils.toDouble(price);
        payMentAdapter = new PayMentAdapter(this, payMentList);
        lvPay.setAdapter(payMentAdapter);
        shippingAdapter = new ShippingAdapter(this, shippingList);
        lvShip.setAdapter(shippingAdapter);
    }

    @OnClick(R.id.btn_save)
    public void btnConfirm(View v) {
        // Payment is checked before shipping, so with neither chosen only the payment prompt is
        // shown.
        if (payMentAdapter.getSelectPay() == null) {
            AlertToast.alert("请选择支付方式");
        } else if (shippingAdapter.getSelectShip() == null) {
            AlertToast.alert("请选择配送方式");
        } else {
            Intent intent = new Intent(this, OrderConfirmActivity.class);
            intent.putExtra("payment", payMentAdapter.getSelectPay());
            intent.putExtra("shipping", shippingAdapter.getSelectShip());
            // The chosen Payment and Shipping objects go back in the result intent under "payment"
            // and "shipping"; only setResult and finish follow, so OrderConfirmActivity is not
            // started from here.
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * 支付配送请求
     */

    private void payDeliveryRequest() {
        // The waiting dialog is hidden in updateSuccess.
        showWaitingDialog();
        HttpUtils mHttpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The request carries the authorization header and the user_id read from the
        // global_preference store.
        params.addHeader("Authorization", CommonUtils.getAuthorization());
        params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(),
                "global_preference", "user_id"));
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/api/shipping.php", params,
                new HttpRequestCallBack<PayDeliveryModel>(this, PayDeliveryModel.class) {

                    @Override
                    public void updateSuccess(PayDeliveryModel result) {
                        LogUtils.d("onSuccess");
                        hideWaitingDialog();
                        // Example: with isLocCity true the list becomes cash on delivery (id 3)
                        // then online payment (id 5); otherwise it holds only online payment (id
                        // 5).
                        if (isLocCity) {
                            PayDeliveryModel.Payment pay = new PayDeliveryModel.Payment();
                            pay.setPay_id("3");
                            pay.setPay_name("货到付款");
                            payMentList.add(pay);
                            PayDeliveryModel.Payment payMent = new PayDeliveryModel.Payment();
                            payMent.setPay_id("5");
                            payMent.setPay_name("在线支付");
                            payMentList.add(payMent);
                        } else {
                            PayDeliveryModel.Payment pay = new PayDeliveryModel.Payment();
                            pay.setPay_id("5");
                            pay.setPay_name("在线支付");
                            payMentList.add(pay);

                        }
                        // The preselection and price are set before notifyDataSetChanged so the
                        // redraw already reflects them.
                        payMentAdapter.setPayInfo(selectPayId, goodsPrice);
                        payMentAdapter.notifyDataSetChanged();
                        shippingAdapter.setShipId(selectShipID);
                        // Shipping options are taken from the response and appended after
                        // setShipId, then the list is refreshed.
                        shippingList.addAll(result.getShipping());
                        shippingAdapter.notifyDataSetChanged();
                    }

                });
    }

}

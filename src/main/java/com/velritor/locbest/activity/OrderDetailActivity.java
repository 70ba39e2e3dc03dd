/*
 * Shows one order fetched from the server and lets the user pay for it, cancel it or confirm its
 * receipt, depending on its status codes. onCreate starts getOrderDetail, whose success callback
 * stores the result in the order field and then builds the goods list and fills the views. The
 * pay, cancel and confirm actions read that field or the order_id extra of the launching Intent.
 * Cancel and confirm each open a confirmation dialog, post to the server, send a broadcast and
 * close the screen. A failed detail request swaps the content frame for an error panel whose
 * button or image retries the request.
 */
package com.velritor.locbest.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.adapter.OrderGoodsAdapter;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.OrderDetailModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.utils.SystemTool;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {

	@ViewInject(R.id.order_number)
	private TextView orderNumebr;
	@ViewInject(R.id.order_status)
	private TextView orderStatus;
	@ViewInject(R.id.order_create_time)
	private TextView orderCreateTime;
	@ViewInject(R.id.order_pay_time)
	private TextView orderPayTime;
	@ViewInject(R.id.order_delivery_time)
	private TextView orderDeliveryTime;
	@ViewInject(R.id.receive_name)
	private TextView receiveName;
	@ViewInject(R.id.phoneNumber)
	private TextView phoneNumber;
	@ViewInject(R.id.receive_address)
	private TextView receiveAddress;
	@ViewInject(R.id.pay_and_delivery)
	private TextView payAndDelivery;
	@ViewInject(R.id.lv_goods)
	private ListView lvGoods;
	@ViewInject(R.id.order_goods_total_count)
	private TextView goodsTotalCount;
	@ViewInject(R.id.order_goods_total)
	private TextView goodsTotal;
	@ViewInject(R.id.order_freight)
	private TextView freight;
	@ViewInject(R.id.order_total_price)
	private TextView totalPrice;
	@ViewInject(R.id.order_buyer_message)
	private TextView buyerMessage;
	@ViewInject(R.id.btn_cancel_order)
	private TextView btnCancelOrder;
	@ViewInject(R.id.btn_pay_order)
	private TextView btnPayOrder;
	@ViewInject(R.id.btn_confirm_order)
	private TextView btnConfirmOrder;
	@ViewInject(R.id.layout_empty)
	private RelativeLayout emptyLayout;
	@ViewInject(R.id.btn_empty)
	private Button btnEmpty;
	@ViewInject(R.id.pic_empty)
	private ImageView emptyTv;
	@ViewInject(R.id.tv_empty)
	private TextView emptyToast;
	@ViewInject(R.id.fl_order_detail)
	private FrameLayout flOrderDetail;
	@ViewInject(R.id.ll_pay_time)
	private LinearLayout llPayTime;
	@ViewInject(R.id.ll_delivery_time)
	private LinearLayout llDeliveryTime;
	
	private OrderGoodsAdapter orderGoodsAdapter;
	/**
	 * Set only by a successful detail response and null until then; btnPayOrder dereferences it,
	 * so paying depends on that response having arrived.
	 */
	private OrderDetailModel.Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleContent(R.string.order_detail);
		
		//请求订单信息
		getOrderDetail();
	}

	/**
	 * Must run after order is set; the adapter gets order.getGoods(), the same list initOrder sums
	 * quantities from.
	 */
	private void initview(){
		
		orderGoodsAdapter = new OrderGoodsAdapter(this, order.getGoods());
		lvGoods.setAdapter(orderGoodsAdapter);
	}

	/**
	 * Fills every order view from the response, then decides which of the three action buttons
	 * show. The status blocks run in sequence and a later matching block overrides an earlier one,
	 * so the last match wins; a combination matching no block leaves the buttons as the layout
	 * defines them.
	 */
	private void initOrder(OrderDetailModel.Order order){
		orderNumebr.setText(order.getOrder_sn());
		orderStatus.setText(StringUtils.getOrderStatus(order.getOrder_status(),order.getPay_status(), order.getShipping_status()));
		orderCreateTime.setText(order.getAdd_time());
		// An empty pay time hides its whole row instead of showing a blank value; shipping time
		// below follows the same rule.
		if(StringUtils.isEmpty(order.getPay_time())){
			llPayTime.setVisibility(View.GONE);
		}else{
			orderPayTime.setText(order.getPay_time());
		}
		if (StringUtils.isEmpty(order.getShipping_time())) {
			llDeliveryTime.setVisibility(View.GONE);
		} else {
			orderDeliveryTime.setText(order.getShipping_time());
		}
		receiveName.setText(order.getConsignee());
		// The mobile number goes through StringUtils.getConfusePhone before display rather than
		// being shown as received.
		phoneNumber.setText(StringUtils.getConfusePhone(order.getMobile()));
		receiveAddress.setText(order.getAddress());
		// Both nested objects are dereferenced without a null check, so the response must include
		// pay and shipping.
		payAndDelivery.setText(order.getPay().getPay_name() + "-" + order.getShipping().getShipping_area_name());
		goodsTotal.setText("¥" + order.getGoods_amount());
		freight.setText("¥" + order.getShipping_fee());
		buyerMessage.setText(order.getPostscript());
		
		// Sums each goods_number string as an integer; quantities 2 and 3 give a total of 5. A
		// non-numeric quantity makes Integer.valueOf throw NumberFormatException.
		int total = 0;
		for(int i = 0 ;i< order.getGoods().size();i++){
			total = total + Integer.valueOf(order.getGoods().get(i).getGoods_number());
		}
		goodsTotalCount.setText(getString(R.string.order_confirm_num,total));
		totalPrice.setText(getString(R.string.price_code) + order.getTotal_fee());
		//订单信息显示状态
		if("2".equals(order.getOrder_status())){
			// For order status 2 no later block matches, except the shipping-status-2 block which
			// also hides everything, so all three buttons stay hidden.
			btnCancelOrder.setVisibility(View.GONE);
			btnConfirmOrder.setVisibility(View.GONE);
			btnPayOrder.setVisibility(View.GONE);
		}
		// Status 0 or 1 with shipping and pay status both 0: pay id 3 hides all buttons, any other
		// pay id shows cancel and pay only. Example: status 1, shipping 0, pay 0, pay id 1 shows
		// cancel and pay, and no later block matches.
		if(("0".equals(order.getOrder_status()) || "1".equals(order.getOrder_status())) && "0".equals(order.getShipping_status()) && "0".equals(order.getPay_status())){
			if("3".equals(order.getPay_id())){//货到付款
				btnCancelOrder.setVisibility(View.GONE);
				btnConfirmOrder.setVisibility(View.GONE);
				btnPayOrder.setVisibility(View.GONE);
				
			}else {
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.GONE);
				btnPayOrder.setVisibility(View.VISIBLE);
			}
		}
		// Status 1 with shipping 0 or 3 and pay status 2 hides all buttons.
		if("1".equals(order.getOrder_status())){
			if(("0".equals(order.getShipping_status()) || "3".equals(order.getShipping_status())) && "2".equals(order.getPay_status())){
				btnCancelOrder.setVisibility(View.GONE);
				btnConfirmOrder.setVisibility(View.GONE);
				btnPayOrder.setVisibility(View.GONE);
				
			}
		}
		// Status 1 or 5 with shipping 1 and pay 2 leaves only the confirm button; for example
		// status 5, shipping 1, pay 2.
		if("1".equals(order.getOrder_status()) || "5".equals(order.getOrder_status())){
			if("1".equals(order.getShipping_status()) && "2".equals(order.getPay_status())){
				btnCancelOrder.setVisibility(View.GONE);
				btnConfirmOrder.setVisibility(View.VISIBLE);
				btnPayOrder.setVisibility(View.GONE);
			}
		} 
		// Checked last, so shipping status 2 hides every button whatever the order and pay status.
		if("2".equals(order.getShipping_status())){
			btnCancelOrder.setVisibility(View.GONE);
			btnConfirmOrder.setVisibility(View.GONE);
			btnPayOrder.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 去支付
	 * @param v
	 */
	@OnClick(R.id.btn_pay_order)
	private void btnPayOrder(View v){
		// The amount passed is order_amount. No pay_id or isFromOrderConfirm extra is added, so
		// PayCenterActivity keeps its channel list visible and its back handling returns to this
		// screen.
		Intent intent = new Intent(this,PayCenterActivity.class);
		intent.putExtra("amount", order.getOrder_amount());
		intent.putExtra("order_sn", order.getOrder_sn());
		intent.putExtra("address", order.getAddress());
		startActivity(intent);	
	}
	
	/**
	 * 取消订单
	 * @param v
	 */
	@OnClick(R.id.btn_cancel_order)
	private void btnCancelOrder(View v){
		// Only opens the confirmation dialog; the request is sent from its confirm button through
		// cancelOrder.
		showCancelDialog();
	}
	
	/**
	 * 确认收货
	 * @param v
	 */
	@OnClick(R.id.btn_confirm_order)
	private void btnConfirmOrder(View v){
		showConfirmDialog();
	}
	
	/**
	 * 取消订单请求
	 * @param dialog
	 */
	private void cancelOrder(final Dialog dialog){
		// Takes the dialog so it can stay open until the server answers; it is dismissed only in
		// the success callback.
		showWaitingDialog();
		
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String mAuthorization = CommonUtils.getAuthorization();
		params.addHeader("Authorization", mAuthorization);
		params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));
		// The key here is id, while getOrderDetail sends the same Intent value under order_id.
		params.addBodyParameter("id",getIntent().getStringExtra("order_id"));

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop-backend.example/api/cancel_order.php", params, new HttpRequestCallBack<String>(this, String.class) {
			
			// There is no onFailure override, so on failure the dialog and waiting overlay stay as
			// HttpRequestCallBack leaves them.
			@Override
			public void updateSuccess(String result) {
				
				hideWaitingDialog();
				dialog.dismiss();
				//取消订单成功后，刷新订单页面
				Intent intent = new Intent();
				// Broadcasts action_order_cancel so registered receivers can refresh, then
				// finishes, since the shown state no longer matches the server.
				intent.setAction("action_order_cancel");
				sendBroadcast(intent);
				AlertToast.alert(R.string.order_cancel_success);
				finish();
			}
		});
	}
	
	/**
	 * 确认收货
	 * @param dialog
	 */
	private void confirmOrder(final Dialog dialog){
		// Same request shape as cancelOrder, but to the receipt endpoint, with its own broadcast
		// action and toast.
		showWaitingDialog();
		
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String mAuthorization = CommonUtils.getAuthorization();
		params.addHeader("Authorization", mAuthorization);
		params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));
		params.addBodyParameter("id",getIntent().getStringExtra("order_id"));

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop-backend.example/api/affirm_received.php", params, new HttpRequestCallBack<String>(this, String.class) {
			
			@Override
			public void updateSuccess(String result) {
				
				hideWaitingDialog();
				dialog.dismiss();
				//确认收货成功后，刷新订单页面
				Intent intent = new Intent();
				intent.setAction("action_order_confirm");
				sendBroadcast(intent);
				AlertToast.alert(R.string.order_confirm_success);
				finish();
			}
		});
	}

	/**
	 * 订单详情
	 */
	private void getOrderDetail() {
		// Called from onCreate and from both retry handlers; each call builds a new HttpUtils and
		// request.
		showWaitingDialog();
		
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String mAuthorization = CommonUtils.getAuthorization();
		params.addHeader("Authorization", mAuthorization);
		params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));
		params.addBodyParameter("order_id",getIntent().getStringExtra("order_id"));

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop-backend.example/api/order_details.php", params, new HttpRequestCallBack<OrderDetailModel>(this, OrderDetailModel.class) {
			
			@Override
			public void updateSuccess(OrderDetailModel detailModel) {
				hideWaitingDialog();
				
				// If the model or its order is null, nothing is drawn and only the waiting dialog
				// is hidden.
				if(detailModel != null){
					order = detailModel.getOrder();
				}
				if(order != null){
					initview();
					initOrder(order);
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// The base failure handling runs first, then the content frame is replaced by the
				// error panel.
				super.onFailure(error, msg);
				
				//显示网络错误页面
				showNetErrorPage();
			}
		});
	}
	
	/**
	 * 显示取消订单确认框
	 */
	@SuppressWarnings("deprecation")
    private void showCancelDialog(){
		// Inflates the shared dialog_common layout with no parent; on API level 16 and below it
		// adds 15dp of horizontal padding in code.
		View mView = LayoutInflater.from(this).inflate(R.layout.dialog_common, null);
		if (Build.VERSION.SDK_INT <= 16) {
		    mView.setPadding(SystemTool.dp2px(this, 15), 0, SystemTool.dp2px(this, 15), 0);
		}
		TextView content = (TextView) mView.findViewById(R.id.dialog_title_content);
		content.setGravity(Gravity.CENTER);
		content.setText(R.string.order_cancel_confirm_tips);
		Button btnSure = (Button) mView.findViewById(R.id.dialog_btn_sure);
		Button btnCancel = (Button) mView.findViewById(R.id.dialog_btn_cancel);
		
		// The dialog is final so both listeners can capture it; confirm hands it to cancelOrder,
		// which dismisses it after success, while the cancel button only dismisses it.
		final Dialog dialog = new Dialog(this,R.style.Base_Dialog);
		dialog.setContentView(mView);
		
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelOrder(dialog);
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
	
	/**
	 * 显示确认收货确认框
	 */
	@SuppressWarnings("deprecation")
    private void showConfirmDialog(){
		// Built like showCancelDialog, with the receipt message and confirmOrder as the action.
		View mView = LayoutInflater.from(this).inflate(R.layout.dialog_common, null);
        if (Build.VERSION.SDK_INT <= 16) {
            mView.setPadding(SystemTool.dp2px(this, 15), 0, SystemTool.dp2px(this, 15), 0);
        }
		TextView content = (TextView) mView.findViewById(R.id.dialog_title_content);
		content.setGravity(Gravity.CENTER);
		content.setText(R.string.order_confirm_confirm_tips);
		Button btnSure = (Button) mView.findViewById(R.id.dialog_btn_sure);
		Button btnCancel = (Button) mView.findViewById(R.id.dialog_btn_cancel);
		
		final Dialog dialog = new Dialog(this,R.style.Base_Dialog);
		dialog.setContentView(mView);
		
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmOrder(dialog);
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
	/**
	 * 显示网络异常页面
	 */
	private void showNetErrorPage(){
		// Hides the order content and reuses the empty-state panel for the network error, with its
		// retry button shown.
		flOrderDetail.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTv.setBackgroundResource(R.drawable.icon_no_network);
        emptyToast.setText(getText(R.string.empty_no_net));
        btnEmpty.setVisibility(View.VISIBLE);
        btnEmpty.setText(getResources().getText(R.string.empty_btn_no_net));
	}
	/**
	 * 刷新网络的按钮
	 * @param v
	 */
	@OnClick(R.id.btn_empty)
    private void btnEmpty(View v) {
		// Restores the content frame before retrying; if the retry fails again, showNetErrorPage
		// hides it once more.
		flOrderDetail.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        //重新请求订单详情
        getOrderDetail();
    }
	/**
	 * 刷新网络的监听
	 * @param v
	 */
	 @OnClick(R.id.pic_empty)
    private void onEmptyClick(View v) {
        // Tapping the error image does the same as btnEmpty.
        flOrderDetail.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        //重新请求订单详情
        getOrderDetail();
    }
}

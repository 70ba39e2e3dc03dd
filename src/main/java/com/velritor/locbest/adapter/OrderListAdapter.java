/*
 * Shows the user's orders. Each row has a time, a status text, a nested list of its goods, totals,
 * and one action button whose role depends on the order, pay and shipping status codes. Tapping a
 * row opens OrderDetailActivity. The button either opens PayCenterActivity or, for a shipped and
 * paid order, asks for confirmation and posts a receipt confirmation to the server, which removes
 * the order from the list on success. context must be a BaseActivity, because the confirm flow
 * casts it to show and hide the waiting dialog.
 */
package com.velritor.locbest.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velritor.locbest.LocbestAplication;
import com.velritor.locbest.R;
import com.velritor.locbest.activity.BaseActivity;
import com.velritor.locbest.activity.OrderDetailActivity;
import com.velritor.locbest.activity.PayCenterActivity;
import com.velritor.locbest.common.HttpRequestCallBack;
import com.velritor.locbest.model.OrderListModel;
import com.velritor.locbest.utils.AlertToast;
import com.velritor.locbest.utils.CommonUtils;
import com.velritor.locbest.utils.PreferenceHelper;
import com.velritor.locbest.utils.StringUtils;
import com.velritor.locbest.utils.SystemTool;
import com.velritor.locbest.view.NoScrollListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 订单列表adapter
 */
public class OrderListAdapter extends BaseAdapter<OrderListModel> {
	/**
	 * Replaced on every getView, so it holds only the adapter of the row bound most recently.
	 */
	private OrderGoodsAdapter orderGoodsAdapter;

	public OrderListAdapter(Context context, List<OrderListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewholder viewHolder = null;
		if (null == convertView) {
			convertView = inflate(R.layout.adapter_order_list, null);
			viewHolder = new Viewholder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Viewholder) convertView.getTag();
		}

		final OrderListModel item = getList().get(position);

		// 处理商品列表
		orderGoodsAdapter = new OrderGoodsAdapter(context, item.getGoods());
		// Building a fresh goods adapter on each bind makes a recycled row show this order's goods
		// rather than the previous order's.
		viewHolder.lvGoods.setAdapter(orderGoodsAdapter);

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("order_id", item.getOrder_id());
				context.startActivity(intent);
			}
		});

		viewHolder.orderTime.setText(item.getOrder_time());
		viewHolder.orderStatus.setText(StringUtils.getOrderStatus(item.getOrder_status(), item.getPay_status(), item.getShipping_status()));
		viewHolder.goodsTotalCount.setText(context.getString(R.string.order_goods_total_count, item.getNumber()));
		viewHolder.orderTotalPrice.setText(context.getString(R.string.order_total_price, item.getTotal_fee(), item.getShipping_fee()));

		// Hidden first because views are recycled. A row that matches neither status branch below
		// must not keep a button left over from an earlier order.
		viewHolder.btnOrderOperate.setVisibility(View.GONE);

		/*********** 处理订单的各种状态 *************/

		// 去付款
		if (("0".equals(item.getOrder_status()) || "1".equals(item.getOrder_status()))
				&& ("0".equals(item.getShipping_status())) && ("0".equals(item.getPay_status()))) {
			// 支付方式为 3 时不显示去付款按钮
			if ("3".equals(item.getPayment().getPay_id())) {
				viewHolder.btnOrderOperate.setVisibility(View.GONE);
			} else {
				viewHolder.btnOrderOperate.setVisibility(View.VISIBLE);
			}

			viewHolder.btnOrderOperate.setText(R.string.order_status_go_pay);
			viewHolder.btnOrderOperate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PayCenterActivity.class);
					// PayCenterActivity receives this order's total fee, order number and address.
					intent.putExtra("amount", item.getTotal_fee());
					intent.putExtra("order_sn", item.getOrder_sn());
					intent.putExtra("address", item.getAddress());
					context.startActivity(intent);

				}
			});

		}
		// 退货
		if ("1".equals(item.getOrder_status())
				&& (("0".equals(item.getShipping_status())) || ("3".equals(item.getShipping_status())))) {
			if ("2".equals(item.getPay_status())) {

			}
		}
		// 确认收货
		if (("1".equals(item.getOrder_status()) || "5".equals(item.getOrder_status()))
				&& "1".equals(item.getShipping_status()) && "2".equals(item.getPay_status())) {
			viewHolder.btnOrderOperate.setVisibility(View.VISIBLE);
			viewHolder.btnOrderOperate.setText(R.string.order_confirm_receiving);
			viewHolder.btnOrderOperate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showConfirmDialog(position);
				}
			});
		}

		return convertView;

	}

	/**
	 * Shows the waiting dialog, then POSTs the user id read from the "global_preference" store and
	 * this order's id, with an Authorization header. Only the success path is handled here. It
	 * removes the order at position from the list, redraws, hides the waiting dialog, closes the
	 * confirmation dialog and shows a toast. The index used is the one captured when the row was
	 * bound.
	 */
	private void confirmOrder(final int position, final Dialog dialog) {
		((BaseActivity) context).showWaitingDialog();

		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", CommonUtils.getAuthorization());
		params.addBodyParameter("user_id", PreferenceHelper.readString(LocbestAplication.getContext(), "global_preference", "user_id"));
		params.addBodyParameter("id", getList().get(position).getOrder_id());

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://www.shop-backend.example/api/affirm_received.php", params, new HttpRequestCallBack<String>(context, String.class) {

			@Override
			public void updateSuccess(String result) {
				getList().remove(position);
				notifyDataSetChanged();
				((BaseActivity) context).hideWaitingDialog();

				dialog.dismiss();
				AlertToast.alert(R.string.order_confirm_success);
			}
		});

	}

	private void showConfirmDialog(final int position) {
		View mView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
		// On API level 16 and below, 15dp of side padding is added to the dialog content.
		if (Build.VERSION.SDK_INT <= 16) {
			mView.setPadding(SystemTool.dp2px(context, 15), 0, SystemTool.dp2px(context, 15), 0);
		}
		TextView content = (TextView) mView.findViewById(R.id.dialog_title_content);
		content.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		content.setText(R.string.order_confirm_confirm_tips);
		Button btnSure = (Button) mView.findViewById(R.id.dialog_btn_sure);
		Button btnCancel = (Button) mView.findViewById(R.id.dialog_btn_cancel);

		final Dialog dialog = new Dialog(context, R.style.Base_Dialog);
		dialog.setContentView(mView);

		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves the dialog open; confirmOrder dismisses it once the server call succeeds.
				confirmOrder(position, dialog);
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	static class Viewholder {
		@ViewInject(R.id.item_order_time)
		private TextView orderTime;
		@ViewInject(R.id.item_order_status)
		private TextView orderStatus;
		@ViewInject(R.id.lv_goods)
		private NoScrollListView lvGoods;
		@ViewInject(R.id.item_goods_totalcount)
		private TextView goodsTotalCount;
		@ViewInject(R.id.item_order_totalprice)
		private TextView orderTotalPrice;
		@ViewInject(R.id.btn_order_operate)
		private TextView btnOrderOperate;
	}
}

/*
 * Lists payment methods, each with a checkbox, and keeps one selected through selectionMap.
 * setPayInfo supplies a payment id to preselect and the order price; the first getView that binds
 * the matching row selects it. Method "3" shows a hint text and ignores taps while the price is
 * under 100. getSelectPay returns the chosen method, or null if none is selected.
 */
package com.velritor.locbest.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.model.PayDeliveryModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class PayMentAdapter extends BaseAdapter<PayDeliveryModel.Payment> {

	private List<PayDeliveryModel.Payment> payList;
	private SparseBooleanArray selectionMap;
	/**
	 * Used once: getView clears it after selecting the matching row.
	 */
	private String payId;
	private double price;

	public void setPayInfo(String payId, double price) {
		this.payId = payId;
		this.price = price;
	}

	public PayMentAdapter(Context context, List<PayDeliveryModel.Payment> list) {
		super(context, list);
		this.payList = list;
		selectionMap = new SparseBooleanArray();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = inflate(R.layout.item_pay_delivery, null);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final PayDeliveryModel.Payment payModel = getItem(position);
		viewHolder.tvName.setText(payModel.getPay_name());
		if (TextUtils.equals("3", payModel.getPay_id())) {
			viewHolder.tvDesc.setText("提示：订单满100元可选择此方式。");
		} else {
			viewHolder.tvDesc.setText("");
		}
		viewHolder.cbSelect.setChecked(selectionMap.get(position));
		viewHolder.cbSelect.setClickable(false);
		// payId is cleared before checkPayMent because that call redraws the list. If payId stayed
		// set, every redraw would reselect this row and undo the user's later choice. The checkbox
		// was already set above, so the preselection appears on the redraw that follows.
		if (TextUtils.equals(payModel.getPay_id(), payId)) {
			payId = null;
			checkPayMent(position);
		}
		viewHolder.llPayDelivery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on pay id "3" with a price under 100 does nothing. A price of 99.5 leaves
				// the selection as it was, while a price of 100 selects the row.
				if (TextUtils.equals("3", payModel.getPay_id()) && price < 100) {
				} else {
					checkPayMent(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Clears the array and refills it with one entry per method, with only position true, then
	 * redraws so every checkbox follows.
	 */
	private void checkPayMent(int position) {
		if (null != selectionMap) {
			selectionMap.clear();
		}
		for (int i = 0; i < payList.size(); i++) {
			if (i == position) {
				selectionMap.put(i, true);
			} else {
				selectionMap.put(i, false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the last true position, which after checkPayMent is the only one, or null if nothing
	 * is selected.
	 */
	public PayDeliveryModel.Payment getSelectPay() {
		PayDeliveryModel.Payment pay = null;
		for (int i = 0; i < payList.size(); i++) {
			if (selectionMap.get(i)) {
				pay = payList.get(i);
			}
		}
		return pay;
	}

	static class ViewHolder {

		@ViewInject(R.id.ll_pay_delivery)
		private LinearLayout llPayDelivery;
		@ViewInject(R.id.cb_select)
		private CheckBox cbSelect;
		@ViewInject(R.id.tv_name)
		private TextView tvName;
		@ViewInject(R.id.tv_desc)
		private TextView tvDesc;
	}
}

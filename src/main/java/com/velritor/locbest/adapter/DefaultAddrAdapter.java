/*
 * Lists saved addresses with consignee, phone and address, plus a checkbox marking the default
 * one. This adapter creates no selection array of its own, so setSelectionMap must supply one
 * before the first getView, because every row reads it. A row tap, or an outside call to
 * checkDefaultAddr, marks one position true and the rest false, then redraws. getDefaultAddr then
 * returns the marked model, or null.
 */
package com.velritor.locbest.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.model.ReceiverAddressModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DefaultAddrAdapter extends BaseAdapter<ReceiverAddressModel> {

	private List<ReceiverAddressModel> addrList;
	private SparseBooleanArray selectionMap;

	public void setSelectionMap(SparseBooleanArray selectionMap) {
		this.selectionMap = selectionMap;
	}

	public DefaultAddrAdapter(Context context, List<ReceiverAddressModel> list) {
		super(context, list);
		this.addrList = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = inflate(R.layout.item_default_addr, null);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ReceiverAddressModel addrModel = getItem(position);
		viewHolder.tvName.setText(addrModel.getConsignee());
		viewHolder.tvPhone.setText(addrModel.getTel());
		viewHolder.tvAddr.setText(addrModel.getAddress());
		// A position with no entry in the array reads as false, so rows stay unchecked until some
		// position is marked.
		viewHolder.cbAddr.setChecked(selectionMap.get(position));
		viewHolder.cbAddr.setClickable(false);
		viewHolder.llAddr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkDefaultAddr(position);
			}
		});
		return convertView;
	}

	/**
	 * Clears the array and refills it with one entry per row; position 1 of 3 gives {0:false,
	 * 1:true, 2:false}. notifyDataSetChanged then redraws every checkbox from it. Because the
	 * array was passed in, whoever supplied it sees the same changes.
	 */
	public void checkDefaultAddr(int position) {
		if (null != selectionMap) {
			selectionMap.clear();
		}
		for (int i = 0; i < addrList.size(); i++) {
			if (i == position) {
				selectionMap.put(i, true);
			} else {
				selectionMap.put(i, false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the last position marked true. After checkDefaultAddr that is the single marked row;
	 * if nothing is marked, it returns null.
	 */
	public ReceiverAddressModel getDefaultAddr() {
		ReceiverAddressModel addr = null;
		for (int i = 0; i < addrList.size(); i++) {
			if (selectionMap.get(i)) {
				addr = addrList.get(i);
			}
		}
		return addr;
	}

	static class ViewHolder {

		@ViewInject(R.id.ll_default_addr)
		private LinearLayout llAddr;
		@ViewInject(R.id.cb_default_addr)
		private CheckBox cbAddr;
		@ViewInject(R.id.tv_default_addr_name)
		private TextView tvName;
		@ViewInject(R.id.tv_default_addr_phone)
		private TextView tvPhone;
		@ViewInject(R.id.tv_default_addr)
		private TextView tvAddr;

	}
}

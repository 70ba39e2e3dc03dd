/*
 * Shows a list of receiver addresses, each row with a name, the address and a checkbox, and lets
 * the user pick one by tapping the row. A tap rewrites the shared selection array so that only the
 * tapped row is true, redraws the list, and then calls the refresh callback. That callback must be
 * set through setRefreshCallBack before any row is tapped. getSelectAddr reads the same array and
 * returns the chosen model, or null while nothing has been picked.
 */
package com.velritor.locbest.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritor.locbest.R;
import com.velritor.locbest.common.callback.RefreshCallBack;
import com.velritor.locbest.model.ReceiverAddressModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CurrentAddrAdapter extends BaseAdapter<ReceiverAddressModel> {

	private List<ReceiverAddressModel> addrList;
	/**
	 * Keyed by row position. SparseBooleanArray.get returns false for a missing key, so no row is
	 * checked until the first tap.
	 */
	private SparseBooleanArray selectionMap;
	private RefreshCallBack refreshCallBack;

	public void setRefreshCallBack(RefreshCallBack refreshCallBack) {
		this.refreshCallBack = refreshCallBack;
	}

	public CurrentAddrAdapter(Context context, List<ReceiverAddressModel> list) {
		super(context, list);
		this.addrList = list;
		selectionMap = new SparseBooleanArray();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = inflate(R.layout.item_current_addr, null);
			viewHolder = new ViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ReceiverAddressModel addressModel = getItem(position);
		viewHolder.tvName.setText(addressModel.getAddress_name());
		viewHolder.tvAddr.setText(addressModel.getAddress());
		viewHolder.cbSelect.setChecked(selectionMap.get(position));
		// The checkbox only mirrors selectionMap. Making it unclickable sends the tap to the row
		// listener instead of letting the box toggle on its own.
		viewHolder.cbSelect.setClickable(false);
		viewHolder.rlCurrentAddr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != selectionMap) {
					selectionMap.clear();
				}
				// Writes an entry for every row with exactly one true, so getSelectAddr finds at
				// most one match.
				for (int i = 0; i < addrList.size(); i++) {
					if (i == position) {
						selectionMap.put(i, true);
					} else {
						selectionMap.put(i, false);
					}
				}
				notifyDataSetChanged();
				refreshCallBack.refresh();
			}
		});
		return convertView;
	}

	/**
	 * Scans every position and keeps the last true entry. A tap leaves exactly one true entry, so
	 * this is the tapped row: after tapping row 2 of 4, it returns addrList.get(2).
	 */
	public ReceiverAddressModel getSelectAddr() {
		ReceiverAddressModel addressModel = null;
		for (int i = 0; i < addrList.size(); i++) {
			if (selectionMap.get(i)) {
				addressModel = addrList.get(i);
			}
		}
		return addressModel;
	}

	static class ViewHolder {

		@ViewInject(R.id.rl_current_addr)
		private RelativeLayout rlCurrentAddr;
		@ViewInject(R.id.cb_select_addr)
		private CheckBox cbSelect;
		@ViewInject(R.id.tv_current_addr_name)
		private TextView tvName;
		@ViewInject(R.id.tv_current_addr)
		private TextView tvAddr;

	}
}

/*
 * Lists time strings for the do-not-disturb picker and shows the entry at selectItem larger and in
 * the high text color.
 */
package com.velritor.locbest.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velritor.locbest.R;

import java.util.List;

/**
 * 勿扰模式时间adapter
 */
public class NoDisturbAdapter extends BaseAdapter<String> {

	/**
	 * -1 matches no position, so no row is highlighted at first. setSelectItem only stores the
	 * value; the new highlight appears when the list next redraws.
	 */
	private int selectItem = -1;

	public NoDisturbAdapter(Context context, List<String> list) {
		super(context, list);
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View view = inflate(R.layout.item_no_disturb, null);
		TextView timeTv = (TextView) view
				.findViewById(R.id.item_no_disturb_time_tv);
		timeTv.setText(getItem(position));
		// 设置选中和未选中时的样式
		if (selectItem == position) {
			timeTv.setTextSize(24);
			timeTv.setTextColor(context.getResources().getColor(
					R.color.text_color_high));
		} else {
			timeTv.setTextSize(20);
			timeTv.setTextColor(context.getResources().getColor(
					R.color.text_color_middle));
		}
		return view;
	}

}

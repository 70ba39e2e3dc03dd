package com.velritor.locbest.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * 给 TagFlowLayout 供标签：每项由 getView 建一个 View。数据变了调 notifyDataChanged 重建。
 */
public abstract class TagAdapter<T> {

	private final List<T> datas;
	private OnDataChangedListener onDataChangedListener;

	interface OnDataChangedListener {
		void onChanged();
	}

	public TagAdapter(List<T> datas) {
		this.datas = datas;
	}

	void setOnDataChangedListener(OnDataChangedListener listener) {
		this.onDataChangedListener = listener;
	}

	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	public T getItem(int position) {
		return datas.get(position);
	}

	public void notifyDataChanged() {
		if (onDataChangedListener != null) {
			onDataChangedListener.onChanged();
		}
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}

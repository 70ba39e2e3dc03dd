package com.velritor.locbest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the caller's own list (not a copy): changes made through clear, addAll or
 * getList show in the caller's list and the other way round. Subclasses draw the rows.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	protected Context context;
	private final List<T> list;
	private final LayoutInflater inflater;

	/**
	 * A null list is taken as an empty one.
	 */
	public BaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list != null ? list : new ArrayList<T>();
		this.inflater = LayoutInflater.from(context);
	}

	protected View inflate(int layoutId, ViewGroup root) {
		return inflater.inflate(layoutId, root);
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties the list and redraws.
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends the items and redraws.
	 */
	public void addAll(List<? extends T> items) {
		if (items != null) {
			list.addAll(items);
		}
		notifyDataSetChanged();
	}
}

package com.velritor.locbest.view.wheel;

import java.util.List;
import java.util.Map;

/**
 * Reports zero items and null text for every index; getMaximumLength returns the stored length, -1
 * by default.
 */
public class ListWheelAdapter<T> implements WheelAdapter {

	// default length
	public static final int DEFAULT_LENGTH = -1;

	// items
	private List<Map<String, Object>> items;
	// length
	private int length;

	/**
	 * Constructor
	 * @param data the adapter's items
	 * @param length the max items length
	 */
	public ListWheelAdapter(List<Map<String, Object>> data, int length) {
		this.items = data;
		this.length = length;
	}

	/**
	 * Constructor
	 * @param data the adapter's items
	 */
	public ListWheelAdapter(List<Map<String, Object>> data) {
		this(data, DEFAULT_LENGTH);
	}

	@Override
	public int getMaximumLength() {
		return length;
	}

	@Override
	public int getItemsCount() {
		return 0;
	}

	@Override
	public String getItem(int index) {
		return null;
	}
}

package com.velritor.locbest.view.wheel;

import com.velritor.locbest.view.sortlistview.CityModel;

/**
 * Item text is each element's toString(); the stored length is only returned by getIndex when
 * nothing matches.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	// default length
	public static final int DEFAULT_LENGTH = -1;
	
	// items
	private T items[];
	// length
	private int length;
	
	/**
	 * Constructor
	 * @param items the adapter's items
	 * @param length the max items length
	 */
	public ArrayWheelAdapter(T items[], int length) {
		this.items = items;
		this.length = length;
	}

	/**
	 * Constructor
	 * @param items the adapter's items
	 */
	public ArrayWheelAdapter(T items[]) {
		this(items, DEFAULT_LENGTH);
	}
	
	@Override
	public String getItem(int index) {
		// Negative or too-large indices give null instead of throwing.
		return (index >= 0 && index < items.length) ? items[index].toString() : null;
	}
	// index of the first area whose region id ends with the given id, otherwise the length
	public int getIndex(String regionId){
		for (int i = 0;i<items.length; i++) {
			if(items[i].getClass().isAssignableFrom(CityModel.AreaModel.class) ){
				if(((CityModel.AreaModel) items[i]).getRegion_id().endsWith(regionId)){
					return i;
				}
			}
		}
		// With the one-argument constructor this is -1.
		return length;
	}
	public T getObjectItem(int index) {
		return (index >= 0 && index < items.length) ? items[index] : null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
	
	@Override
	public int getMaximumLength() {
		// Counted in characters of each element's text; an empty array gives 0.
		int maxlength = 0;
		for(int i=0;i<items.length;i++){
			String str = getItem(i);
			if(str.length() > maxlength){
				maxlength = str.length();
			}
		}
		return maxlength;
	}
}

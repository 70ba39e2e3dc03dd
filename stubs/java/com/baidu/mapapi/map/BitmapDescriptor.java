// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): an image for a marker.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}

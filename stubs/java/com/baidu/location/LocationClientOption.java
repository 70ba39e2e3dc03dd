// Stand-in for the Baidu location SDK (com.baidu.location): what a location request asks for.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	boolean needAddress;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}
}

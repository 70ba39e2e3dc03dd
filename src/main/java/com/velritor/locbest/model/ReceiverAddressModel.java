package com.velritor.locbest.model;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * A receiver address (address.php, address_add.php). province, city and district hold region ids
 * as the shop sends them; the screens replace them with region names from the local database.
 * is_default is "1" for the default address. address_name and latLng are only used for places
 * found on the map (CurrentAddrActivity); they are not part of the shop's JSON.
 */
public class ReceiverAddressModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address_id;
	private String user_id;
	private String consignee;
	private String tel;
	private String province;
	private String city;
	private String district;
	private String address;
	private String is_default;
	private String address_name;
	// a map position, kept out of Java serialization and of Gson
	private transient LatLng latLng;

	public String getAddress_id() {
		return address_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getTel() {
		return tel;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIs_default() {
		return is_default;
	}

	public String getAddress_name() {
		return address_name;
	}

	public void setAddress_name(String address_name) {
		this.address_name = address_name;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}
}

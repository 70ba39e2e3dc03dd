/*
 * Holds the logged-in user's id, name and bound phone as texts. FixPhoneActivity builds one from
 * stored preferences when none is in memory, and it sets mobile_phone after a change.
 */
package com.velritor.locbest.model;

/**
 * The user login.php answers with; GlobalConfig stores these three values.
 */
public class LoginUserModel {

	private String user_id;
	private String user_name;
	private String mobile_phone;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}
}

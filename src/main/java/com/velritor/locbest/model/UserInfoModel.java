package com.velritor.locbest.model;

/**
 * The profile user_info.php answers with: user_name, birthday "yyyy-MM-dd" ("0000-00-00" when
 * not set) and sex "0" secret, "1" male, "2" female.
 */
public class UserInfoModel {

	private String user_name;
	private String birthday;
	private String sex;

	public String getUser_name() {
		return user_name;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getSex() {
		return sex;
	}
}

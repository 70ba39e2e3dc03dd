package com.velritor.locbest.model;

/**
 * One home banner (banner.php): ad_code is the picture URL, ad_link the page a tap opens.
 */
public class SpanModel {

	private String ad_code;
	private String ad_link;

	public String getAd_code() {
		return ad_code;
	}

	public String getAd_link() {
		return ad_link;
	}
}

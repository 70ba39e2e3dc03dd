package com.velritor.locbest.model;

/**
 * One about_us.php page: ShowWebviewActivity loads url of the entry whose title matches.
 */
public class AboutUsModel {

	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

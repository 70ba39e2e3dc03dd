/*
 * Serializable holder for a user's order count summary: three counts, non, already and complete,
 * kept as strings with plain getters and setters and no parsing or checks.
 */
package com.velritor.locbest.model;

import java.io.Serializable;

/**
 *  用户个人中心：订单总数统计
 * 
 */
public class OrderCountModel implements Serializable {

	private static final long serialVersionUID = 5199039072007294017L;

	private String non;

	private String already;

	private String complete;

	public String getNon() {
		return non;
	}

	public void setNon(String non) {
		this.non = non;
	}

	public String getAlready() {
		return already;
	}

	public void setAlready(String already) {
		this.already = already;
	}

	public String getComplete() {
		return complete;
	}

	public void setComplete(String complete) {
		this.complete = complete;
	}
	
	
	
	
	
}

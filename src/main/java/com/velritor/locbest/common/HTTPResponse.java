package com.velritor.locbest.common;

/**
 * The envelope of every shop answer: status ("0" is success), msg, errorcode and the data,
 * already converted to T by HttpRequestCallBack.
 */
public class HTTPResponse<T> {

	private String status;
	private String msg;
	private String errorcode;
	private T data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}

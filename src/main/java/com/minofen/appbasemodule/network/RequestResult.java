/*
 * Carries the outcome of a request: a status code that defaults to 400, an untyped data payload
 * and a message. When the message is null or empty, getMessage fills in a default based on the
 * status code and stores it.
 */
package com.minofen.appbasemodule.network;

import com.minofen.appbasemodule.utils.StringUtils;

import java.net.HttpURLConnection;

public class RequestResult {

	private int statusCode = 400;

	private Object data;

	private String message = "";

	public int getStatusCode() {
		return this.statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * A 404 status gets a path-not-found message; every other code, including the default 400,
	 * gets a generic server-access-failure message.
	 */
	private void fillDefaultMessage() {
		if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
			message = "HTTP访问路径不存在";
		} else {
			message = "服务器访问失败";
		}
	}

	public String getMessage() {
		if (StringUtils.isEmpty(message))
			fillDefaultMessage();
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}

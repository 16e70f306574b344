/*
 * Holds an HTTP response's status, headers and body text, set once in the constructor; getHeaders
 * returns the array itself.
 */
package com.prirotor.common.util.http;

import org.apache.http.Header;

/**
 * http请求的返回：状态码、响应头与响应体
 */
public class HttpRetBean {

	private final int statusCode;

	private final Header[] headers;

	private final String body;

	public HttpRetBean(int statusCode, Header[] headers, String body) {
		this.statusCode = statusCode;
		this.headers = headers;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Header[] getHeaders() {
		return headers;
	}

	public String getBody() {
		return body;
	}
}

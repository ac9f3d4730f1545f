/*
 * Stand-in for com.lidroid.xutils.exception.HttpException (xUtils 2.x), written from the app's
 * callers (a parameter type of RequestCallBack.onFailure): why a request sent by HttpUtils failed,
 * an HTTP status code or an I/O error.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}

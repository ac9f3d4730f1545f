/*
 * Stand-in for com.lidroid.xutils.http.ResponseInfo (xUtils 2.x), written from the app's callers:
 * the successful reply handed to RequestCallBack.onSuccess; result is the body (a String for
 * RequestCallBack<String>).
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

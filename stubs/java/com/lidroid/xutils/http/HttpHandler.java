/*
 * Stand-in for com.lidroid.xutils.http.HttpHandler (xUtils 2.x), written from the app's callers:
 * the handle HttpUtils.send returns. cancel() aborts the request; its callback then hears nothing
 * more.
 */
package com.lidroid.xutils.http;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpHandler<T> {

	private final HttpRequestBase request;
	private volatile boolean cancelled;

	public HttpHandler(HttpRequestBase request) {
		this.request = request;
	}

	public void cancel() {
		cancelled = true;
		request.abort();
	}

	public boolean isCancelled() {
		return cancelled;
	}
}

/*
 * Stand-in for com.lidroid.xutils.http.client.HttpRequest (xUtils 2.x), written from the app's
 * callers, which use only its HttpMethod enum (POST) as the first argument of HttpUtils.send.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}

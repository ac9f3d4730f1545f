/*
 * Stand-in for com.lidroid.xutils.http.callback.RequestCallBack (xUtils 2.x), written from the
 * app's callers: the outcome of HttpUtils.send, each method called on the main thread. onLoading
 * reports the bytes of the body sent so far (isUploading true).
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}

/*
 * Stand-in for com.lidroid.xutils.HttpUtils (xUtils 2.x), written from the app's callers: send()
 * posts RequestParams as a multipart form body (httpmime MultipartEntityBuilder, one binary part
 * per file, named as the caller gives) with the served org.apache.http client on a background
 * thread. The callback hears onStart, onLoading (bytes sent), then onSuccess with the body as a
 * UTF-8 string (status 2xx) or onFailure, all on the main thread.
 */
package com.lidroid.xutils;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	/**
	 * A cached pool runs any number of requests at once, while xUtils 2 HttpUtils runs them on a
	 * fixed pool of three threads by default.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** onLoading is reported at most once per this many bytes sent (and at the end). */
	private static final int PROGRESS_STEP = 16 * 1024;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int timeoutMs = 15000;

	public HttpUtils() {
	}

	/** Connect and read timeout, in milliseconds. */
	public void configTimeout(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	/**
	 * The method argument is ignored and every request goes out as a multipart POST, unlike
	 * xUtils, which sends with the method given.
	 */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
			RequestParams params, final RequestCallBack<T> callBack) {
		final HttpPost post = new HttpPost(url);
		final HttpHandler<T> handler = new HttpHandler<T>(post);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		if (params != null) {
			// Only file parts are sent here, though the library's RequestParams also carries
			// string body and query parameters.
			for (Map.Entry<String, File> part : params.getFileParams().entrySet()) {
				builder.addBinaryBody(part.getKey(), part.getValue(),
						ContentType.APPLICATION_OCTET_STREAM, part.getValue().getName());
			}
		}
		final HttpEntity body = builder.build();
		post.setEntity(new HttpEntityWrapper(body) {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				final long total = body.getContentLength();
				body.writeTo(new FilterOutputStream(out) {
					private long sent;
					private long reported;

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
						progress(len);
					}

					@Override
					public void write(int b) throws IOException {
						out.write(b);
						progress(1);
					}

					private void progress(int len) {
						sent += len;
						// Progress is paced by bytes sent, and only the upload is reported; in
						// xUtils the callback's rate, a time interval, paces onLoading, and the
						// download is reported too.
						if (sent - reported >= PROGRESS_STEP || sent == total) {
							reported = sent;
							final long current = sent;
							post(handler, new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, current, true);
								}
							});
						}
					}
				});
			}
		});
		post.setConfig(RequestConfig.custom().setConnectTimeout(timeoutMs)
				.setSocketTimeout(timeoutMs).build());

		post(handler, new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties().build();
				try {
					CloseableHttpResponse response = client.execute(post);
					try {
						int status = response.getStatusLine().getStatusCode();
						String text = response.getEntity() == null ? ""
								: EntityUtils.toString(response.getEntity(), "UTF-8");
						if (status >= 200 && status < 300) {
							final ResponseInfo<T> info = new ResponseInfo<T>((T) text);
							post(handler, new Runnable() {
								@Override
								public void run() {
									callBack.onSuccess(info);
								}
							});
						} else {
							fail(handler, callBack, new HttpException(
									response.getStatusLine().toString()));
						}
					} finally {
						response.close();
					}
				} catch (IOException e) {
					fail(handler, callBack, new HttpException(e));
				} finally {
					try {
						client.close();
					} catch (IOException ignored) {
					}
				}
			}
		});
		return handler;
	}

	private <T> void fail(HttpHandler<T> handler, final RequestCallBack<T> callBack,
			final HttpException error) {
		post(handler, new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	/** Runs r on the main thread unless the request was cancelled by then. */
	private void post(final HttpHandler<?> handler, final Runnable r) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isCancelled()) {
					r.run();
				}
			}
		});
	}
}

/*
 * Builds HttpClient instances and sends GET, form POST, JSON POST and multipart file POST requests
 * with them, returning the raw response for the caller to read. inputStream2String then turns a
 * response body into text. Form bodies, text parts and decoded bodies all use UTF-8.
 */
package com.gallanix.ppmall.tools.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONObject;

/**
 * The Apache HttpClient plumbing behind RequestTask and the parsers.
 */
public class HttpUtil {

	private static final int TIMEOUT = 20 * 1000;

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static HttpClient getHttpClient(Context context) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		// Each call makes a new client with 20-second connect and read timeouts;
		// useSystemProperties takes proxy and similar settings from the JVM system properties.
		return HttpClientBuilder.create().useSystemProperties()
				.setDefaultRequestConfig(config).build();
	}

	public static HttpResponse doGetRequest(HttpClient client, String url)
			throws IOException {
		return client.execute(new HttpGet(url));
	}

	/**
	 * A form POST (application/x-www-form-urlencoded, UTF-8) of the params.
	 */
	public static HttpResponse doPostRequest(HttpClient client, String url,
			List<NameValuePair> params) throws IOException {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			// With null params the POST carries no body.
			post.setEntity(new UrlEncodedFormEntity(params, UTF_8));
		}
		return client.execute(post);
	}

	public static HttpResponse doPostRequest(HttpClient client, String url,
			JSONObject body) throws IOException {
		HttpPost post = new HttpPost(url);
		if (body != null) {
			// The JSON text is sent with the application/json content type.
			post.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		}
		return client.execute(post);
	}

	/**
	 * A multipart POST of the params as text parts and the image as the file part "myfile".
	 */
	public static HttpResponse doFilePostRequest(HttpClient client, String url,
			List<NameValuePair> params, String imagePath) throws IOException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(UTF_8);
		if (params != null) {
			for (NameValuePair pair : params) {
				// Text parts carry an explicit UTF-8 text/plain type so that non-ASCII values
				// arrive intact.
				builder.addTextBody(pair.getName(), pair.getValue(),
						ContentType.create("text/plain", UTF_8));
			}
		}
		// The file is read when the request body is written, so imagePath must name a readable
		// file at that time.
		builder.addBinaryBody("myfile", new File(imagePath));
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		return client.execute(post);
	}

	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// Decoding only after all bytes are collected keeps a multi-byte UTF-8 character that is
		// split across two 4096-byte reads from being garbled; the stream is left open for the
		// caller.
		return new String(out.toByteArray(), UTF_8);
	}
}

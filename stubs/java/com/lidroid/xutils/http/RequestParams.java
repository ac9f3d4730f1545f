/*
 * Stand-in for com.lidroid.xutils.http.RequestParams (xUtils 2.x), written from the app's callers:
 * the parts of a multipart form body that HttpUtils.send posts; each file is a form part named as
 * the caller gives (e.g. "myfile").
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public RequestParams() {
	}

	public void addBodyParameter(String key, File file) {
		fileParams.put(key, file);
	}

	/** The file parts, in the order added; read by HttpUtils. */
	public Map<String, File> getFileParams() {
		return fileParams;
	}
}

package com.gallanix.ppmall.tools.net;

import java.util.HashMap;

/**
 * The key/value bag handed to RequestTask.execute: "url", "httpmethod" and "param".
 */
public class TaskParams {

	private HashMap<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}

	public String getString(String key) {
		Object value = params.get(key);
		// Null for a missing key or a null value. Any other value comes back as its toString()
		// text.
		return value == null ? null : value.toString();
	}
}

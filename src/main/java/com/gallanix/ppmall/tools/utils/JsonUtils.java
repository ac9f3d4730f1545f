package com.gallanix.ppmall.tools.utils;

import com.google.gson.Gson;

/**
 * Maps a JSON text onto a class with Gson.
 */
public class JsonUtils {

	/**
	 * One instance serves every call; Gson objects are thread-safe, so sharing it is allowed.
	 */
	private static final Gson GSON = new Gson();

	public static <T> T fromJson(String json, Class<T> clz) {
		return GSON.fromJson(json, clz);
	}
}

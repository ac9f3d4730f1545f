/*
 * Reads a response body as text and converts it to an object. By default it does this through
 * JsonUtils into the class given at construction, and subclasses override parseDataContent to
 * build the object themselves. Both parse methods return null for empty input or a JSONException,
 * and they log the error instead of throwing it.
 */
package com.gallanix.ppmall.tools.parser;

import android.text.TextUtils;

import com.gallanix.ppmall.tools.utils.HttpUtil;
import com.gallanix.ppmall.tools.utils.JsonUtils;
import com.gallanix.ppmall.tools.utils.LogUtils;
import com.gallanix.ppmall.tools.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class BaseParser implements IParser {
	public static final String TAG = "Parser";
	private Class<?> classType;

	public BaseParser(Class<?> clz) {
		setClassType(clz);
	}

	@Override
	public Object parse(InputStream inputStream) {
		Object result = null;
		if (inputStream == null) {
			return result;
		}
		// An IOException is also logged and gives null. The stream is closed in finally whether
		// parsing succeeded or not. Runtime exceptions from parseDataContent still reach the
		// caller.
		try {
			String jsonString = HttpUtil.inputStream2String(inputStream);
			LogUtils.d(LogUtils.LogAuthor.AUTHOR, jsonString);
			if (TextUtils.isEmpty(jsonString)) {
				return result;
			}
			result = parseDataContent(jsonString);
			return result;
		} catch (IOException e) {
			LogUtils.e(LogUtils.LogAuthor.AUTHOR, e.toString());
		} catch (JSONException e) {
			LogUtils.e(LogUtils.LogAuthor.AUTHOR, e.toString());
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					LogUtils.e(LogUtils.LogAuthor.AUTHOR, e.toString());
				}
		}
		return result;
	}

	protected Object parseDataContent(String jsonString) throws JSONException {
		return JsonUtils.fromJson(jsonString, getClassType());
	}

	public Class<?> getClassType() {
		return classType;
	}

	public void setClassType(Class<?> classType) {
		this.classType = classType;
	}

	@Override
	public Object parse(String json) {
		Object result = null;
		try {
			if (StringUtils.isEmpty(json)) {
				return result;
			}
			LogUtils.d(LogUtils.LogAuthor.AUTHOR, json);
			if (TextUtils.isEmpty(json)) {
				return result;
			}
			result = parseDataContent(json);
		} catch (JSONException e) {
			LogUtils.e(LogUtils.LogAuthor.AUTHOR, e.toString());
		}
		return result;
	}

}

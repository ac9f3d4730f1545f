/*
 * Returns the response body as plain text with no JSON conversion, for callers that handle the raw
 * string themselves.
 */
package com.gallanix.ppmall.tools.parser;

import android.text.TextUtils;

import com.gallanix.ppmall.tools.utils.HttpUtil;
import com.gallanix.ppmall.tools.utils.LogUtils;
import com.gallanix.ppmall.tools.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class SimpleParser implements IParser {
	@Override
	public Object parse(InputStream inputStream) {
		String result = null;
		if (inputStream == null) {
			return result;
		}
		// Any read failure is logged and gives null, and the stream is closed in finally either
		// way.
		try {
			result = HttpUtil.inputStream2String(inputStream);
		} catch (IOException e) {
			LogUtils.e(LogUtils.LogAuthor.AUTHOR, e.toString());
		} catch (Exception e) {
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

	@Override
	public Object parse(String json) {
		String result = null;
		// An empty or null string gives null. Any other input string is returned unchanged.
		if (StringUtils.isEmpty(json)) {
			return result;
		}
		LogUtils.d(LogUtils.LogAuthor.AUTHOR, json);
		if (TextUtils.isEmpty(json)) {
			return result;
		}
		result = json;
		return result;
	}
}

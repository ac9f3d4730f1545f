/*
 * Turns a friend list reply into SortModel rows and gives each the index letter that
 * PinyinComparator sorts by; sortLetter is also used by the user search parser.
 */
package com.gallanix.ppmall.tools.model;

import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.tools.parser.BaseParser;
import com.gallanix.ppmall.tools.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the friend list reply ("friend_list" array) into SortModel rows with their sort letter.
 */
public class SortModelParser extends BaseParser {

	public SortModelParser(Class<?> clz) {
		super(clz);
	}

	@Override
	protected Object parseDataContent(String jsonString) throws JSONException {
		List<SortModel> result = new ArrayList<SortModel>();
		JSONArray array = new JSONObject(jsonString).optJSONArray("friend_list");
		if (array == null) {
			return result;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			SortModel model = new SortModel();
			model.setFriendId(item.optString("friend_id"));
			model.setName(item.optString("friend_name"));
			model.setPhoneNum(item.optString("friend_mobile"));
			// Friends without friend_common count as "0".
			model.setCommon(item.optString("friend_common", "0"));
			model.setSortLetters(sortLetter(model.getName()));
			result.add(model);
		}
		return result;
	}

	/**
	 * The upper-case first letter of the name's pinyin, or "#" when it is no letter.
	 */
	static String sortLetter(String name) {
		// Null or empty names go under "#" without being converted.
		if (StringUtils.isEmpty(name)) {
			return "#";
		}
		// Only the first character of the converted, trimmed name counts: a result starting with
		// 'z' gives "Z", one starting with '7' or a symbol gives "#", which PinyinComparator puts
		// last.
		String letter = StringUtils.getPinying(name.trim(), "").substring(0, 1).toUpperCase();
		return letter.matches("[A-Z]") ? letter : "#";
	}
}

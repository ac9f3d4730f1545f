package com.gallanix.ppmall.tools.model;

import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.tools.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the user search reply ("search_user" array) into SortModel rows; isAdd tells whether the
 * user is already a friend (1), has asked me (2) or can be added (0).
 */
public class NewFriendSortModelParser extends BaseParser {

	public NewFriendSortModelParser(Class<?> clz) {
		super(clz);
	}

	@Override
	protected Object parseDataContent(String jsonString) throws JSONException {
		List<SortModel> result = new ArrayList<SortModel>();
		JSONArray array = new JSONObject(jsonString).optJSONArray("search_user");
		if (array == null) {
			return result;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			SortModel model = new SortModel();
			model.setFriendId(item.optString("search_id"));
			model.setName(item.optString("search_name"));
			model.setPhoneNum(item.optString("search_mobile"));
			// optInt gives 0 when the value is missing or not a number, which reads as "can be
			// added".
			model.setIsAdd(item.optInt("search_add"));
			// Search results are always marked "0".
			model.setCommon("0");
			// Uses the friend list's letter rule, so PinyinComparator orders both lists the same
			// way.
			model.setSortLetters(SortModelParser.sortLetter(model.getName()));
			result.add(model);
		}
		return result;
	}
}

/*
 * Turns an invite list reply into UserInfro rows with id, name, mobile number and photo, all kept
 * as text.
 */
package com.gallanix.ppmall.tools.model;

import com.gallanix.ppmall.io.UserInfro;
import com.gallanix.ppmall.tools.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the invite list reply ("invite_list" array: the users who joined with my invite code).
 */
public class InvitUserInfroParser extends BaseParser {

	public InvitUserInfroParser(Class<?> clz) {
		super(clz);
	}

	@Override
	protected Object parseDataContent(String jsonString) throws JSONException {
		List<UserInfro> result = new ArrayList<UserInfro>();
		JSONArray array = new JSONObject(jsonString).optJSONArray("invite_list");
		// No array yields an empty list; optString fills any missing field with an empty string,
		// while getJSONObject throws JSONException for an element that is not an object.
		if (array == null) {
			return result;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			UserInfro user = new UserInfro();
			user.setUserId(item.optString("user_id"));
			user.setUserName(item.optString("user_name"));
			// The reply's user_mobile key fills the phone number.
			user.setUserPhoneNum(item.optString("user_mobile"));
			user.setUserPhoto(item.optString("user_photo"));
			result.add(user);
		}
		return result;
	}
}

/*
 * Turns a region list reply into a list of CityIo, one per array element, keeping the id and name
 * as text.
 */
package com.gallanix.ppmall.tools.model;

import com.gallanix.ppmall.activity.me.CityIo;
import com.gallanix.ppmall.tools.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the region list reply ("region_list" array of {region_id, region_name}).
 */
public class CityIoParser extends BaseParser {

	public CityIoParser(Class<?> clz) {
		super(clz);
	}

	@Override
	protected Object parseDataContent(String jsonString) throws JSONException {
		List<CityIo> result = new ArrayList<CityIo>();
		JSONArray array = new JSONObject(jsonString).optJSONArray("region_list");
		// A reply without the array gives an empty list, not an error; missing keys in an element
		// become empty strings through optString, but an element that is not an object throws
		// JSONException.
		if (array == null) {
			return result;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			CityIo city = new CityIo();
			city.setCityId(item.optString("region_id"));
			city.setCityName(item.optString("region_name"));
			result.add(city);
		}
		return result;
	}
}

/*
 * Builds a UserInfro from a user-profile JSON object by hand, so the class given to the
 * constructor is not used here. BaseParser calls parseDataContent with the response text it has
 * already read. A malformed document throws JSONException, which BaseParser logs and turns into a
 * null result.
 */
package com.gallanix.ppmall.tools.model;

import com.gallanix.ppmall.io.UserInfro;
import com.gallanix.ppmall.tools.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfroParser extends BaseParser{

	public UserInfroParser(Class<?> clz) {
		super(clz);
	}

	@Override
	protected Object parseDataContent(String jsonString) throws JSONException {
		UserInfro result = new UserInfro();
		JSONObject object = new JSONObject(jsonString);
		if (null != object) {
			// optLong gives 0 when errorcode is absent.
			result.setErrorcode(object.optLong("errorcode"));
			result.setUserId(object.optString("user_id"));
			// optString returns the text "null" for a JSON null and "" for a missing key. Each
			// text field below maps a "null" value to "" and copies any other value as it is.
			if(object.optString("user_name").equals("null")){
				result.setUserName("");
			}else{
				result.setUserName(object.optString("user_name"));
			}
			result.setUserPhoto(object.optString("user_photo"));
			if(object.optString("user_sign").equals("null")){
				result.setUserSign("");
			}else{
				result.setUserSign(object.optString("user_sign"));
			}
			if(object.optString("user_company").equals("null")){
				result.setUserWork("");
			}else{
				result.setUserWork(object.optString("user_company"));
			}
			if(object.optString("user_project").equals("null")){
				result.setUserZY("");
			}else{
				result.setUserZY(object.optString("user_project"));
			}
			if(object.optString("user_position").equals("null")){
				result.setUser_position("");
			}else{
				result.setUser_position(object.optString("user_position"));
			}
			// "null" and "0" give "", and "1" gives "男". Any other value, such as "2" or a missing
			// key (""), gives "女".
			if(object.optString("user_sex").equals("null")||object.optString("user_sex").equals("0")){
				result.setUserSex("");
			}else if(object.optString("user_sex").equals("1")){
				result.setUserSex("男");
			}else{
				result.setUserSex("女");
			}
			
			if(object.optString("user_region_one_name").equals("null")){
				result.setUser_region_one_name("");
			}else{
				result.setUser_region_one_name(object.optString("user_region_one_name"));
			}
			if(object.optString("user_region_two_name").equals("null")){
				result.setUser_region_two_name("");
			}else{
				result.setUser_region_two_name(object.optString("user_region_two_name"));
			}
			if(object.optString("user_office_id").equals("null")){
				result.setUser_office_id("");
			}else{
				result.setUser_office_id(object.optString("user_office_id"));
			}
			if(object.optString("user_invite_code").equals("null")){
				result.setUser_invite_code("");
			}else{
				result.setUser_invite_code(object.optString("user_invite_code"));
			}
		}
		return result;
	}
}

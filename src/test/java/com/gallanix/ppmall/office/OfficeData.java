package com.gallanix.ppmall.office;

import android.graphics.Bitmap;

import com.gallanix.ppmall.Accounts;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Users, offices, friends and case pictures made through the stand-in's own endpoints.
 */
final class OfficeData {

	/**
	 * Each path below adds "/api" or "/api_v2" to this base.
	 */
	static final String API = "https://api.example";

	/** A new user with that name; returns its user id. */
	static String user(String name) throws Exception {
		return Accounts.register(Accounts.newPhone(), name);
	}

	static String openOffice(String user) throws Exception {
		// Returns the new office id.
		return Accounts.post(API + "/api/office/setting/office_open.html", "user_id", user)
				.getString("office_id");
	}

	static void befriend(String a, String b) throws Exception {
		// a applies and b accepts with handle_mold 1; both steps are needed for the friendship.
		Accounts.post(API + "/api/relation/friend_apply.html", "user_id", a, "relation_id", b);
		Accounts.post(API + "/api/relation/invite_handle.html", "user_id", b, "relation_id", a,
				"handle_mold", "1");
	}

	/**
	 * text_mold picks which text field is set; visitAnOffice shows 5 as workZW and 7 as workBQ.
	 */
	static void setText(String office, int mold, String text) throws Exception {
		Accounts.post(API + "/api/office/setting/text_setting.html", "office_id", office,
				"text_mold", String.valueOf(mold), "text_content", text);
	}

	/** The office as its owner's settings screen gets it. */
	static JSONObject setting(String user, String office) throws Exception {
		return Accounts.post(API + "/api/office/setting/get_setting.html", "user_id", user,
				"office_id", office).getJSONObject("office_info");
	}

	static void addCase(String user, String office) throws Exception {
		// Each call uploads a fresh picture, so two calls give two case pictures.
		Accounts.post(API + "/api/office/setting/case_add.html", "user_id", user, "office_id", office,
				"case_image_info", upload());
	}

	/** The upload address the app gets from url_get (mold 5). */
	static String uploadUrl(String user) throws Exception {
		return Accounts.post(API + "/api_v2/system/url_get.html", "user_id", user, "url_mold", "5")
				.getString("url_detail");
	}

	static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap at quality 100; PNG is lossless, so the quality value is ignored.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Uploads a small picture as part "myfile" and returns its file_info. */
	static String upload() throws Exception {
		return Accounts.upload("http://files.example/upload/file.html", png(8, 8)).getString("file_info");
	}

	/** Uploads the picture as the user's head photo. */
	static void head(String user, byte[] png) throws Exception {
		// The user id goes in the query string, not in a form field.
		Accounts.upload("http://files.example/upload/head.html?user_id=" + user, png);
	}
}

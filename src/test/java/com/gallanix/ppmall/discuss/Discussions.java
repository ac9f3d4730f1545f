package com.gallanix.ppmall.discuss;

import com.gallanix.ppmall.Accounts;

import org.json.JSONArray;

/**
 * Accounts, friends, pictures and discussions made through the stand-in's own endpoints.
 */
class Discussions {

	/** A 1x1 PNG. */
	static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	static String user(String name) throws Exception {
		// A new phone number per call, so the same name may be registered more than once; returns
		// the user id.
		return Accounts.register(Accounts.newPhone(), name);
	}

	static void befriend(String a, String b) throws Exception {
		// The request alone does not make friends; the other side must accept it.
		Accounts.post("https://api.example/api/relation/friend_apply.html", "user_id", a, "relation_id", b);
		Accounts.post("https://api.example/api/relation/invite_handle.html", "user_id", b, "relation_id", a,
				"handle_mold", "1");
	}

	/** Uploads a picture as the app does (part "myfile") and returns its file_info. */
	static String upload() throws Exception {
		return Accounts.upload("http://files.example/upload/file.html", PNG).getString("file_info");
	}

	/** A discussion by user with the given text, participants "5|8" and number of pictures. */
	static String create(String user, String text, String others, int pictures) throws Exception {
		StringBuilder files = new StringBuilder();
		for (int i = 0; i < pictures; i++) {
			// Names are joined with "|" and no leading separator: two pictures give "f1|f2".
			files.append(i == 0 ? "" : "|").append(upload());
		}
		// Returns the new discussion's comment_id.
		return Accounts.post("https://mall.example/api_v2/comment/create.html", "user_id", user, "comment_detail", text,
				"user_list", others, "image_info", files.toString(), "image_id_list", "").getString("comment_id");
	}

	/** The discussions the user's list shows (comment/get.html), newest first. */
	static JSONArray list(String user) throws Exception {
		return Accounts.post("https://ppmall.example/api/comment/get.html", "user_id", user, "get_mold", "1",
				"comment_node", "0").getJSONArray("comment");
	}
}

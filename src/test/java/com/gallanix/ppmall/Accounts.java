package com.gallanix.ppmall;

import com.gallanix.ppmall.stub.StubServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Test accounts made through the stand-in's own endpoints, each with a new phone number.
 */
public class Accounts {

	/**
	 * A phone number no test has used yet in this JVM. The count is kept in a system property, as
	 * each Robolectric sandbox loads this class anew while the stand-in server is shared.
	 */
	public static String newPhone() {
		// System.class is shared by every sandbox's class loader, so the lock and the counter are
		// too.
		synchronized (System.class) {
			int next = Integer.getInteger("test.phones", 1000) + 1;
			System.setProperty("test.phones", String.valueOf(next));
			// The first call gives "13900001001"; the number stays 11 digits while the count is
			// below 10000.
			return "1390000" + next;
		}
	}

	/** Registers a user with password "123456" and returns its user id (the app's token). */
	public static String register(String phone, String name) throws Exception {
		// The three calls run in this order; the code sent with the second comes from
		// StubServer.smsCode for the same phone.
		post("https://shop.example/api/account/create_check.html", "user_mobile", phone);
		post("https://shop.example/api/account/identifying_check.html", "user_mobile", phone,
				"identifying_code", StubServer.smsCode(phone));
		return post("https://shop-api.example/api/account/create.html", "user_mobile", phone,
				"invite_code", "", "user_password", "123456", "user_name", name)
				.getString("user_id");
	}

	/** Posts a form to the stand-in and returns its JSON reply. */
	public static JSONObject post(String url, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// keyValues alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
		// Only values are URL-encoded, so keys must need no encoding.
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return reply(c);
	}

	/** Uploads a picture as the app does (part "myfile") and returns the stand-in's JSON reply. */
	public static JSONObject upload(String url, byte[] picture) throws Exception {
		// The boundary must not appear inside the picture bytes.
		String boundary = "b0undary";
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"myfile\"; filename=\"a.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		out.write(picture);
		// The closing boundary ends with "--" to mark the last part.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return reply(c);
	}

	private static JSONObject reply(HttpURLConnection c) throws Exception {
		// HttpURLConnection throws IOException here for status 400 and above, so error replies
		// surface as exceptions.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		// Throws JSONException if the reply body is not a JSON object.
		return new JSONObject(body.toString("UTF-8"));
	}
}

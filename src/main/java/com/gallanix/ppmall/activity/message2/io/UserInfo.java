package com.gallanix.ppmall.activity.message2.io;

/**
 * The sender of a message, as the message detail reply gives it.
 */
public class UserInfo {
	/**
	 * The sender's id, name and photo, all kept as strings.
	 */
	private String user_id;
	private String user_name;
	private String user_photo;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_photo() {
		return user_photo;
	}
}

package com.gallanix.ppmall.activity.discuss_2.io;

/**
 * One participant of a discussion, as get.html and show.html send it in "userList"
 * {user_id, user_name, user_photo}.
 */
public class UserList {

	/**
	 * Ids come as strings; an int id from elsewhere must be converted before comparing.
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

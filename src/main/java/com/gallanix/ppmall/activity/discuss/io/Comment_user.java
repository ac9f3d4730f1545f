package com.gallanix.ppmall.activity.discuss.io;

import java.io.Serializable;

/**
 * Serializable bean for one participant of a discussion, as the comment list sends it
 * (comment_user items {user_id, user_name, user_photo}).
 */
public class Comment_user implements Serializable {

	/**
	 * Lists of these travel as Serializable extras, so the fields must stay serializable.
	 */
	private static final long serialVersionUID = 1L;

	// 用户id
	private String user_id;

	// 用户名
	private String user_name;

	// 用户头像
	private String user_photo;

	/**
	 * SelectedListAdapter matches this against friend ids to mark users who have already joined.
	 */
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}
}

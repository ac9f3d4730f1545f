/*
 * Keeps one message found by a search: its id and text, plus the id, name and photo of the user
 * who sent it, each field readable and writable.
 */
package com.gallanix.ppmall.activity.discuss_2.io.search;

/**
 * One message from a search result, with its sender's name, id and photo.
 */
public class MsgListEntity {
	private int msg_id;
	private String msg_info;
	private int user_id;
	private String user_name;
	private String user_photo;

	public int getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public String getMsg_info() {
		return msg_info;
	}

	public void setMsg_info(String msg_info) {
		this.msg_info = msg_info;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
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

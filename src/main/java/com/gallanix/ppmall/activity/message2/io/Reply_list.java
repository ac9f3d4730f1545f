/*
 * Plain holder of one reply's id, author id, name, photo, text and time, read through getters; the
 * class has no setters.
 */
package com.gallanix.ppmall.activity.message2.io;

/**
 * One reply to a private message: who wrote it and what.
 */
public class Reply_list {
	private String reply_id;
	private String user_id;
	private String user_name;
	private String user_photo;
	private String reply_content;
	private String reply_time;

	public String getReply_id() {
		return reply_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public String getReply_content() {
		return reply_content;
	}

	public String getReply_time() {
		return reply_time;
	}
}

package com.gallanix.ppmall.activity.message2.io;

/**
 * One row of the message inbox: the person the conversation is with and its latest message.
 */
public class MsgList {
	// paging cursor of the inbox
	private int msg_node;
	/**
	 * The user_* fields describe the person the conversation is with, and the msg_* fields
	 * describe the latest message.
	 */
	private String user_id;
	private String user_name;
	private String user_photo;
	// unread messages from this person
	private int msg_new;
	// type label of the latest message
	private String msg_type;
	/**
	 * Kept as strings, exactly as the reply gives them.
	 */
	private String msg_time;
	private String msg_content;

	public int getMsg_node() {
		return msg_node;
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

	public int getMsg_new() {
		return msg_new;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public String getMsg_time() {
		return msg_time;
	}

	public String getMsg_content() {
		return msg_content;
	}
}

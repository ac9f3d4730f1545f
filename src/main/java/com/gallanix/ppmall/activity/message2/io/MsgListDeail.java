package com.gallanix.ppmall.activity.message2.io;

/**
 * One message of a conversation with one person.
 */
public class MsgListDeail {
	/**
	 * A numeric id, unlike the string ids used by replies.
	 */
	private int msg_id;
	// the sender
	private String msg_user_id;
	/**
	 * Photo of the sender named by msg_user_id.
	 */
	private String msg_user_photo;
	// 1 = not read yet by me
	private int msg_new;
	// type label
	private String msg_type;
	private String msg_time;
	private String msg_content;

	public int getMsg_id() {
		return msg_id;
	}

	public String getMsg_user_id() {
		return msg_user_id;
	}

	public String getMsg_user_photo() {
		return msg_user_photo;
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

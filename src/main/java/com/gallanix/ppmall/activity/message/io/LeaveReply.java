package com.gallanix.ppmall.activity.message.io;

import java.io.Serializable;

/**
 * One reply under a message left at an office: who wrote it and what.
 */
public class LeaveReply implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Only getters exist. LeaveUserSendListAdapter shows reply_user_name and reply_content, and a
	 * missing one prints as "null".
	 */
	private String reply_id;
	private String reply_user_id;
	private String reply_user_name;
	private String reply_content;
	private String reply_time;

	public String getReply_id() {
		return reply_id;
	}

	public String getReply_user_id() {
		return reply_user_id;
	}

	public String getReply_user_name() {
		return reply_user_name;
	}

	public String getReply_content() {
		return reply_content;
	}

	public String getReply_time() {
		return reply_time;
	}
}

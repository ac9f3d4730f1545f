package com.gallanix.ppmall.activity.discuss_2.io;

/**
 * One discussion notice of api_v2/comment/new_list.html ("msg_list" items).
 */
public class MsgList {

	/** 1 change note, 2 new version, 3 new mark */
	private int msg_type;
	/** the discussion to open */
	private int msg_comment_id;
	/** the image (sequence_id) to show */
	private int link_id;
	/**
	 * The user_* fields describe whoever sent the notice; Gson reads them by these exact key
	 * names.
	 */
	private int user_id;
	private String user_name;
	private String user_photo;
	private String msg_time;
	private String msg_text;
	/** name of the work */
	private String msg_info;

	public int getMsg_type() {
		return msg_type;
	}

	public int getMsg_comment_id() {
		return msg_comment_id;
	}

	/**
	 * Together with msg_comment_id, link_id locates the image inside its discussion.
	 */
	public int getLink_id() {
		return link_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public String getMsg_time() {
		return msg_time;
	}

	public String getMsg_text() {
		return msg_text;
	}

	public String getMsg_info() {
		return msg_info;
	}
}

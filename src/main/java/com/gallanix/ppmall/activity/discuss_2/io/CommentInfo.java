package com.gallanix.ppmall.activity.discuss_2.io;

/**
 * "comment_info" of show.html: the state and the creator of the discussion.
 */
public class CommentInfo {

	/** 0 ended, otherwise running */
	private int comment_status;
	/**
	 * Stored as text here, though Comment2 keeps create_user_id as an int.
	 */
	private String create_user_id;

	public int getComment_status() {
		return comment_status;
	}

	public String getCreate_user_id() {
		return create_user_id;
	}
}

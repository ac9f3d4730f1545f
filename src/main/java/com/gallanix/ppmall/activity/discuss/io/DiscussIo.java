/*
 * Holds one discussion from the list replies, filled by Gson, which matches JSON keys to these
 * field names, so a renamed field is left null. The nested comment_image and comment_user arrays
 * become lists of Comment_image and Comment_user.
 */
package com.gallanix.ppmall.activity.discuss.io;

import java.util.List;

/**
 * One discussion of the list (comment/get.html, comment/get_create.html), read with Gson.
 */
public class DiscussIo {

	// 评图id
	private String comment_id;

	// "1" 进行中，其他为已结束
	private String comment_status;

	private String create_user_id;

	private String create_user_name;

	private String create_user_photo;

	// yyyyMMddHHmmss
	private String create_time;

	/**
	 * The discussion's text, the same value SendDiscussActivity sends as comment_detail when
	 * creating a discussion.
	 */
	private String comment_detail;

	/**
	 * Null when the reply has no comment_image key, so callers iterating it must check for null
	 * first.
	 */
	private List<Comment_image> comment_image;

	// 参与人员
	private List<Comment_user> comment_user;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment_status() {
		return comment_status;
	}

	public void setComment_status(String comment_status) {
		this.comment_status = comment_status;
	}

	public String getCreate_user_id() {
		return create_user_id;
	}

	public void setCreate_user_id(String create_user_id) {
		this.create_user_id = create_user_id;
	}

	public String getCreate_user_name() {
		return create_user_name;
	}

	public void setCreate_user_name(String create_user_name) {
		this.create_user_name = create_user_name;
	}

	public String getCreate_user_photo() {
		return create_user_photo;
	}

	public void setCreate_user_photo(String create_user_photo) {
		this.create_user_photo = create_user_photo;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getComment_detail() {
		return comment_detail;
	}

	public void setComment_detail(String comment_detail) {
		this.comment_detail = comment_detail;
	}

	public List<Comment_image> getComment_image() {
		return comment_image;
	}

	public void setComment_image(List<Comment_image> comment_image) {
		this.comment_image = comment_image;
	}

	public List<Comment_user> getComment_user() {
		return comment_user;
	}

	public void setComment_user(List<Comment_user> comment_user) {
		this.comment_user = comment_user;
	}
}

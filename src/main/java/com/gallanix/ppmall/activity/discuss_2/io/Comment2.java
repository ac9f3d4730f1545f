/*
 * Keeps one discussion of the feed as read from JSON: creator, creation time, text, image count,
 * three status flags and the lists of replies, participants and images. Only the reply list has a
 * setter, so it alone can be replaced after parsing.
 */
package com.gallanix.ppmall.activity.discuss_2.io;

import java.util.List;

/**
 * One discussion of the feed (api_v2/comment/get.html, "comment" items), with its replies, its
 * participants and its images.
 */
public class Comment2 {

	private int comment_id;
	private int create_user_id;
	private String create_user_name;
	private String create_user_photo;
	private String create_time;
	private String comment_detail;
	/**
	 * Sent by the server as a separate number; nothing here derives it from image_list.
	 */
	private int comment_image_number;
	/** 1 running, 0 ended */
	private int comment_status;
	/** 1 marked important by this user */
	private int comment_important;
	/** 1 collected by this user */
	private int comment_collection;
	/**
	 * Replaced through setDiscuss; userList and image_list only come from parsing.
	 */
	private List<Discuss> discuss;
	private List<UserList> userList;
	private List<Image_id> image_list;

	public int getComment_id() {
		return comment_id;
	}

	public int getCreate_user_id() {
		return create_user_id;
	}

	public String getCreate_user_name() {
		return create_user_name;
	}

	public String getCreate_user_photo() {
		return create_user_photo;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getComment_detail() {
		return comment_detail;
	}

	public int getComment_image_number() {
		return comment_image_number;
	}

	public int getComment_status() {
		return comment_status;
	}

	public int getComment_important() {
		return comment_important;
	}

	public int getComment_collection() {
		return comment_collection;
	}

	public List<Discuss> getDiscuss() {
		return discuss;
	}

	public void setDiscuss(List<Discuss> discuss) {
		this.discuss = discuss;
	}

	public List<UserList> getUserList() {
		return userList;
	}

	public List<Image_id> getImage_list() {
		return image_list;
	}
}

/*
 * Data holder for one discussion entry: an int id plus user and content fields kept as strings,
 * each exposed through a getter and setter that store and return the value unchanged.
 */
package com.gallanix.ppmall.activity.discuss_2.io;

public class Discuss {

	/*"discuss_id":3,
	"discuss_user_id":3,
	"discuss_user_name",  
	" discuss_user_photo ":"aaa.jpg",
	"discuss_time":"2014-07-02 12:32:31", 
	"discuss_text":"皮皮通"*/

	
	private int discuss_id;
	/**
	 * The user id is a String even though the sample shows a number, unlike discuss_id which is an
	 * int, so any numeric use of it needs parsing.
	 */
	private String discuss_user_id;
	private String discuss_user_name;
	private String discuss_user_photo;
	/**
	 * The time is kept as the raw string rather than a date type, so ordering or arithmetic on it
	 * needs parsing first.
	 */
	private String discuss_time;
	private String discuss_text;

	public int getDiscuss_id() {
		return discuss_id;
	}

	public void setDiscuss_id(int discuss_id) {
		this.discuss_id = discuss_id;
	}

	public String getDiscuss_user_id() {
		return discuss_user_id;
	}

	public void setDiscuss_user_id(String discuss_user_id) {
		this.discuss_user_id = discuss_user_id;
	}

	public String getDiscuss_user_name() {
		return discuss_user_name;
	}

	public void setDiscuss_user_name(String discuss_user_name) {
		this.discuss_user_name = discuss_user_name;
	}

	public String getDiscuss_user_photo() {
		return discuss_user_photo;
	}

	public void setDiscuss_user_photo(String discuss_user_photo) {
		this.discuss_user_photo = discuss_user_photo;
	}

	public String getDiscuss_time() {
		return discuss_time;
	}

	public void setDiscuss_time(String discuss_time) {
		this.discuss_time = discuss_time;
	}

	public String getDiscuss_text() {
		return discuss_text;
	}

	public void setDiscuss_text(String discuss_text) {
		this.discuss_text = discuss_text;
	}
}

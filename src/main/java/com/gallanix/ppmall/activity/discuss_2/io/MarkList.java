/*
 * Data holder for one mark: its id, the posting user's id, name and photo, a time string and a
 * content string, two int codes, an x/y float pair and a list of attached images. Every field is
 * set and read through a plain getter and setter pair with no checks, and both Sequence and
 * SubSequence hold lists of this type.
 */
package com.gallanix.ppmall.activity.discuss_2.io;

import java.util.List;

public class MarkList {

	/*
	 * "mark_id": 1, "user_id": 1, "user_name", "user_photo": "image1.png",
	 * "mark_time": "2014-03-07 12:32:24", "mark_content": "皮皮通创意汇",
	 * "mark_shape": 1, "mark_color": 1, "mark_percent_x": 0.181, "mark_percent_y": 0.988
	 */
	private int mark_id;
	private String user_id;
	private String user_name;
	private String user_photo;
	private String mark_time;
	private String mark_content;
	/**
	 * Shape and color are int codes stored as given; nothing here restricts their range.
	 */
	private int mark_shape;
	private int mark_color;

	/**
	 * Floats keep fractional positions such as the sample's 0.181; an int field would truncate
	 * that to 0.
	 */
	private float mark_percent_x;
	private float mark_percent_y;
	/**
	 * The element type is the MarkImage from the discuss.io package, not the MarkImage declared in
	 * this discuss_2.io package, so instances of the latter cannot be put in this list.
	 */
	private List<com.gallanix.ppmall.activity.discuss.io.MarkImage> mark_image;
	/**
	 * Returns the stored list itself, so changes made through it change this object; it is null
	 * until set.
	 */
	public List<com.gallanix.ppmall.activity.discuss.io.MarkImage> getMark_image() {
		return mark_image;
	}
	public void setMark_image(List<com.gallanix.ppmall.activity.discuss.io.MarkImage> mark_image) {
		this.mark_image = mark_image;
	}
	public int getMark_id() {
		return mark_id;
	}
	public void setMark_id(int mark_id) {
		this.mark_id = mark_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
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
	public String getMark_time() {
		return mark_time;
	}
	public void setMark_time(String mark_time) {
		this.mark_time = mark_time;
	}
	public String getMark_content() {
		return mark_content;
	}
	public void setMark_content(String mark_content) {
		this.mark_content = mark_content;
	}
	public int getMark_shape() {
		return mark_shape;
	}
	public void setMark_shape(int mark_shape) {
		this.mark_shape = mark_shape;
	}
	public int getMark_color() {
		return mark_color;
	}
	public void setMark_color(int mark_color) {
		this.mark_color = mark_color;
	}
	public float getMark_percent_x() {
		return mark_percent_x;
	}
	public void setMark_percent_x(float mark_percent_x) {
		this.mark_percent_x = mark_percent_x;
	}
	public float getMark_percent_y() {
		return mark_percent_y;
	}
	public void setMark_percent_y(float mark_percent_y) {
		this.mark_percent_y = mark_percent_y;
	}
	
}

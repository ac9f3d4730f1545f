/*
 * Serializable record of one annotation on an image: its author, text, colour, shape, time, a
 * pointer position given as x and y proportions, and a list of MarkImage attachments. Every value,
 * numbers included, is held as a string, so callers must parse values before any arithmetic.
 */
package com.gallanix.ppmall.activity.discuss.io;

import java.io.Serializable;
import java.util.List;

public class Mark implements Serializable {

	/**
	 * Fixed id for Java serialization, like the other records in this package.
	 */
	private static final long serialVersionUID = 1L;

	//留言用户
	private String user_name;

	// 留言内容
	private String mark_content;

	// 留言颜色
	private String mark_color;

	// 指针在图片位于比例
	private String mark_percent_x;

	// 留言时间
	private String mark_time;

	// 用户头像
	private String user_photo;

	// 指针在图片位于比例
	private String mark_percent_y;

	// 留言用户
	private String user_id;

	// 留言id
	private String mark_id;

	// 留言形状
	private String mark_shape;

	// 留言图片
	private List<MarkImage> mark_image;


	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getMark_content() {
		return mark_content;
	}

	public void setMark_content(String mark_content) {
		this.mark_content = mark_content;
	}

	public String getMark_color() {
		return mark_color;
	}

	public void setMark_color(String mark_color) {
		this.mark_color = mark_color;
	}

	/**
	 * Returns the x proportion as stored text; it is not parsed or range-checked here.
	 */
	public String getMark_percent_x() {
		return mark_percent_x;
	}

	public void setMark_percent_x(String mark_percent_x) {
		this.mark_percent_x = mark_percent_x;
	}

	public String getMark_time() {
		return mark_time;
	}

	public void setMark_time(String mark_time) {
		this.mark_time = mark_time;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public String getMark_percent_y() {
		return mark_percent_y;
	}

	public void setMark_percent_y(String mark_percent_y) {
		this.mark_percent_y = mark_percent_y;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getMark_id() {
		return mark_id;
	}

	public void setMark_id(String mark_id) {
		this.mark_id = mark_id;
	}

	public String getMark_shape() {
		return mark_shape;
	}

	public void setMark_shape(String mark_shape) {
		this.mark_shape = mark_shape;
	}


	/**
	 * Returns the stored list reference itself, so edits by the caller change this Mark; it is
	 * null until a list is set.
	 */
	public List<MarkImage> getMark_image() {
		return mark_image;
	}


	/**
	 * Keeps the caller's list as given, not a copy.
	 */
	public void setMark_image(List<MarkImage> mark_image) {
		this.mark_image = mark_image;
	}


}

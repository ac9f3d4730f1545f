/*
 * Serializable record of one image attached to a mark: its id, size and source, each kept as a
 * string with plain accessors.
 */
package com.gallanix.ppmall.activity.discuss.io;

import java.io.Serializable;

public class MarkImage implements Serializable {

	private static final long serialVersionUID = 1L;

	// 图片id
	private String mark_image_id;

	// 图片大小
	private String mark_image_size;


	private String mark_image_src;


	public String getMark_image_id() {
		return mark_image_id;
	}

	public void setMark_image_id(String mark_image_id) {
		this.mark_image_id = mark_image_id;
	}

	/**
	 * Size comes back as the raw string; any unit or number format is left to the caller.
	 */
	public String getMark_image_size() {
		return mark_image_size;
	}

	public void setMark_image_size(String mark_image_size) {
		this.mark_image_size = mark_image_size;
	}

	public String getMark_image_src() {
		return mark_image_src;
	}

	public void setMark_image_src(String mark_image_src) {
		this.mark_image_src = mark_image_src;
	}




}

/*
 * Serializable holder for one mark image's id, size and source, all kept as strings and passed
 * through getters and setters unchanged.
 */
package com.gallanix.ppmall.activity.discuss_2.io;

import java.io.Serializable;

public class MarkImage implements Serializable{
	/**
	 * Fixed at 1L; changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/* "mark_image_id":2,
	"mark_image_size": 0.65,
	"mark_image_src" */
	
	private String mark_image_id;
	/**
	 * Held as a String although the sample gives a decimal, so numeric use requires parsing.
	 */
	private String mark_image_size;
	private String mark_image_src;
	
	public String getMark_image_id() {
		return mark_image_id;
	}
	public void setMark_image_id(String mark_image_id) {
		this.mark_image_id = mark_image_id;
	}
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

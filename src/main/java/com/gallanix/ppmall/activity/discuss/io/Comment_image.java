/*
 * Serializable data holder of five string fields with plain getters and setters; nothing is
 * validated, so each field stays null until its setter runs.
 */
package com.gallanix.ppmall.activity.discuss.io;

import java.io.Serializable;

public class Comment_image implements Serializable {


	/**
	 * A fixed serialVersionUID keeps the stream class id stable, so adding fields does not by
	 * itself break reading older serialized copies.
	 */
	private static final long serialVersionUID = 1L;

	//序列号
	private String mark_sequence;

	private String view_image;

	private String new_message;
	private String new_version;

	private String image_id;


	public String getMark_sequence() {
		return mark_sequence;
	}

	public void setMark_sequence(String mark_sequence) {
		this.mark_sequence = mark_sequence;
	}

	public String getView_image() {
		return view_image;
	}

	public void setView_image(String view_image) {
		this.view_image = view_image;
	}



	public String getNew_message() {
		return new_message;
	}

	public void setNew_message(String new_message) {
		this.new_message = new_message;
	}

	public String getNew_version() {
		return new_version;
	}

	public void setNew_version(String new_version) {
		this.new_version = new_version;
	}

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

}

/*
 * Serializable record of one image in a sequence: its id, large and thumbnail image paths, current
 * version and review status, each a plain string field.
 */
package com.gallanix.ppmall.activity.discuss.io;

import java.io.Serializable;

public class Sequence implements Serializable {

	private static final long serialVersionUID = 1L;

	//图片id
	private String image_id;

	//大图
	private String view_image;

	//缩略图
	private String image_src;

	//当前版本
	private String current_version;

	//当前点评状态
	private String comment_status;


	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public String getView_image() {
		return view_image;
	}

	public void setView_image(String view_image) {
		this.view_image = view_image;
	}

	public String getImage_src() {
		return image_src;
	}

	public void setImage_src(String image_src) {
		this.image_src = image_src;
	}

	public String getCurrent_version() {
		return current_version;
	}

	public void setCurrent_version(String current_version) {
		this.current_version = current_version;
	}

	/**
	 * Status is stored as text here, so compare it as a string or parse it first; no set of
	 * allowed values is enforced.
	 */
	public String getComment_status() {
		return comment_status;
	}

	public void setComment_status(String comment_status) {
		this.comment_status = comment_status;
	}

}

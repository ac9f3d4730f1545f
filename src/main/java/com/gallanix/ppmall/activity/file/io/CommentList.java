/*
 * Keeps one discussion of the discussion files list as read from JSON: its id, text, creation time
 * string and pictures. It is Serializable, and its picture entries are CommentImage objects, which
 * are Serializable too.
 */
package com.gallanix.ppmall.activity.file.io;

import java.io.Serializable;
import java.util.List;

/**
 * One discussion in the discussion files list (comment_file.html "comment_list" item): its text,
 * its creation time (yyyyMMddHHmmss) and its pictures.
 */
public class CommentList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String comment_id;
	private String comment_detail;
	/**
	 * Kept as a string; the list adapter formats it with DateUtils.getStandardDate for display.
	 */
	private String create_time;
	private List<CommentImage> image_list;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment_detail() {
		return comment_detail;
	}

	public void setComment_detail(String comment_detail) {
		this.comment_detail = comment_detail;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public List<CommentImage> getImage_list() {
		return image_list;
	}

	public void setImage_list(List<CommentImage> image_list) {
		this.image_list = image_list;
	}
}

package com.gallanix.ppmall.activity.message.io;

import java.io.Serializable;

/**
 * One picture of a leave message or of a private message: the full picture (shown in the viewer)
 * and its small preview. Serializable so a list of them can travel in a Bundle ("images").
 */
public class LeaveImage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Full picture, shown in ShowMessageImageActivity.
	 */
	private String image_src;
	/**
	 * Preview shown in the grid. SendMessageActivity puts a local file path here.
	 */
	private String image_small_src;

	public String getImage_src() {
		return image_src;
	}

	public void setImage_src(String image_src) {
		this.image_src = image_src;
	}

	public String getImage_small_src() {
		return image_small_src;
	}

	public void setImage_small_src(String image_small_src) {
		this.image_small_src = image_small_src;
	}
}

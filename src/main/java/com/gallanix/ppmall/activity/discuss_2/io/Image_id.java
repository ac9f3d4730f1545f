/*
 * Holds one image's int id and a string, each stored and returned unchanged by a getter and setter
 * pair; an id that was never set reads as 0.
 */
package com.gallanix.ppmall.activity.discuss_2.io;

public class Image_id {
	private int image_id;
	private String image_view;

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getImage_view() {
		return image_view;
	}

	public void setImage_view(String image_view) {
		this.image_view = image_view;
	}

	// {"image_id":1,"image_view"}
}

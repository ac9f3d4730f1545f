/*
 * Serializable bean holding one image entry's fields, all kept as strings, so values such as the
 * size or date arrive unparsed and callers must convert them. Each field stays null until its
 * setter runs.
 */
package com.gallanix.ppmall.activity.file.io;

import java.io.Serializable;

public class ImageList implements Serializable{
	/**
	 * Fixed id for Java serialization; changing it stops older serialized instances from being
	 * read back.
	 */
	private static final long serialVersionUID = 1L;
	private String image_id;
    private String image_size;
    private String image_view;
    private String image_src;
    private String collection_date;

    public String getImage_id() {
		return image_id;
	}
	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}
	public String getImage_size() {
		return image_size;
	}
	public void setImage_size(String image_size) {
		this.image_size = image_size;
	}
	public String getImage_view() {
		return image_view;
	}
	public void setImage_view(String image_view) {
		this.image_view = image_view;
	}
	public String getImage_src() {
		return image_src;
	}
	public void setImage_src(String image_src) {
		this.image_src = image_src;
	}
	public String getCollection_date() {
		return collection_date;
	}
	public void setCollection_date(String collection_date) {
		this.collection_date = collection_date;
	}

}

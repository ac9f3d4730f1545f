/*
 * Plain bean describing one office entry: its id, name and background, and the owner's id, name
 * and photo, all as strings. It is the element type of the list held by Comment and, like Comment,
 * is not Serializable. Every field starts null and is filled only through the setters.
 */
package com.gallanix.ppmall.activity.io;

public class OfficeList {
	private String office_id;
    private String office_owner;
    private String office_owner_name;
    /**
     * Kept as a plain string, so any loading of the photo is left to the code that reads it.
     */
    private String office_owner_photo;
    private String office_name;
    private String office_background;
	public String getOffice_id() {
		return office_id;
	}
	public void setOffice_id(String office_id) {
		this.office_id = office_id;
	}
	public String getOffice_owner() {
		return office_owner;
	}
	public void setOffice_owner(String office_owner) {
		this.office_owner = office_owner;
	}
	public String getOffice_owner_name() {
		return office_owner_name;
	}
	public void setOffice_owner_name(String office_owner_name) {
		this.office_owner_name = office_owner_name;
	}
	public String getOffice_owner_photo() {
		return office_owner_photo;
	}
	public void setOffice_owner_photo(String office_owner_photo) {
		this.office_owner_photo = office_owner_photo;
	}
	public String getOffice_name() {
		return office_name;
	}
	public void setOffice_name(String office_name) {
		this.office_name = office_name;
	}
	public String getOffice_background() {
		return office_background;
	}
	public void setOffice_background(String office_background) {
		this.office_background = office_background;
	}
    
}

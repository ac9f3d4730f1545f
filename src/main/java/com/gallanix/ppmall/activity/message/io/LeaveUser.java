/*
 * Holds a message author's id, name and photo as strings. Each field has a plain getter and setter
 * with no checks, so it stays null until set.
 */
package com.gallanix.ppmall.activity.message.io;

import java.io.Serializable;

public class LeaveUser implements Serializable {
	/**
	 * Keeping this id fixed lets instances serialized earlier still be read back after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String leave_user_id;
	private String leave_user_name;
	private String leave_user_photo;

	public String getLeave_user_id() {
		return leave_user_id;
	}

	public void setLeave_user_id(String leave_user_id) {
		this.leave_user_id = leave_user_id;
	}

	public String getLeave_user_name() {
		return leave_user_name;
	}

	public void setLeave_user_name(String leave_user_name) {
		this.leave_user_name = leave_user_name;
	}

	public String getLeave_user_photo() {
		return leave_user_photo;
	}

	public void setLeave_user_photo(String leave_user_photo) {
		this.leave_user_photo = leave_user_photo;
	}
}

/*
 * Serializable bean pairing a leave entry's id and title with a list of LeaveImage objects. The
 * setter stores the caller's list reference directly, so later changes to that list show through
 * the getter.
 */
package com.gallanix.ppmall.activity.file.io;

import com.gallanix.ppmall.activity.message.io.LeaveImage;

import java.io.Serializable;
import java.util.List;

public class LeaveList implements Serializable{
	private static final long serialVersionUID = 1L;
	private String leave_id;
    private String leave_title;
    private List<LeaveImage> leave_image;

    public String getLeave_id() {
		return leave_id;
	}
	public void setLeave_id(String leave_id) {
		this.leave_id = leave_id;
	}
	public String getLeave_title() {
		return leave_title;
	}
	public void setLeave_title(String leave_title) {
		this.leave_title = leave_title;
	}
	public List<LeaveImage> getLeave_image() {
		return leave_image;
	}
	public void setLeave_image(List<LeaveImage> leave_image) {
		this.leave_image = leave_image;
	}
}

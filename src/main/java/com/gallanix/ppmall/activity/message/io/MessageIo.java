/*
 * Carries one message record: its id, time, text and office fields as strings, the author as a
 * nested LeaveUser, and lists of images and replies. Every accessor passes values straight
 * through, so nothing is copied, checked or defaulted.
 */
package com.gallanix.ppmall.activity.message.io;

import java.io.Serializable;
import java.util.List;

public class MessageIo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts null, so callers must check it before reading the author's details.
	 */
	private LeaveUser leave_user;
	private String leave_id;
	private String leave_time;
	private String leave_content;
	private List<LeaveImage> leave_image;
	private List<LeaveReply> leave_reply;
	private String leave_office_id;
	private String leave_office_name;

	public LeaveUser getLeave_user() {
		return leave_user;
	}

	public void setLeave_user(LeaveUser leave_user) {
		this.leave_user = leave_user;
	}

	public String getLeave_id() {
		return leave_id;
	}

	public void setLeave_id(String leave_id) {
		this.leave_id = leave_id;
	}

	public String getLeave_time() {
		return leave_time;
	}

	public void setLeave_time(String leave_time) {
		this.leave_time = leave_time;
	}

	public String getLeave_content() {
		return leave_content;
	}

	public void setLeave_content(String leave_content) {
		this.leave_content = leave_content;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it also show up in this object.
	 */
	public List<LeaveImage> getLeave_image() {
		return leave_image;
	}

	public void setLeave_image(List<LeaveImage> leave_image) {
		this.leave_image = leave_image;
	}

	public List<LeaveReply> getLeave_reply() {
		return leave_reply;
	}

	/**
	 * Keeps the caller's list reference, not a copy.
	 */
	public void setLeave_reply(List<LeaveReply> leave_reply) {
		this.leave_reply = leave_reply;
	}

	public String getLeave_office_id() {
		return leave_office_id;
	}

	public void setLeave_office_id(String leave_office_id) {
		this.leave_office_id = leave_office_id;
	}

	public String getLeave_office_name() {
		return leave_office_name;
	}

	public void setLeave_office_name(String leave_office_name) {
		this.leave_office_name = leave_office_name;
	}
}

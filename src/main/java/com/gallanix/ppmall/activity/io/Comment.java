/*
 * Plain bean grouping several string counters and flags with a list of OfficeList entries. Unlike
 * the beans in the file.io package, it does not implement Serializable, so it cannot go through
 * Java serialization as they can.
 */
package com.gallanix.ppmall.activity.io;

import java.util.List;

public class Comment {

    private String comment_number;
    private String comment_image_number;
    private String comment_new;
    private String leave_number;
    private String leave_new;
    /**
     * Holds the caller's list as given and is null until setOffice_list runs, so readers must
     * check before iterating.
     */
    private List<OfficeList> office_list;

    
    public String getComment_number() {
		return comment_number;
	}

	public void setComment_number(String comment_number) {
		this.comment_number = comment_number;
	}

	public String getComment_image_number() {
		return comment_image_number;
	}

	public void setComment_image_number(String comment_image_number) {
		this.comment_image_number = comment_image_number;
	}

	public String getComment_new() {
		return comment_new;
	}

	public void setComment_new(String comment_new) {
		this.comment_new = comment_new;
	}

	public String getLeave_number() {
		return leave_number;
	}

	public void setLeave_number(String leave_number) {
		this.leave_number = leave_number;
	}

	public String getLeave_new() {
		return leave_new;
	}

	public void setLeave_new(String leave_new) {
		this.leave_new = leave_new;
	}

	public List<OfficeList> getOffice_list() {
		return office_list;
	}

	public void setOffice_list(List<OfficeList> office_list) {
		this.office_list = office_list;
	}

}

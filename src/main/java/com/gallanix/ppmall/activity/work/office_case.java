/*
 * Serializable holder for one office case: an id and an image address, both Strings; the
 * one-argument constructor sets only the image. Being Serializable is what lets WorkShowActivity
 * receive a list of these through its intent bundle.
 */
package com.gallanix.ppmall.activity.work;

import java.io.Serializable;

public class office_case implements Serializable{
    private static final long serialVersionUID = 1L;
	private String office_case_id;
    private String office_case_image;
    public office_case()
    {
    	
    }
    public office_case(String office_case_image)
    {
        this.office_case_image=office_case_image;
    }
    public String getOffice_case_id() {
        return office_case_id;
    }

    public void setOffice_case_id(String office_case_id) {
        this.office_case_id = office_case_id;
    }

    public String getOffice_case_image() {
        return office_case_image;
    }

    public void setOffice_case_image(String office_case_image) {
        this.office_case_image = office_case_image;
    }
}

/*
 * Holds an office's settings as returned by the get_setting endpoint. WorkRoomSetingActivity lets
 * Gson fill it from the "office_info" JSON object, reads name, company, description, label and
 * position into its rows, and passes the whole object to the image-wall screen as an Intent extra.
 * Gson matches JSON keys to field names by default, so each field name, spelling included, must
 * stay identical to the server key, or that value silently stays null. Every field is a String
 * except the picture list, and the accessors are plain get and set.
 */
package com.gallanix.ppmall.activity.work;

import com.gallanix.ppmall.tools.model.NetStatus;

import java.util.List;

public class OfficeIo  extends NetStatus{
    
    /**
     * Version tag for the serialized form used when this object travels inside an Intent extra.
     */
    private static final long serialVersionUID = 1L;
    private String office_info;
    private String office_name;
    private String office_description;
    private String office_company;
    private String office_company_display;
    private String office_position;
    private String office_position_display;
    private String office_label;
    private String office_oreate_time;
    private String office_open_status;
    private String office_status;
    /**
     * Office pictures, using the same element type the image-wall adapter displays; null when the
     * reply has no such key.
     */
    private List<office_case> office_case;


    public String getOffice_info() {
        return office_info;
    }
    public void setOffice_info(String office_info) {
        this.office_info = office_info;
    }
    public String getOffice_name() {
        return office_name;
    }
    public void setOffice_name(String office_name) {
        this.office_name = office_name;
    }
    public String getOffice_description() {
        return office_description;
    }
    public void setOffice_description(String office_description) {
        this.office_description = office_description;
    }
    public String getOffice_company() {
        return office_company;
    }
    public void setOffice_company(String office_company) {
        this.office_company = office_company;
    }
    public String getOffice_company_display() {
        return office_company_display;
    }
    public void setOffice_company_display(String office_company_display) {
        this.office_company_display = office_company_display;
    }
    public String getOffice_position() {
        return office_position;
    }
    public void setOffice_position(String office_position) {
        this.office_position = office_position;
    }
    public String getOffice_position_display() {
        return office_position_display;
    }
    public void setOffice_position_display(String office_position_display) {
        this.office_position_display = office_position_display;
    }
    public String getOffice_label() {
        return office_label;
    }
    public void setOffice_label(String office_label) {
        this.office_label = office_label;
    }
    public String getOffice_oreate_time() {
        return office_oreate_time;
    }
    public void setOffice_oreate_time(String office_oreate_time) {
        this.office_oreate_time = office_oreate_time;
    }
    public String getOffice_open_status() {
        return office_open_status;
    }
    public void setOffice_open_status(String office_open_status) {
        this.office_open_status = office_open_status;
    }
    public String getOffice_status() {
        return office_status;
    }
    public void setOffice_status(String office_status) {
        this.office_status = office_status;
    }
    public List<office_case> getOffice_case() {
        return office_case;
    }
    public void setOffice_case(List<office_case> office_case) {
        this.office_case = office_case;
    }
    
}

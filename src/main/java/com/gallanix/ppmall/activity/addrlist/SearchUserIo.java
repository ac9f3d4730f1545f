/*
 * Holds one user's profile as Gson parses it from the first element of the search_user array, with
 * a get/set pair for each field. Gson matches JSON keys to these field names, so renaming a field
 * stops that key from being read. FridendActivity.setData reads the relation code, sex, common
 * flag and contact fields to build its screen.
 */
package com.gallanix.ppmall.activity.addrlist;

import com.gallanix.ppmall.tools.model.NetStatus;

public class SearchUserIo extends NetStatus{

	private static final long serialVersionUID = 5592458726827280448L;
	private String search_name;
	/**
	 * setData formats this with dashes, or masks it, only when it is exactly 11 characters long.
	 */
	private String search_mobile;
	private String search_photo; 
	/**
	 * Relation code kept as text; setData handles "-2", "-1", "0" and "1" and otherwise leaves the
	 * action buttons as they are.
	 */
	private String search_friend;
	private String search_sign; 
	/**
	 * Shown in the workRoom view, with a placeholder when empty.
	 */
	private String search_company; 
	/**
	 * Shown in the workInfo view, with a placeholder when empty.
	 */
	private String search_project; 
	/**
	 * Only "1" is treated as male by setData; every other value gets the female images.
	 */
	private String search_sex; 
	private String search_region_one_id; 
	private String search_region_one_name;
	private String search_region_two_id;
	private String search_region_two_name; 
	private String search_office_id;
	/**
	 * An int, unlike the other fields; 1 marks a common contact, and a missing key leaves it at 0.
	 */
	private int search_common;
	/**
	 * Shown in the workAddr view, with a placeholder when empty.
	 */
	private String search_position;
	
	public String getSearch_name() {
		return search_name;
	}
	public void setSearch_name(String search_name) {
		this.search_name = search_name;
	}
	public String getSearch_mobile() {
		return search_mobile;
	}
	public void setSearch_mobile(String search_mobile) {
		this.search_mobile = search_mobile;
	}
	public String getSearch_photo() {
		return search_photo;
	}
	public void setSearch_photo(String search_photo) {
		this.search_photo = search_photo;
	}
	public String getSearch_friend() {
		return search_friend;
	}
	public void setSearch_friend(String search_friend) {
		this.search_friend = search_friend;
	}
	public String getSearch_sign() {
		return search_sign;
	}
	public void setSearch_sign(String search_sign) {
		this.search_sign = search_sign;
	}
	public String getSearch_company() {
		return search_company;
	}
	public void setSearch_company(String search_company) {
		this.search_company = search_company;
	}
	public String getSearch_project() {
		return search_project;
	}
	public void setSearch_project(String search_project) {
		this.search_project = search_project;
	}
	public String getSearch_sex() {
		return search_sex;
	}
	public void setSearch_sex(String search_sex) {
		this.search_sex = search_sex;
	}
	public String getSearch_region_one_id() {
		return search_region_one_id;
	}
	public void setSearch_region_one_id(String search_region_one_id) {
		this.search_region_one_id = search_region_one_id;
	}
	public String getSearch_region_one_name() {
		return search_region_one_name;
	}
	public void setSearch_region_one_name(String search_region_one_name) {
		this.search_region_one_name = search_region_one_name;
	}
	public String getSearch_region_two_id() {
		return search_region_two_id;
	}
	public void setSearch_region_two_id(String search_region_two_id) {
		this.search_region_two_id = search_region_two_id;
	}
	public String getSearch_region_two_name() {
		return search_region_two_name;
	}
	public void setSearch_region_two_name(String search_region_two_name) {
		this.search_region_two_name = search_region_two_name;
	}
	public String getSearch_office_id() {
		return search_office_id;
	}
	public void setSearch_office_id(String search_office_id) {
		this.search_office_id = search_office_id;
	}
	public int getSearch_common() {
		return search_common;
	}
	public void setSearch_common(int search_common) {
		this.search_common = search_common;
	}
	public String getSearch_position() {
		return search_position;
	}
	public void setSearch_position(String search_position) {
		this.search_position = search_position;
	}
	
}

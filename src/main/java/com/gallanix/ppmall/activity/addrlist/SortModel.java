package com.gallanix.ppmall.activity.addrlist;

import java.io.Serializable;

/**
 * One contact row: a friend, a search hit or a phone contact, with the first letter it sorts under.
 */
public class SortModel implements Serializable {

	/**
	 * Lists of these travel between screens as Serializable bundle extras ("backSelect",
	 * "selectUser").
	 */
	private static final long serialVersionUID = 1L;

	// the user's id on the server
	private String friendId;
	// the name shown (mark name when one is set)
	private String name;
	private String phoneNum;
	// 0 can be added, 1 already added, 2 the other side asked me
	private int isAdd;
	// "1" = frequent contact
	private String common;
	// the upper-case letter the row sorts under, "#" for all else
	private String sortLetters;

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public int getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(int isAdd) {
		this.isAdd = isAdd;
	}

	public String getCommon() {
		return common;
	}

	public void setCommon(String common) {
		this.common = common;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * The adapters group rows by this value, so it should be one upper-case letter or "#".
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}

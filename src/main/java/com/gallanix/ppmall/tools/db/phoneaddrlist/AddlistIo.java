package com.gallanix.ppmall.tools.db.phoneaddrlist;

import com.gallanix.ppmall.tools.db.Column;
import com.gallanix.ppmall.tools.db.Id;
import com.gallanix.ppmall.tools.db.Table;

/**
 * A phone number the user removed from the phone-contacts list, kept per user token.
 */
@Table(name = "phone_addlist")
public class AddlistIo {

	/**
	 * Assigned by the database on insert. A new object keeps 0 here, and insert and update never
	 * write it.
	 */
	@Id
	@Column(name = "id")
	private int id;

	@Column(name = "user_id")
	private String userId;

	/**
	 * TEXT column, so leading zeros and a "+" are kept as typed.
	 */
	@Column(name = "phone_num")
	private String phoneNum;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}

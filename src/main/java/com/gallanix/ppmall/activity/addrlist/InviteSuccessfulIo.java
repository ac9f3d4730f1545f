/*
 * Holds the id, name and mobile number of a user reached through an invitation as three plain
 * string properties with get/set pairs, with no validation and no logic beyond storing them.
 */
package com.gallanix.ppmall.activity.addrlist;

/**
 * 邀请成功的信息封装bean
 */
public class InviteSuccessfulIo {

	//邀请成功的用户ID
	private String invite_user_id; 
	//邀请成功的用户名字
	private String invite_user_name;
	//邀请成功的用户手机号
	private String invite_user_mobile;
	
	public String getInvite_user_id() {
		return invite_user_id;
	}
	public void setInvite_user_id(String invite_user_id) {
		this.invite_user_id = invite_user_id;
	}
	public String getInvite_user_name() {
		return invite_user_name;
	}
	public void setInvite_user_name(String invite_user_name) {
		this.invite_user_name = invite_user_name;
	}
	public String getInvite_user_mobile() {
		return invite_user_mobile;
	}
	public void setInvite_user_mobile(String invite_user_mobile) {
		this.invite_user_mobile = invite_user_mobile;
	}
	
}

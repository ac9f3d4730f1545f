package com.gallanix.ppmall.activity.message2.io;

/**
 * The whole reply of the message detail request: the message and its sender.
 */
public class OnlyMessageData {
	/**
	 * The message itself; userInfo is its sender.
	 */
	private MsgInfo msgInfo;
	private UserInfo userInfo;

	public MsgInfo getMsgInfo() {
		return msgInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}

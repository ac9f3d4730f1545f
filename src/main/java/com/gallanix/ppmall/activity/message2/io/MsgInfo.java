/*
 * Models a message in the second messaging package: a numeric id, the author's id and photo, time
 * and text, plus image and reply lists. It reuses LeaveImage from the first package for its image
 * list and, unlike MessageIo, is not Serializable.
 */
package com.gallanix.ppmall.activity.message2.io;

import com.gallanix.ppmall.activity.message.io.LeaveImage;

import java.util.List;

public class MsgInfo {
	/*msg_id	消息id	int
	msg_user_id	留言人id	string
	msg_user_photo	留言人头像	string
	msg_time	留言时间	string
	msg_text	留言内容	string*/

	private int msg_id;
	private String msg_user_id;
	private String msg_user_photo;
	private String msg_time;
	private String msg_text;
	private List<LeaveImage> image_list;
	/**
	 * Returns 0 when no id has been set, because the field is a primitive int, while the other
	 * fields start as null.
	 */
	public int getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}
	public String getMsg_user_id() {
		return msg_user_id;
	}
	public void setMsg_user_id(String msg_user_id) {
		this.msg_user_id = msg_user_id;
	}
	public String getMsg_user_photo() {
		return msg_user_photo;
	}
	public void setMsg_user_photo(String msg_user_photo) {
		this.msg_user_photo = msg_user_photo;
	}
	public String getMsg_time() {
		return msg_time;
	}
	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}
	public String getMsg_text() {
		return msg_text;
	}
	public void setMsg_text(String msg_text) {
		this.msg_text = msg_text;
	}
	public List<LeaveImage> getImage_list() {
		return image_list;
	}
	public void setImage_list(List<LeaveImage> image_list) {
		this.image_list = image_list;
	}
	public List<Reply_list> getReply_list() {
		return reply_list;
	}
	public void setReply_list(List<Reply_list> reply_list) {
		this.reply_list = reply_list;
	}
	/**
	 * Declared after the accessors but works like the other fields and starts null.
	 */
	private List<Reply_list> reply_list;

}

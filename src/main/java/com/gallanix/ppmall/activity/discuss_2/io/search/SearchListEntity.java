/*
 * Groups one search response into three lists, holding friend, comment and msg entries, each set
 * and read as a whole; a list stays null until its setter runs.
 */
package com.gallanix.ppmall.activity.discuss_2.io.search;

import java.util.List;

public class SearchListEntity {
	private List<FriendListEntity> friendList;
	private List<CommentListEntity> commentList;
	private List<MsgListEntity> msgList;
	public void setFriendList(List<FriendListEntity> friendList){
		this.friendList = friendList;
	}
	public void setCommentList(List<CommentListEntity> commentList){
		this.commentList = commentList;
	}
	/**
	 * Returns the stored list itself, so callers share it with this object.
	 */
	public List<FriendListEntity> getFriendList(){
		return this.friendList;
	}
	public List<CommentListEntity> getCommentList(){
		return this.commentList;
	}
	public List<MsgListEntity> getMsgList() {
		return msgList;
	}
	public void setMsgList(List<MsgListEntity> msgList) {
		this.msgList = msgList;
	}
}

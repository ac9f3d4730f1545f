/*
 * Entry held in SearchListEntity's friend list: an int id with photo, name and friend_mark_name
 * strings, each passed through a setter and getter pair unchanged.
 */
package com.gallanix.ppmall.activity.discuss_2.io.search;

public class FriendListEntity {
	private int friend_id;
	private String friend_photo;
	private String friend_name;
	/**
	 * Kept separate from friend_name, and this class does not fall back from one to the other when
	 * either is null.
	 */
	private String friend_mark_name;
	
	public void setFriend_photo(String friend_photo){
		this.friend_photo = friend_photo;
	}
	public String getFriend_photo(){
		return this.friend_photo;
	}
	public void setFriend_id(int friend_id){
		this.friend_id = friend_id;
	}
		
	public int getFriend_id(){
		return this.friend_id;
	}
	public void setFriend_mark_name(String friend_mark_name){
		this.friend_mark_name = friend_mark_name;
	}
	public String getFriend_mark_name(){
		return this.friend_mark_name;
	}
	public void setFriend_name(String friend_name){
		this.friend_name = friend_name;
	}
	public String getFriend_name(){
		return this.friend_name;
	}

}

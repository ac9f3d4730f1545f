/*
 * Entry held in SearchListEntity's comment list: the comment's text and id plus the commenting
 * user's name, id and photo, all stored and returned unchanged through setter and getter pairs.
 */
package com.gallanix.ppmall.activity.discuss_2.io.search;

public class CommentListEntity {
	private String comment_info;
	private String user_name;
	/**
	 * Both ids are ints here, while Discuss and MarkList keep user ids as strings, so matching
	 * users across these types needs a conversion.
	 */
	private int user_id;
	private int comment_id;
	private String user_photo;
	public void setComment_info(String comment_info){
		this.comment_info = comment_info;
	}
	public String getComment_info(){
		return this.comment_info;
	}
	public void setUser_name(String user_name){
		this.user_name = user_name;
	}
	public String getUser_name(){
		return this.user_name;
	}
	public void setUser_id(int user_id){
		this.user_id = user_id;
	}
	public int getUser_id(){
		return this.user_id;
	}
	public void setComment_id(int comment_id){
		this.comment_id = comment_id;
	}
	public int getComment_id(){
		return this.comment_id;
	}
	public void setUser_photo(String user_photo){
		this.user_photo = user_photo;
	}
	public String getUser_photo(){
		return this.user_photo;
	}
	

}

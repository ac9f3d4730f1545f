/*
 * Plain data holder for one sequence record: an int id, two strings and two int counters, each
 * stored and returned as given by its getter and setter pair, with no validation or derived state.
 */
package com.gallanix.ppmall.activity.discuss_2.io;

public class CommentSequence {
	private int sequence_id;
	private String sequence_view;
	private String sequence_image;
	/**
	 * Primitive int defaults to 0, so a record whose counters were never set reads the same as one
	 * whose counters hold the sample's zero values.
	 */
	private int sequence_new_msg;
	private int sequence_new_version;
	
	

	public int getSequence_id() {
		return sequence_id;
	}



	public void setSequence_id(int sequence_id) {
		this.sequence_id = sequence_id;
	}



	public String getSequence_view() {
		return sequence_view;
	}



	public void setSequence_view(String sequence_view) {
		this.sequence_view = sequence_view;
	}



	public String getSequence_image() {
		return sequence_image;
	}



	public void setSequence_image(String sequence_image) {
		this.sequence_image = sequence_image;
	}



	public int getSequence_new_msg() {
		return sequence_new_msg;
	}



	public void setSequence_new_msg(int sequence_new_msg) {
		this.sequence_new_msg = sequence_new_msg;
	}



	public int getSequence_new_version() {
		return sequence_new_version;
	}



	public void setSequence_new_version(int sequence_new_version) {
		this.sequence_new_version = sequence_new_version;
	}



	/*{"sequence_id":1,"sequence_view","sequence_image","sequence_new_msg":0,"sequence_new_version":0}*/
}

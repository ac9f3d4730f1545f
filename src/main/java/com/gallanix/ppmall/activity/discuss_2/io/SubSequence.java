/*
 * Data holder for a sequence that points to a parent through parent_sequence_id. Apart from that
 * field it repeats every field and accessor of Sequence without inheriting from it, so an instance
 * cannot be passed where a Sequence is expected.
 */
package com.gallanix.ppmall.activity.discuss_2.io;

import java.util.List;

public class SubSequence {
	
	/*"sequence_id": 1,
	"parent_sequence_id": 2,
	"sequence_version": 3,
	"image_id": 1,
	"image_small",
	"image_view",
	"image_src",
	"version_read": 0,
	"msg_read": 1,
	"markList"*/
	
	private int sequence_id;
	/**
	 * The parent id is an int, so an instance whose parent was never set reads 0 here; nothing
	 * checks that the id names an existing sequence.
	 */
	private int parent_sequence_id;
	private int sequence_version;
	private int image_id;
	private String image_small;
	private String image_view;
	private String image_src;
	/**
	 * Both read flags are ints with no range check, and both default to 0.
	 */
	private int msg_read;
	private int version_read;
	/**
	 * Holds the same MarkList type as Sequence; the getter returns the stored reference, which is
	 * null until set.
	 */
	private List<MarkList> markList;
	
	public int getSequence_id() {
		return sequence_id;
	}
	public void setSequence_id(int sequence_id) {
		this.sequence_id = sequence_id;
	}
	public int getParent_sequence_id() {
		return parent_sequence_id;
	}
	public void setParent_sequence_id(int parent_sequence_id) {
		this.parent_sequence_id = parent_sequence_id;
	}
	public int getSequence_version() {
		return sequence_version;
	}
	public void setSequence_version(int sequence_version) {
		this.sequence_version = sequence_version;
	}
	public int getImage_id() {
		return image_id;
	}
	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}
	public String getImage_small() {
		return image_small;
	}
	public void setImage_small(String image_small) {
		this.image_small = image_small;
	}
	public String getImage_view() {
		return image_view;
	}
	public void setImage_view(String image_view) {
		this.image_view = image_view;
	}
	public String getImage_src() {
		return image_src;
	}
	public void setImage_src(String image_src) {
		this.image_src = image_src;
	}
	public int getMsg_read() {
		return msg_read;
	}
	public void setMsg_read(int msg_read) {
		this.msg_read = msg_read;
	}
	public int getVersion_read() {
		return version_read;
	}
	public void setVersion_read(int version_read) {
		this.version_read = version_read;
	}
	public List<MarkList> getMarkList() {
		return markList;
	}
	public void setMarkList(List<MarkList> markList) {
		this.markList = markList;
	}

}

package com.gallanix.ppmall.activity.discuss.io;

import java.util.List;

/**
 * The reply of comment/sequence.html, read with Gson: the shown image, its marks and the
 * versions of that image.
 */
public class ImageMarke {

	// 当前图片
	private Sequence sequence;

	// 标注
	private List<Mark> mark;

	// 版本
	private List<Version> version;

	/**
	 * Gson fills these fields by their names, so they match the keys "sequence", "mark" and
	 * "version"; renaming a field drops that value.
	 */
	public Sequence getSequence() {
		return sequence;
	}

	public void setSequence(Sequence sequence) {
		this.sequence = sequence;
	}

	public List<Mark> getMark() {
		return mark;
	}

	public void setMark(List<Mark> mark) {
		this.mark = mark;
	}

	public List<Version> getVersion() {
		return version;
	}

	public void setVersion(List<Version> version) {
		this.version = version;
	}
}

/*
 * Mutable record that keeps a View together with its list position, its horizontal and vertical
 * scroll offsets and a comment id, so they can be stored as one object and read back later.
 */
package com.gallanix.ppmall.activity.discuss_2.io;

import android.view.View;

/**
 * 删除对象记录，包括视图对象以及滑动的位置
 */
public class DeleteView {
	private View mView;
	private int position;
	/**
	 * The scroll offsets are plain ints with no range check, and both read 0 until set.
	 */
	private int scrolledX;
	private int scrolledY;
	private int comment_id;
	
	public View getmView() {
		return mView;
	}
	public void setmView(View mView) {
		this.mView = mView;
	}
	public int getComment_id() {
		return comment_id;
	}
	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getScrolledX() {
		return scrolledX;
	}
	public void setScrolledX(int scrolledX) {
		this.scrolledX = scrolledX;
	}
	public int getScrolledY() {
		return scrolledY;
	}
	public void setScrolledY(int scrolledY) {
		this.scrolledY = scrolledY;
	}
}

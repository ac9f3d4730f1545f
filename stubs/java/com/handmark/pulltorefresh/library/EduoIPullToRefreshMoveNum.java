/*
 * Stand-in for com.handmark.pulltorefresh.library.EduoIPullToRefreshMoveNum, an interface found
 * only in the modified fork of Android-PullToRefresh the app used, written from its one caller
 * (ChatActivity). PullToRefreshBase reports to it the distance of a pull from the start (as a
 * scroll value: negative, in pixels) while the finger moves, and every change of State.
 */
package com.handmark.pulltorefresh.library;

public interface EduoIPullToRefreshMoveNum {

	void setHeaderScrollMoveNum(int num);

	void getState(PullToRefreshBase.State state);
}

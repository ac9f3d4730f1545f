/*
 * Stand-in for com.umeng.update.UmengUpdateListener (Umeng update SDK), written from the app's
 * callers. updateStatus: 0 update found, 1 no update, 2 no wifi, 3 timeout. The stand-in agent
 * answers 0 with a response, else a null response (no network counts as 3).
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

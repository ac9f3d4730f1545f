/*
 * Stand-in for com.umeng.update.UmengUpdateListener (Umeng update SDK), written from the app's
 * callers. updateStatus: 0 update found, 1 no update, 2 no wifi, 3 timeout. The stand-in agent
 * always answers 1 with a null response.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

/*
 * Stand-in for com.umeng.update.UmengDownloadListener (Umeng update SDK), written from the app's
 * callers: progress of downloading an update (result 0 error, 1 done). The stand-in agent calls it
 * on the main thread while its update dialog's "update" button downloads.
 */
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int percent);

	void OnDownloadEnd(int result, String file);
}

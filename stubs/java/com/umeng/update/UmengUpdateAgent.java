/*
 * Stand-in for com.umeng.update.UmengUpdateAgent (Umeng update SDK), written from the app's
 * callers. An update service can't be had here, so every check answers "no update":
 * update(context) calls the set listener's onUpdateReturned(1, null) on the main thread. The
 * wifi-only and auto-popup settings change nothing, nothing is downloaded, and there is never an
 * update dialog to show.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** onUpdateReturned status for "no update". */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	private UmengUpdateAgent() {
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Kept by the real agent for downloads; there are none here. */
	public static void setDownloadListener(UmengDownloadListener listener) {
	}

	/** There is never an update to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}

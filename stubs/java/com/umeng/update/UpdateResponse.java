/*
 * Stand-in for com.umeng.update.UpdateResponse (Umeng update SDK), written from the app's callers,
 * which only pass it on (UmengUpdateListener.onUpdateReturned -> UmengUpdateAgent.showUpdateDialog).
 * The stand-in agent makes one for a newer published version: its name and download address.
 */
package com.umeng.update;

public class UpdateResponse {

	public final String version;
	public final String path;

	UpdateResponse(String version, String path) {
		this.version = version;
		this.path = path;
	}
}

/*
 * Stand-in for com.umeng.update.UpdateResponse (Umeng update SDK), written from the app's callers,
 * which only pass it on (UmengUpdateListener.onUpdateReturned -> UmengUpdateAgent.showUpdateDialog).
 * No update service can be had here, so none is ever made: the agent's listener always gets null.
 */
package com.umeng.update;

public class UpdateResponse {
}

/*
 * Stand-in for com.baidu.android.pushservice.PushMessageReceiver (Baidu push SDK), written from the
 * app's subclass. It turns the broadcasts that the PushManager stand-in sends (action
 * "com.baidu.android.pushservice.action.RECEIVE", extra "method" = "bind" or "unbind") into onBind
 * and onUnbind, and a push message (action "com.baidu.android.pushservice.action.MESSAGE", extras
 * "message_string" and "custom_content") into onMessage. See PushManager for the manifest entry.
 */
package com.baidu.android.pushservice;

import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushManager.EXTRA_MESSAGE),
					intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
		} else if (PushManager.ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(PushManager.EXTRA_METHOD);
			int errorCode = intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0);
			String requestId = intent.getStringExtra(PushManager.EXTRA_REQUEST_ID);
			if (PushManager.METHOD_BIND.equals(method)) {
				onBind(context, errorCode,
						intent.getStringExtra(PushManager.EXTRA_APP_ID),
						intent.getStringExtra(PushManager.EXTRA_USER_ID),
						intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID),
						requestId);
			} else if (PushManager.METHOD_UNBIND.equals(method)) {
				onUnbind(context, errorCode, requestId);
			}
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode,
			List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message,
			String customContentString);

	public abstract void onNotificationClicked(Context context, String title,
			String description, String customContentString);

	public abstract void onNotificationArrived(Context context, String title,
			String description, String customContentString);
}

/*
 * Stand-in for com.baidu.android.pushservice.PushManager (Baidu push SDK), written from the app's
 * callers. A push service can't be had here, so binding is done on the device alone: the first
 * bind makes a user id and a channel id and keeps them in SharedPreferences, so they stay the same
 * for the life of the install. startWork/resumeWork deliver onBind(context, 0, appid, userId,
 * channelId, requestId) and unbind delivers onUnbind(context, 0, requestId) to the app's
 * PushMessageReceiver subclass.
 *
 * Delivery is a broadcast limited to the app's own package, with the action
 * "com.baidu.android.pushservice.action.RECEIVE"; PushMessageReceiver turns it into the callbacks.
 * A push message is a broadcast with the action "com.baidu.android.pushservice.action.MESSAGE" and
 * the string extras "message_string" and "custom_content"; it reaches onMessage. The app's manifest
 * must therefore register its receiver for both actions:
 *
 *   <receiver android:name="com.gallanix.ppmall.activity.PPMallPushMessageReceiver"
 *       android:exported="false">
 *       <intent-filter>
 *           <action android:name="com.baidu.android.pushservice.action.MESSAGE" />
 *           <action android:name="com.baidu.android.pushservice.action.RECEIVE" />
 *       </intent-filter>
 *   </receiver>
 */
package com.baidu.android.pushservice;

import java.util.Random;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {

	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	static final String EXTRA_MESSAGE = "message_string";
	static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	static final String EXTRA_METHOD = "method";
	static final String EXTRA_ERROR_CODE = "error_code";
	static final String EXTRA_APP_ID = "app_id";
	static final String EXTRA_USER_ID = "user_id";
	static final String EXTRA_CHANNEL_ID = "channel_id";
	static final String EXTRA_REQUEST_ID = "request_id";
	static final String METHOD_BIND = "bind";
	static final String METHOD_UNBIND = "unbind";

	private static final String PREFS = "pushservice_standin";
	private static final Random RANDOM = new Random();

	private PushManager() {
	}

	/** Binds this install; the api key is kept and handed back as the appid of onBind. */
	public static void startWork(Context context, int loginType, String apiKey) {
		// loginType is ignored here; in the Baidu SDK it says whether apiKey is an api key or an
		// access token.
		prefs(context).edit().putString(EXTRA_APP_ID, apiKey).commit();
		bind(context);
	}

	/** Binds again with the kept ids. */
	public static void resumeWork(Context context) {
		bind(context);
	}

	public static void unbind(Context context) {
		Intent intent = newIntent(context, METHOD_UNBIND);
		context.sendBroadcast(intent);
	}

	private static void bind(Context context) {
		SharedPreferences prefs = prefs(context);
		String userId = prefs.getString(EXTRA_USER_ID, null);
		String channelId = prefs.getString(EXTRA_CHANNEL_ID, null);
		if (userId == null || channelId == null) {
			userId = newId();
			channelId = newId();
			prefs.edit().putString(EXTRA_USER_ID, userId)
					.putString(EXTRA_CHANNEL_ID, channelId).commit();
		}
		Intent intent = newIntent(context, METHOD_BIND);
		intent.putExtra(EXTRA_APP_ID,
				prefs.getString(EXTRA_APP_ID, context.getPackageName()));
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_CHANNEL_ID, channelId);
		context.sendBroadcast(intent);
	}

	private static Intent newIntent(Context context, String method) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_METHOD, method);
		intent.putExtra(EXTRA_ERROR_CODE, 0);
		intent.putExtra(EXTRA_REQUEST_ID, newId());
		return intent;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String newId() {
		synchronized (RANDOM) {
			return String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
		}
	}
}

/*
 * Posts a local notification that opens MainActivity when the user is logged in and StartActivity
 * otherwise. sendNotification only delegates to notification. That method registers the channel,
 * builds the content intent and the notification, lets setWay apply ticker, sound, vibration and
 * light settings, and then posts it. Every call uses notification id 0, so a new notification
 * replaces the one currently shown.
 */
package com.gallanix.ppmall.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.utils.LoginUtils;

public class NotificationUtil {
	private static final String CHANNEL = "ppmall";

	public static void sendNotification(Context context, String title,
			String message) {
		notification(context, title, message);

	}

	private static void notification(Context context, String title,
			String message) { // 创建一个NotificationManager的引用
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE); // 定义Notification的各种属性
		// The channel is registered on every call, and its user-visible name is taken from the
		// notification title.
		notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
				title, NotificationManager.IMPORTANCE_DEFAULT));
		Intent intent = new Intent();
		if(LoginUtils.isLogin(context)){
			// The target activity is chosen from the login state at the moment the notification is
			// built, not when it is tapped.
			intent.setComponent(new ComponentName("com.gallanix.ppmall", "com.gallanix.ppmall.activity.MainActivity"));
		}else{
			intent.setComponent(new ComponentName("com.gallanix.ppmall", "com.gallanix.ppmall.activity.StartActivity"));
		}
		// 指定内容意图
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_IMMUTABLE gives every notification the same fixed content
		// intent.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
				.setContentText(message).setContentIntent(contentIntent).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击的时候终止
		setWay(notification, message); // 最后别忘了通知一下,否则不会发出通知的哦
		// The fixed id 0 means only one notification from this class is visible at a time.
		notificationManager.notify(0, notification);
	}

	/**
	 * Applies ticker text, sound, vibration and LED fields directly to the already built
	 * Notification object, before it is posted.
	 */
	private static void setWay(Notification notification, String message) {
		notification.tickerText = message;
		// 声音默认
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.sound = Uri.parse("file:///sdcard/notification/ringer.mp3");
		notification.sound = Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
		// 使用默认震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// 自定义震动效果：第一个参数为等待多久，之后为震动时间、暂停震动时间
		notification.vibrate = new long[] { 0, 100, 200, 300 };
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// 设置通知灯光的颜色和速度，亮和灭的时间
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		// Adding DEFAULT_ALL turns on the default sound, vibration and lights together, on top of
		// the individual bits set above.
		notification.defaults |= Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	}

}

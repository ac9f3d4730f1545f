/*
 * Checks the push integration against StubServer. Binding the device sends the channel id to the
 * server only once a token is stored. A delivered push message becomes a notification whose tap
 * target depends on whether a token is stored. Both tests trigger the work, by resuming push or
 * broadcasting the message action, and then idle the main looper so queued work runs before
 * asserting.
 */
package com.gallanix.ppmall.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.MainActivity;
import com.gallanix.ppmall.activity.StartActivity;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.utils.StorageUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * J67 registering the device for push, J68 a push message shown as a notification.
 */
@RunWith(PPMallTestRunner.class)
public class PushTest {

	private Application app;

	@Before
	public void setUp() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void bindingReachesTheBackend() throws Exception {
		final String id = Accounts.register(Accounts.newPhone(), "推送");
		// Logged out: the receiver keeps the binding to itself.
		PushManager.resumeWork(app);
		// Idling runs the queued work first, so the null check comes after the binding was handled
		// rather than before.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(StubServer.pushChannel(id));

		StorageUtil.saveToken(app, id);
		PushManager.resumeWork(app);
		// With a token stored, the channel reaches the server, and it must equal the channel id
		// the app stored locally.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.pushChannel(id) != null;
			}
		});
		assertEquals(StorageUtil.getBindChannelId(app), StubServer.pushChannel(id));
	}

	@Test
	public void aPushMessageOpensTheAppFromItsNotification() throws Exception {
		// With no token the notification opens StartActivity. With a token stored, here 5, it
		// opens MainActivity.
		assertEquals(StartActivity.class.getName(), notify("你好").getComponent().getClassName());
		StorageUtil.saveToken(app, "5");
		assertEquals(MainActivity.class.getName(), notify("再见").getComponent().getClassName());
	}

	/** Delivers a push message and returns what its notification opens. */
	private Intent notify(String message) throws Exception {
		// setPackage limits the broadcast to this app's receivers. message_string carries the text
		// the notification must show.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.setPackage(app.getPackageName()).putExtra("message_string", message));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) must be the notification for this message, since its text is checked against
		// message right after.
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(message, shown.extras.getString(Notification.EXTRA_TEXT));
		return shadowOf(shown.contentIntent).getSavedIntent();
	}
}

/*
 * Tests the Me tab and its settings screen: what the tab shows with and without a stored login,
 * which screen each entry opens, the quick-action menu, the update check and logging out. Screens
 * are set up with Robolectric, and their started intents are checked through the click and
 * assertOpens helpers. toastSays and text are public static because MeProfileTest imports them.
 * The update test steers the check through system properties, and the log-out test waits for
 * StubServer to see the push binding made and then removed.
 */
package com.gallanix.ppmall.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.StartActivity;
import com.gallanix.ppmall.activity.addrlist.AddFridendActivity;
import com.gallanix.ppmall.activity.discuss.SendDiscussActivity;
import com.gallanix.ppmall.activity.discuss_2.CollectionActivity;
import com.gallanix.ppmall.activity.discuss_2.RecycleBackActivity;
import com.gallanix.ppmall.activity.discuss_2.SearchDisActivity;
import com.gallanix.ppmall.activity.login.LoginActivity;
import com.gallanix.ppmall.activity.me.FeedBackActivity;
import com.gallanix.ppmall.activity.me.InvitationActivity;
import com.gallanix.ppmall.activity.me.MeManActivity;
import com.gallanix.ppmall.activity.me.MeManSetingActivity;
import com.gallanix.ppmall.activity.me.MeSetingActivity;
import com.gallanix.ppmall.activity.me.WebViewActivity;
import com.gallanix.ppmall.activity.message_2.SendMessageActivity2;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.zbar.lib.CaptureActivity;

import java.util.concurrent.Callable;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J57 the Me tab, J13 its quick-action menu, J62 update check, J63 log out.
 */
@RunWith(PPMallTestRunner.class)
public class MeTabTest {

	private Application app;

	@Before
	public void setUp() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Clicks the view and returns the Intent the screen started. */
	private static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// getNextStartedActivity removes the intent from the queue, so each click checks only what
		// that click started. It returns null if nothing was started.
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Polls until the latest toast equals the text, for toasts that follow a server answer.
	 */
	public static void toastSays(final String text) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void meTabShowsTheStoredUserAndItsEntries() {
		MeManActivity me = Robolectric.setupActivity(MeManActivity.class);
		// With no token, the tab shows a placeholder name and a masked phone, and the user row
		// leads to LoginActivity with mode 1.
		assertEquals("好家伙,还没登录呢！", text(me, R.id.userName));
		assertEquals("***********", text(me, R.id.phoneNum));
		Intent login = click(me, R.id.userInfor);
		assertOpens(LoginActivity.class, login);
		assertEquals(1, login.getIntExtra("mode", 0));

		// Any stored token counts as logged in here, and the user row then opens the profile
		// screen instead.
		StorageUtil.saveToken(app, "3");
		StorageUtil.saveName(app, "王五");
		StorageUtil.savePhoneNum(app, "13900001111");
		me = Robolectric.setupActivity(MeManActivity.class);
		assertEquals("王五", text(me, R.id.userName));
		assertEquals("13900001111", text(me, R.id.phoneNum));
		assertOpens(MeSetingActivity.class, click(me, R.id.userInfor));
		assertOpens(InvitationActivity.class, click(me, R.id.invitation));
		assertOpens(FeedBackActivity.class, click(me, R.id.feedBack));
		// The help entry passes mode 1 and privacy passes mode 2. The agreement page uses mode 3
		// in AccountJobsTest.
		assertEquals(1, click(me, R.id.appHelp).getIntExtra("mode", 0));
		Intent privacy = click(me, R.id.yinsi);
		assertOpens(WebViewActivity.class, privacy);
		assertEquals(2, privacy.getIntExtra("mode", 0));
		assertOpens(MeManSetingActivity.class, click(me, R.id.seting));
		assertOpens(CollectionActivity.class, click(me, R.id.collection));
		assertOpens(RecycleBackActivity.class, click(me, R.id.recycle));
	}

	@Test
	public void quickActionMenu() {
		MeManActivity me = Robolectric.setupActivity(MeManActivity.class);
		View menu = me.findViewById(R.id.popu);
		// The menu starts hidden, and popuManger toggles it: visible after one click, hidden after
		// the second.
		assertEquals(View.GONE, menu.getVisibility());
		me.findViewById(R.id.popuManger).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertOpens(CaptureActivity.class, click(me, R.id.sao_sao));
		assertOpens(AddFridendActivity.class, click(me, R.id.addNewFrinder));
		assertOpens(SendDiscussActivity.class, click(me, R.id.sendNewDis));
		assertOpens(SendMessageActivity2.class, click(me, R.id.sendMessage));
		assertOpens(SearchDisActivity.class, click(me, R.id.homeSearchBtn));
		me.findViewById(R.id.popuManger).performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void updateCheck() throws Exception {
		MeManActivity me = Robolectric.setupActivity(MeManActivity.class);
		me.findViewById(R.id.updataApp).performClick();
		// The checking toast appears at once. The result toast comes only after the main looper
		// runs the queued check.
		assertEquals(me.getString(R.string.check_update_ing), ShadowToast.getTextOfLatestToast());
		shadowOf(me.getMainLooper()).idle();
		assertEquals(me.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());

		MeManSetingActivity seting = Robolectric.setupActivity(MeManSetingActivity.class);
		seting.findViewById(R.id.updata).performClick();
		shadowOf(seting.getMainLooper()).idle();
		assertEquals(seting.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());

		// The installed versionCode plus one, so 7 gives 8, makes the check find a newer version
		// named 9.9, and that name must appear in the dialog.
		int installed = me.getPackageManager().getPackageInfo(me.getPackageName(), 0).versionCode;
		System.setProperty("umeng.update.versionCode", String.valueOf(installed + 1));
		System.setProperty("umeng.update.versionName", "9.9");
		try {
			// Accepting the dialog downloads from each path in turn. The first must end with the
			// success toast and the second with the error toast.
			String[] paths = { "http://shop.example/doc/help_m.html", "http://shop.example/doc/none.apk" };
			int[] toasts = { R.string.download_ok, R.string.download_err };
			for (int i = 0; i < paths.length; i++) {
				System.setProperty("umeng.update.path", paths[i]);
				me.findViewById(R.id.updataApp).performClick();
				shadowOf(me.getMainLooper()).idle();
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				assertTrue(shadowOf(dialog).getMessage().toString().contains("9.9"));
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				toastSays(me.getString(toasts[i]));
			}
		} finally {
			// Cleared in finally, so the newer-version setting does not reach other tests even if
			// an assertion throws.
			System.clearProperty("umeng.update.versionCode");
			System.clearProperty("umeng.update.versionName");
			System.clearProperty("umeng.update.path");
		}
	}

	@Test
	public void logOutUnbindsPushAndClearsTheLogin() throws Exception {
		// Both the tab and the settings screen must log out the same way. Each pass uses a new
		// account, so the push wait starts from that account's own binding.
		for (Class<? extends Activity> screen : new Class[] { MeManActivity.class, MeManSetingActivity.class }) {
			String phone = Accounts.newPhone();
			final String id = Accounts.register(phone, "退出");
			StorageUtil.saveToken(app, id);
			StorageUtil.saveName(app, "退出");
			StorageUtil.savePhoneNum(app, phone);
			// Binding happens only with a token stored, as PushTest checks, and the wait ensures a
			// channel exists to be removed.
			PushManager.resumeWork(app);
			Wait.until(new Callable<Boolean>() {
				public Boolean call() {
					return StubServer.pushChannel(id) != null;
				}
			});

			Activity me = Robolectric.setupActivity(screen);
			me.findViewById(R.id.extidLogin).performClick();
			// The log-out button opens a popup, and its ok button confirms.
			View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			sheet.findViewById(R.id.ok).performClick();
			assertOpens(StartActivity.class, shadowOf(me).getNextStartedActivity());
			assertTrue(me.isFinishing());
			// Token and name are cleared to empty strings, while the phone is kept under the
			// saved-phone key.
			assertEquals("", StorageUtil.getToken(app));
			assertEquals("", StorageUtil.getName(app));
			assertEquals(phone, StorageUtil.getExtidSavePhone(app));
			// The server's channel for this account must disappear, which shows the push binding
			// was removed.
			Wait.until(new Callable<Boolean>() {
				public Boolean call() {
					return StubServer.pushChannel(id) == null;
				}
			});
		}
	}
}

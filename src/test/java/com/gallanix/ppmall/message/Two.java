package com.gallanix.ppmall.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Two fresh friends, A and B (B has an office), and the steps the message tests share.
 */
class Two {

	/**
	 * Version-1 paths are API + "/...", version-2 paths API + "_v2/...".
	 */
	static final String API = "https://shop.example/api";

	final String a, b, office;

	Two() throws Exception {
		// The server must be running before any account is registered.
		StubServer.start();
		a = Accounts.register(Accounts.newPhone(), "阿明");
		b = Accounts.register(Accounts.newPhone(), "小白");
		// a applies and b accepts with handle_mold 1; visiting an office needs this friendship.
		Accounts.post(API + "/relation/friend_apply.html", "user_id", a, "relation_id", b);
		Accounts.post(API + "/relation/invite_handle.html", "user_id", b, "relation_id", a,
				"handle_mold", "1");
		office = Accounts.post(API + "/office/setting/office_open.html", "user_id", b)
				.getString("office_id");
	}

	/** Stores what LoginActivity stores for the user that the screens read. */
	static void login(String id, String name, String office) {
		Context c = RuntimeEnvironment.getApplication();
		// The user id itself is stored as the token.
		StorageUtil.saveToken(c, id);
		StorageUtil.saveName(c, name);
		StorageUtil.saveUserOffice(c, office);
	}

	/** A private message from one user to another through send.html; returns its msg_id. */
	static int send(String from, String to, String type, String text) throws Exception {
		// send.html returns no id, so it is read back from the sender's list for that user
		// (msg_mold 3), entry 0.
		Accounts.post(API + "_v2/leave/send.html", "user_id", from, "msg_user_list", to,
				"msg_type", type, "msg_content", text, "image_info", "");
		JSONObject list = Accounts.post(API + "_v2/leave/user_list.html", "user_id", from,
				"msg_user_id", to, "msg_mold", "3", "get_mold", "1", "msg_node", "0");
		return list.getJSONArray("MsgList").getJSONObject(0).getInt("msg_id");
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void toast(final String text) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the list holds n rows and returns row i, bound as the list would bind it. */
	static View row(final ListView list, final int n, int i) throws Exception {
		// Header rows are left out of n and added to i, so i = 0 is the first data row even with
		// headers.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() == n;
			}
		});
		// No view to reuse, so the row is inflated and bound fresh.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** The intent the screen started last (waits for it). */
	static Intent started(final Activity a) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// peek does not consume; the get below does, so each started intent is returned
				// only once.
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(a).getNextStartedActivity();
	}

	/** Runs the step while the server answers 503, then while it drops the connection; waits for done. */
	static void failing(Runnable step, Callable<Boolean> done) throws Exception {
		try {
			// 503 gives an HTTP error status; 0 makes the server drop the connection.
			for (int status : new int[] { 503, 0 }) {
				StubServer.fail(status);
				step.run();
				Wait.until(done);
			}
		} finally {
			// -1 restores normal answers even when a wait fails, so later tests are not left
			// failing.
			StubServer.fail(-1);
		}
	}

	/** Pulls that fail still end: the refresh strip closes, so the list can be pulled again. */
	static void failedPulls(PullToRefreshBase<?> view) throws Exception {
		// The strip's height returns to 0 when a refresh ends.
		failing(() -> view.setRefreshing(true), () -> view.getChildAt(0).getLayoutParams().height == 0);
	}

	/** A picture file as a gallery would hand it back. */
	static Intent picture() throws Exception {
		// Written to the app's cache directory and handed back as a file Uri, as a gallery result
		// would be.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		out.close();
		return new Intent().setData(Uri.fromFile(f));
	}
}

/*
 * Drives the discussion list screen and its card menu against a server stub that is started before
 * each test. Each test begins with two befriended accounts, each of which has created one
 * discussion naming the other, and with account a logged in through its saved token. The static
 * helpers here find a pull list's inner ListView, unwrap the header adapter, wait for row counts
 * and toasts, and reach views in the latest popup window. EditPictureTest and SendDiscussTest
 * import these helpers. The setup order matters: users exist and are friends before discussions
 * name them, and the token is saved before any activity is created.
 */
package com.gallanix.ppmall.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.discuss.DiscussActivity;
import com.gallanix.ppmall.activity.discuss.SelectedUserActivity;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J27-J30: the discussion list with its filter, and the card menu (collect, end, add participants).
 */
@RunWith(PPMallTestRunner.class)
public class DiscussListTest {

	/**
	 * Ids from Discussions.user; a is logged in and created "first", b created "second".
	 */
	private String a, b;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		a = Discussions.user("Ann");
		b = Discussions.user("Bob");
		Discussions.befriend(a, b);
		// b's discussion is made after this one, so on a's newest-first list it is row 0 and a's
		// own "first" is row 1. That is why menu(2, 0) opens b's card and menu(2, 1) opens a's.
		Discussions.create(a, "first", b, 1);
		Discussions.create(b, "second", a, 2);
		login(a);
	}

	static void login(String user) {
		// Stores the user id itself as the token; tests call this before setting up an activity,
		// as browseWithFilter does before opening the list as a new user.
		StorageUtil.saveToken(RuntimeEnvironment.getApplication(), user);
	}

	static ListView list(Activity d, int id) {
		// The layout id names the pull-to-refresh wrapper, and the ListView inside it is reached
		// through android.R.id.list.
		return (ListView) d.findViewById(id).findViewById(android.R.id.list);
	}

	static void rows(final AdapterView<?> list, final int n) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter can still be null before the first reply, so it is checked first.
				// The count goes through items(), so the pull header is not counted.
				return list.getAdapter() != null && items(list).getCount() == n;
			}
		});
	}

	/** The adapter of the items, without the pull list's header row. */
	static Adapter items(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * Only the latest toast is compared, so a matching text that is already showing passes at
	 * once. Callers reset ShadowToast when the same text must appear again.
	 */
	static void toast(final String text) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static View popup(int id) {
		// Reads from the most recent popup window only, so a call must come after the click that
		// opened the popup it expects.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The list of the user, loaded; the card at position opened with its menu. */
	private DiscussActivity menu(int rows, int position) throws Exception {
		DiscussActivity d = Robolectric.setupActivity(DiscussActivity.class);
		ListView list = list(d, R.id.pull_refresh_list);
		rows(list, rows);
		// getView with a null convertView builds a fresh card view; clicking its function view
		// opens the menu popup that popup() then reads.
		items(list).getView(position, null, list).findViewById(R.id.function).performClick();
		return d;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void browseWithFilter() throws Exception {
		DiscussActivity d = Robolectric.setupActivity(DiscussActivity.class);
		ListView list = list(d, R.id.pull_refresh_list);
		rows(list, 2);
		View card = items(list).getView(0, null, list);
		// Row 0 is b's discussion, created last on the newest-first list.
		assertEquals("Bob", text(card, R.id.userName));
		assertEquals("second", text(card, R.id.textCotent));
		assertEquals("进行中", text(card, R.id.over));
		// The grid is visible because "second" was created with two pictures.
		assertEquals(View.VISIBLE, card.findViewById(R.id.gridView).getVisibility());
		((AdapterView<?>) card.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		// Clicking position 1 of the card's inner list starts the friend screen, which carries a's
		// id as search_id.
		Intent friend = shadowOf(d).getNextStartedActivity();
		assertEquals(FridendActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals(a, friend.getStringExtra("search_id"));

		d.findViewById(R.id.fl_title_middle).performClick();
		// The discMeTo filter entry narrows the list to one row, a's own "first".
		popup(R.id.discMeTo).performClick();
		rows(list, 1);
		assertEquals("first", text(items(list).getView(0, null, list), R.id.textCotent));

		// A fresh user with no discussions; the list screen opened next must show the notCotent
		// view.
		login(Discussions.user("Cid"));
		d = Robolectric.setupActivity(DiscussActivity.class);
		final View empty = d.findViewById(R.id.notCotent);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void collect() throws Exception {
		menu(2, 0);
		// Collecting b's discussion as a shows the success toast, and the server then returns one
		// collected comment for a with comment_type 3.
		popup(R.id.collection).performClick();
		toast("收藏成功！");
		assertEquals(1, Accounts.post("https://mall-api.example/api_v2/comment/get.html", "user_id", a, "get_mold", "1",
				"comment_node", "0", "comment_type", "3").getJSONArray("comment").length());
	}

	@Test
	public void endMine() throws Exception {
		menu(2, 1);
		// The first click on this entry ends a's discussion. The second click on the same popup
		// entry gets the already-ended toast instead.
		popup(R.id.item_popupwindows_Photo).performClick();
		toast("结束成功！");
		popup(R.id.item_popupwindows_Photo).performClick();
		toast("评图已经结束！");
		// Row 1 of a's list is a's own discussion, now with comment_status "0".
		assertEquals("0", Discussions.list(a).getJSONObject(1).getString("comment_status"));
		DiscussActivity d = Robolectric.setupActivity(DiscussActivity.class);
		ListView list = list(d, R.id.pull_refresh_list);
		rows(list, 2);
		// The kept copy shows first; the list's own reply then marks the discussion ended.
		Wait.until(() -> "已结束".equals(text(items(list).getView(1, null, list), R.id.over)));
	}

	@Test
	public void onlyTheCreatorMayEnd() throws Exception {
		menu(2, 0);
		assertEquals(View.GONE, popup(R.id.item_5).getVisibility());
		assertEquals(View.VISIBLE, popup(R.id.add_new_pople).getVisibility());
	}

	@Test
	public void addParticipants() throws Exception {
		// Snapshot of the stub's plain-request counter; the last assert requires that the whole
		// add flow added no such request.
		int plain = StubServer.plainApiRequests();
		String c = Discussions.user("Cid");
		Discussions.befriend(a, c);
		// Row 1 is a's own discussion, whose menu offers adding participants.
		DiscussActivity d = menu(2, 1);
		popup(R.id.add_new_pople).performClick();
		// Started for result, so the picker's answer can be fed back to d below.
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(SelectedUserActivity.class.getName(), pick.getComponent().getClassName());

		SelectedUserActivity s = Robolectric.buildActivity(SelectedUserActivity.class, pick).setup().get();
		ListView friends = (ListView) s.findViewById(R.id.country_lvcountry);
		// The picker lists a's two friends, b and c.
		rows(friends, 2);
		items(friends).getView(0, null, friends).performClick(); // Bob takes part already
		items(friends).getView(1, null, friends).performClick(); // Cid
		s.findViewById(R.id.right_tv).performClick();
		// Both rows were clicked, but the bundle holds one user, because b already takes part.
		assertEquals(2, shadowOf(s).getResultCode());
		Intent result = shadowOf(s).getResultIntent();
		Bundle picked = result.getBundleExtra("bundle");
		assertEquals(1, ((java.util.List<?>) picked.getSerializable("selectUser")).size());

		// Feeding the result back to d triggers the add request; afterwards c's own list holds
		// "first".
		shadowOf(d).receiveResult(pick, 2, result);
		toast("添加成功！");
		assertEquals("first", Discussions.list(c).getJSONObject(0).getString("comment_detail"));
		assertTrue(s.isFinishing());
		assertEquals("API requests in clear", plain, StubServer.plainApiRequests());
	}

	@Test
	public void failedRequestsEndTheirWaiting() throws Exception {
		// The picker intent is taken before failures are switched on, so the picker can later be
		// built while requests fail.
		DiscussActivity d = menu(2, 1);
		popup(R.id.add_new_pople).performClick();
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		try {
			// While requests fail with 503, both the collect request and the picker's load must
			// still close their waiting dialog.
			StubServer.fail(503);
			popup(R.id.collection).performClick();
			Wait.dialogClosed();
			Robolectric.buildActivity(SelectedUserActivity.class, pick).setup();
			Wait.dialogClosed();

			StubServer.fail(0);
			popup(R.id.item_popupwindows_Photo).performClick();
			Wait.dialogClosed();
			// With fail(0), ending shows the netexce string as a toast, and a pull refresh must
			// still finish.
			toast(d.getString(R.string.netexce));
			Robolectric.buildActivity(SelectedUserActivity.class, pick).setup();
			Wait.dialogClosed();
			((PullToRefreshListView) d.findViewById(R.id.pull_refresh_list)).setRefreshing(true);
			Wait.refreshed(d.findViewById(R.id.pull_refresh_list));
		} finally {
			// In finally, so the failure setting is reset even if a wait or an assertion throws.
			StubServer.fail(-1);
		}
	}

	@Test
	public void aReplyWithoutDiscussionsIsKeptAndShownAgain() throws Exception {
		login("0"); // an account the server does not know: the list reply is an error without discussions
		// The first screen must finish refreshing, so that the error reply is stored before the
		// second screen opens from it.
		Wait.refreshed(Robolectric.setupActivity(DiscussActivity.class).findViewById(R.id.pull_refresh_list));
		Robolectric.setupActivity(DiscussActivity.class); // opens from the kept reply
	}
}

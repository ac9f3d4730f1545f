/*
 * Tests the contact-list screens against StubServer, and gives this area's tests shared static
 * helpers. user() registers an account on a fresh phone and returns its id and phone. login()
 * saves that id as the token. relation() posts to the relation API, and befriend() chains an
 * application and its acceptance. Because the screens load their data on background threads, the
 * wait helpers run the main looper until a toast text or row count matches. Contacts and Sim are
 * content providers that one test registers to serve phone-book and SIM rows from static arrays.
 */
package com.gallanix.ppmall.addrlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.addrlist.AddFridendActivity;
import com.gallanix.ppmall.activity.addrlist.AddrListActivity;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.addrlist.PhoneAddrListActivity;
import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.activity.discuss.SendDiscussActivity;
import com.gallanix.ppmall.activity.discuss_2.SearchDisActivity;
import com.gallanix.ppmall.activity.me.InvitationActivity;
import com.gallanix.ppmall.activity.message_2.SendMessageActivity2;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.zbar.lib.CaptureActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J13 tab menus, J15 browse, J16 frequent, J17 delete, J22 add by phone, J23 requests, J24 phone
 * contacts, J70 scan entries; and the helpers of this area's tests.
 */
@RunWith(PPMallTestRunner.class)
public class AddrListJobsTest {

	/**
	 * Started before every test; each test then registers its own fresh accounts, so tests do not
	 * see each other's friends.
	 */
	@Before
	public void server() {
		StubServer.start();
	}

	/** [0] id, [1] phone */
	static String[] user(String name) throws Exception {
		String phone = Accounts.newPhone();
		return new String[] { Accounts.register(phone, name), phone };
	}

	static void login(String[] u) {
		StorageUtil.saveToken(RuntimeEnvironment.getApplication(), u[0]);
	}

	/**
	 * kv is read as alternating field names and values, as every call below passes them.
	 */
	static JSONObject relation(String page, String... kv) throws Exception {
		return Accounts.post("https://ppmall.example/api/relation/" + page, kv);
	}

	static void befriend(String[] a, String[] b) throws Exception {
		relation("friend_apply_mobile.html", "user_id", a[0], "mobile_number", b[1]);
		relation("invite_handle.html", "user_id", b[0], "relation_id", a[0], "handle_mold", "1");
	}

	/**
	 * Waits for the latest toast to show exactly text, then resets toasts, so a later call with
	 * the same text waits for a new toast rather than matching the old one.
	 */
	static void toast(final String text) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ShadowToast.reset();
	}

	/**
	 * Pops the next started intent, so each call sees only the activity started since the previous
	 * call; null if none was started.
	 */
	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Unwraps a header adapter, so counts and items index the data rows only. ListView positions,
	 * as in longPress and performItemClick, still count the header, which is why those calls use 1
	 * for the first friend.
	 */
	static ListAdapter rows(Activity a, int id) {
		ListAdapter adapter = ((ListView) a.findViewById(id)).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static int count(Activity a, int id) {
		return rows(a, id).getCount();
	}

	static SortModel item(Activity a, int id, int i) {
		return (SortModel) rows(a, id).getItem(i);
	}

	/**
	 * Builds a fresh row view from the adapter rather than reading an on-screen child; clicking
	 * its buttons still reaches the adapter's listeners.
	 */
	static View row(Activity a, int id, int i) {
		return rows(a, id).getView(i, null, (ListView) a.findViewById(id));
	}

	static void waitCount(final Activity a, final int id, final int n) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return count(a, id) == n;
			}
		});
	}

	/**
	 * Calls the long-click listener directly, with position as both position and id, in ListView
	 * terms that include the header.
	 */
	static void longPress(Activity a, int id, int position) {
		ListView list = (ListView) a.findViewById(id);
		list.getOnItemLongClickListener().onItemLongClick(list, list, position, position);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static AddrListActivity tab() {
		return Robolectric.buildActivity(AddrListActivity.class).setup().get();
	}

	@Test
	public void browseLetterBarFilterAndOpen() throws Exception {
		// me applies to 王五 and Alice applies to me, and both are accepted; 赵六 only applies, which
		// leaves one pending request for the NewFriend badge. Alice sorts before 王五.
		String[] me = user("我"), wang = user("王五"), alice = user("Alice");
		befriend(me, wang);
		befriend(alice, me);
		relation("friend_apply_mobile.html", "user_id", user("赵六")[0], "mobile_number", me[1]);
		login(me);
		AddrListActivity a = tab();
		waitCount(a, R.id.country_lvcountry, 2);
		assertEquals("Alice", item(a, R.id.country_lvcountry, 0).getName());
		assertEquals("王五", item(a, R.id.country_lvcountry, 1).getName());
		assertEquals("1", ((TextView) a.findViewById(R.id.NewFriend)).getText().toString());

		View bar = a.findViewById(R.id.sidrbar);
		// The touch lands in the middle of band 22 of 27 equal bands along the side bar's height;
		// the list's selection should then move to position 2.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.country_lvcountry);
		assertEquals(2, list.getSelectedItemPosition());

		a.findViewById(R.id.editUp).performClick();
		((EditText) a.findViewById(R.id.filter_edit)).setText("wang");
		assertEquals(1, count(a, R.id.country_lvcountry));
		list.performItemClick(null, 1, 1);
		Intent profile = shadowOf(a).getNextStartedActivity();
		// Class name and search_id are concatenated, so one assertion checks both that the profile
		// opened and that it is for 王五.
		assertEquals(FridendActivity.class.getName() + wang[0],
				profile.getComponent().getClassName() + profile.getStringExtra("search_id"));
	}

	@Test
	public void markAndUnmarkFrequentContact() throws Exception {
		String[] me = user("我");
		befriend(me, user("李四"));
		login(me);
		AddrListActivity a = tab();
		waitCount(a, R.id.country_lvcountry, 1);
		// The star on a row moves the friend from the main list to the frequent list and shows its
		// title; the star in the frequent list moves it back.
		row(a, R.id.country_lvcountry, 0).findViewById(R.id.fork).performClick();
		toast("添加常用联系人成功");
		waitCount(a, R.id.addrTitleList, 1);
		assertEquals(0, count(a, R.id.country_lvcountry));
		assertEquals(View.VISIBLE, a.findViewById(R.id.changyongListTitle).getVisibility());
		row(a, R.id.addrTitleList, 0).findViewById(R.id.fork).performClick();
		toast("取消常用联系人成功");
		waitCount(a, R.id.country_lvcountry, 1);
		assertEquals(0, count(a, R.id.addrTitleList));
	}

	@Test
	public void deleteFriendByLongPress() throws Exception {
		String[] me = user("我"), friend = user("张三");
		befriend(me, friend);
		login(me);
		AddrListActivity a = tab();
		waitCount(a, R.id.country_lvcountry, 1);
		// Position 1 is the only friend, as ListView positions count the header.
		longPress(a, R.id.country_lvcountry, 1);
		popup().getContentView().findViewById(R.id.delete).performClick();
		toast("删除联系人成功");
		waitCount(a, R.id.country_lvcountry, 0);
		// After the delete, the removed friend's own list is empty too, so the delete is seen from
		// both sides.
		assertEquals(0, relation("friend_list.html", "user_id", friend[0]).getJSONArray("friend_list").length());
	}

	@Test
	public void quickActionMenus() throws Exception {
		login(user("我"));
		AddrListActivity a = tab();
		View menu = a.findViewById(R.id.popu);
		// One press opens the quick menu. Each item starts its screen, and next() consumes that
		// intent so every pass of the loop compares one start; a second press hides the menu.
		a.findViewById(R.id.popuManger).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		int[] ids = { R.id.sao_sao, R.id.addNewFrinder, R.id.sendNewDis, R.id.sendMessage, R.id.homeSearchBtn };
		Class<?>[] screens = { CaptureActivity.class, AddFridendActivity.class, SendDiscussActivity.class,
				SendMessageActivity2.class, SearchDisActivity.class };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), next(a));
		}
		a.findViewById(R.id.popuManger).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		// The title's right button opens a popup whose two entries start the scanner and the
		// add-friend screen.
		a.findViewById(R.id.fl_title_right).performClick();
		popup().getContentView().findViewById(R.id.saoYsao).performClick();
		assertEquals(CaptureActivity.class.getName(), next(a));
		a.findViewById(R.id.fl_title_right).performClick();
		popup().getContentView().findViewById(R.id.yaoQingHao).performClick();
		assertEquals(AddFridendActivity.class.getName(), next(a));
	}

	/**
	 * query ignores its arguments and returns the static rows as name and number columns; a test
	 * sets rows before registering the provider under the contacts authority.
	 */
	public static class Contacts extends ContentProvider {
		static String[][] rows = {};

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			for (String[] row : rows) c.addRow(row);
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** the SIM card's contacts, in the columns content://icc/adn answers */
	public static class Sim extends Contacts {
		static String[] row = {};

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "name", "number", "emails", "_id" });
			c.addRow(row);
			return c;
		}
	}

	private static void search(Activity a, String key) {
		a.findViewById(R.id.editUp).performClick();
		EditText edit = (EditText) a.findViewById(R.id.filter_edit);
		edit.setText(key);
		// Submitting with the IME search action is what triggers the lookup; typing alone only
		// filters.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Waits until the result list holds exactly one row and its phone is the one searched for.
	 */
	private static void found(final Activity a, final String phone) throws Exception {
		search(a, phone);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return count(a, R.id.AddrFriendList) == 1 && phone.equals(item(a, R.id.AddrFriendList, 0).getPhoneNum());
			}
		});
	}

	private static TextView button(Activity a, int list, int i) {
		return (TextView) row(a, list, i).findViewById(R.id.isAdd);
	}

	/**
	 * Returns the index of the first row with name; callers only ask for names that the list
	 * already holds.
	 */
	private static int rowOf(Activity a, String name) {
		int i = 0;
		while (!item(a, R.id.phoneAddrList, i).getName().equals(name)) {
			i++;
		}
		return i;
	}

	/** mode 0, opened as the AddrList tab does once it shows the user's friends */
	private static PhoneAddrListActivity requests(int friends) throws Exception {
		AddrListActivity tab = tab();
		waitCount(tab, R.id.country_lvcountry, friends);
		tab.findViewById(R.id.newAddrList).performClick();
		return Robolectric.buildActivity(PhoneAddrListActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
	}

	@Test
	public void findByPhoneAndAdd() throws Exception {
		String[] me = user("我"), other = user("冯一"), friend = user("陈二");
		befriend(me, friend);
		login(me);
		AddFridendActivity a = Robolectric.setupActivity(AddFridendActivity.class);
		// An empty key and a 5-digit key are each refused with a toast.
		search(a, "");
		toast("搜索数据不能为空！");
		search(a, "12345");
		toast("请输入正确的手机号码！");
		found(a, other[1]);
		assertEquals("冯一", item(a, R.id.AddrFriendList, 0).getName());
		assertEquals("添加", button(a, R.id.AddrFriendList, 0).getText().toString());
		button(a, R.id.AddrFriendList, 0).performClick();
		toast("操作成功！");
		// The add shows up on the other user's history with me as the inviting user.
		assertEquals(me[0], relation("friend_history.html", "user_id", other[0]).getJSONArray("handle")
				.getJSONObject(0).getString("invite_user_id"));
		found(a, me[1]);
		button(a, R.id.AddrFriendList, 0).performClick();
		toast("不能添加自己！");
		found(a, friend[1]);
		button(a, R.id.AddrFriendList, 0).performClick();
		toast("对方已经是你好友了！！");
		a.findViewById(R.id.AddrFriend).performClick();
		assertEquals(CaptureActivity.class.getName(), next(a));
	}

	@Test
	public void acceptAndDeleteRequests() throws Exception {
		// A snapshot of StubServer's count of plain API requests; the last line requires that this
		// test adds none.
		int plain = StubServer.plainApiRequests();
		String[] me = user("我"), late = user("Eve");
		befriend(me, user("Dan"));
		for (String name : new String[] { "Bob", "Carl" }) {
			relation("friend_apply_mobile.html", "user_id", user(name)[0], "mobile_number", me[1]);
		}
		login(me);
		// Dan is already a friend, so the tab waits for one row; Bob and Carl are the two pending
		// requests.
		PhoneAddrListActivity a = requests(1);
		waitCount(a, R.id.phoneAddrList, 2);
		TextView accept = button(a, R.id.phoneAddrList, rowOf(a, "Bob"));
		assertEquals("接受", accept.getText().toString());
		accept.performClick();
		toast("操作成功！");
		waitCount(a, R.id.phoneAddrList, 1);
		// Accepting Bob gives me two friends, Dan and Bob.
		assertEquals(2, relation("friend_list.html", "user_id", me[0]).getJSONArray("friend_list").length());
		longPress(a, R.id.phoneAddrList, 0);
		popup().getContentView().findViewById(R.id.delete).performClick();
		toast("操作成功！");
		waitCount(a, R.id.phoneAddrList, 0);
		// Deleting Carl's request leaves no handle entries in my history.
		assertEquals(0, relation("friend_history.html", "user_id", me[0]).getJSONArray("handle").length());

		relation("friend_apply_mobile.html", "user_id", late[0], "mobile_number", me[1]);
		// The tab now has two friends, and Eve's later request is the only row.
		a = requests(2);
		waitCount(a, R.id.phoneAddrList, 1);
		// The request is handled through the API before the tap, so the app's accept must report
		// that the invite no longer exists.
		relation("invite_handle.html", "user_id", me[0], "relation_id", late[0], "handle_mold", "0");
		button(a, R.id.phoneAddrList, 0).performClick();
		toast("邀请不存在或已被处理！");
		a.findViewById(R.id.addrSS).performClick();
		assertEquals(CaptureActivity.class.getName(), next(a));
		assertEquals("API requests in clear", plain, StubServer.plainApiRequests());
	}

	@Test
	public void addFromPhoneContacts() throws Exception {
		// Six source rows, five from the phone book and one from the SIM. The five names checked
		// below are all found and the count is 5, so the 12345 entry is left out. The +86 prefix
		// on 新人's number does not stop a match, and 常客, also marked as frequent, still shows as
		// added.
		String[] me = user("我"), friend = user("老友"), stranger = user("新人"), often = user("常客");
		befriend(me, friend);
		befriend(me, often);
		relation("friend_common.html", "user_id", me[0], "friend_id", often[0]);
		Contacts.rows = new String[][] { { "老友", friend[1] }, { "新人", "+86 " + stranger[1] },
				{ "未注册", "13800000000" }, { "坏号", "12345" }, { "常客", often[1] } };
		Sim.row = new String[] { "卡友", user("卡友")[1], "", "1" };
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		Robolectric.buildContentProvider(Sim.class).create("icc");
		login(me);
		PhoneAddrListActivity a = requests(1);
		a.findViewById(R.id.addrPhone).performClick();
		waitCount(a, R.id.phoneAddrList, 5);
		assertEquals("已添加", button(a, R.id.phoneAddrList, rowOf(a, "老友")).getText().toString());
		assertEquals("已添加", button(a, R.id.phoneAddrList, rowOf(a, "常客")).getText().toString());
		assertEquals("添加", button(a, R.id.phoneAddrList, rowOf(a, "卡友")).getText().toString());

		search(a, "xin");
		assertEquals(1, count(a, R.id.phoneAddrList));
		button(a, R.id.phoneAddrList, 0).performClick();
		toast("已发送请求，请等待对方处理。");
		((EditText) a.findViewById(R.id.filter_edit)).setText("");
		// Tapping an unregistered number waits for an alert; its positive button opens the
		// invitation screen.
		button(a, R.id.phoneAddrList, rowOf(a, "未注册")).performClick();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("对方未注册,是否邀请对方？", shadowOf(invite).getMessage().toString());
		invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(InvitationActivity.class.getName(), next(a));

		// Deleting the unregistered row drops the count to 4, and reopening the screen still shows
		// 4, so the delete outlives the activity.
		longPress(a, R.id.phoneAddrList, rowOf(a, "未注册"));
		popup().getContentView().findViewById(R.id.delete).performClick();
		assertEquals(4, count(a, R.id.phoneAddrList));
		a = requests(1);
		a.findViewById(R.id.addrPhone).performClick();
		waitCount(a, R.id.phoneAddrList, 4);
	}

	/** the progress dialog closes when a search or the request list fails; an error reply lists no requests */
	@Test
	public void failedRequestsCloseTheProgressDialog() throws Exception {
		String[] me = user("我"), other = user("失联");
		login(me);
		AddFridendActivity a = Robolectric.setupActivity(AddFridendActivity.class);
		try {
			// For each failure status, both a search and the request list must still close their
			// progress dialog; fail(-1) in finally returns the server to normal replies for later
			// tests.
			for (int status : new int[] { 0, 503 }) {
				StubServer.fail(status);
				search(a, other[1]);
				Wait.dialogClosed();
				requests(0);
				Wait.dialogClosed();
			}
		} finally {
			StubServer.fail(-1);
		}
		// An id that was never registered gets an error reply, and the request list must then be
		// empty.
		login(new String[] { "999999" });
		PhoneAddrListActivity p = requests(0);
		Wait.dialogClosed();
		assertEquals(0, count(p, R.id.phoneAddrList));
	}
}

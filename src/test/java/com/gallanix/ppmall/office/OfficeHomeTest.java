/*
 * Tests the Center tab (counts, the office strip, opening one's office, office search), visiting
 * an office, and the Works-office tab with its quick-action menu. The server starts before each
 * test, data is created through the OfficeData helpers, and login stores the user that the screens
 * read. Each test then builds an activity and waits for the views the server fills. started
 * reduces the last started screen to its short class name plus any office id, so a single
 * assertEquals checks both.
 */
package com.gallanix.ppmall.office;

import static com.gallanix.ppmall.office.OfficeData.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.CenterActivity;
import com.gallanix.ppmall.activity.WorksOfficeActivity;
import com.gallanix.ppmall.activity.addrlist.AddFridendActivity;
import com.gallanix.ppmall.activity.discuss.SendDiscussActivity;
import com.gallanix.ppmall.activity.discuss_2.ChatActivity;
import com.gallanix.ppmall.activity.discuss_2.CollectionActivity;
import com.gallanix.ppmall.activity.discuss_2.RecycleBackActivity;
import com.gallanix.ppmall.activity.discuss_2.SearchDisActivity;
import com.gallanix.ppmall.activity.message_2.SendMessageActivity2;
import com.gallanix.ppmall.activity.work.WorkShowActivity;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.zbar.lib.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J8-J13: the Center tab (counts, opening my office, office search), visiting an office, the
 * Works-office tab and its quick-action menu.
 */
@RunWith(PPMallTestRunner.class)
public class OfficeHomeTest {

	/**
	 * Starts the server before each test, so the OfficeData calls in the test bodies have
	 * something to talk to.
	 */
	@Before
	public void server() {
		StubServer.start();
	}

	/**
	 * Stores only the token and office, not the user name as Two.login does.
	 */
	static void login(String user, String office) {
		Context app = RuntimeEnvironment.getApplication();
		StorageUtil.saveToken(app, user);
		StorageUtil.saveUserOffice(app, office);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void toast(String text) throws Exception {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The screen the activity started last: its class name, and the bundle's office id if any. */
	static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so consecutive calls step through
		// the screens in the order they were started.
		Intent next = shadowOf(a).getNextStartedActivity();
		// The office id is read from a "bundle" extra when there is one, and otherwise from a
		// plain "officeId" string extra.
		String office = next.getBundleExtra("bundle") == null ? next.getStringExtra("officeId")
				: next.getBundleExtra("bundle").getString("officeId");
		// The regex drops everything up to the last dot, so ".activity.work.WorkShowActivity" with
		// office 12 becomes "WorkShowActivity 12", and a screen with no office id gives just its
		// class name.
		return next.getComponent().getShortClassName().replaceAll(".*\\.", "") + (office == null ? "" : " " + office);
	}

	@Test
	public void homeDashboard() throws Exception {
		String me = user("甲");
		String friend = user("乙");
		String mine = openOffice(me);
		String theirs = openOffice(friend);
		befriend(me, friend);
		// The friend leaves one message at my office, which is why the message count below must
		// read "1".
		Accounts.post("https://shop.example/api_v2/leave/create.html", "user_id", friend, "office_id", mine,
				"leave_id", "0", "leave_content", "你好", "leave_image_info", "");
		login(me, mine);
		// The upload address is cleared so that the wait below shows this screen fetched it
		// itself.
		ConstantData.postImageUrl = "";
		CenterActivity home = Robolectric.buildActivity(CenterActivity.class).setup().get();
		Wait.until(() -> "1".equals(text(home, R.id.liuYanNum)) && ConstantData.postImageUrl.length() > 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.messageNew).getVisibility());
		assertEquals("0", text(home, R.id.wenZiMessageNum));
		assertEquals(View.VISIBLE, home.findViewById(R.id.workRoom).getVisibility());
		HorizontalListView strip = (HorizontalListView) home.findViewById(R.id.listview);
		// The strip lists two offices, and clicking position 1 must open the friend's office.
		assertEquals(2, strip.getAdapter().getCount());
		strip.performItemClick(null, 1, 1);
		assertEquals("WorkShowActivity " + theirs, started(home));

		// This screen is only created, not started or resumed, yet it must already show the count
		// of 1.
		CenterActivity cached = Robolectric.buildActivity(CenterActivity.class).create().get();
		assertEquals("1", text(cached, R.id.liuYanNum));
	}

	@Test
	public void openMyOffice() throws Exception {
		String me = user("丙");
		// With an empty office id the office block is hidden and the open button is offered.
		login(me, "");
		CenterActivity home = Robolectric.buildActivity(CenterActivity.class).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.workRoom).getVisibility());
		home.findViewById(R.id.openWorkRoom).performClick();
		Wait.until(() -> home.findViewById(R.id.workRoom).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.openWorkRoom).getVisibility());
		// The screen stores the new office's id, and the server's settings for it must carry the
		// owner's name with the office suffix.
		String office = StorageUtil.getUserOffice(home);
		assertEquals("丙的办公室", setting(me, office).getString("office_name"));
		home.findViewById(R.id.WorkSeting).performClick();
		// The settings screen gets no office extra, so started returns its bare class name.
		assertEquals("WorkRoomSetingActivity", started(home));
	}

	@Test
	public void searchOffices() throws Exception {
		// A fresh phone number makes the name unique, so the search matches exactly one office.
		String name = "搜索目标" + Accounts.newPhone();
		String office = openOffice(user(name));
		String me = user("丁");
		login(me, "");
		CenterActivity home = Robolectric.buildActivity(CenterActivity.class).setup().get();
		EditText word = (EditText) home.findViewById(R.id.searcEt);
		word.setText(name);
		home.findViewById(R.id.homeSearchBtn).performClick();
		// Results appear in a popup window, so the test waits until the application has one.
		Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.searchOfficeName)).getText().toString());
		list.performItemClick(row, 0, 0);
		assertEquals("WorkShowActivity " + office, started(home));
	}

	@Test
	public void searchChecks() throws Exception {
		login(user("戊"), "");
		CenterActivity home = Robolectric.buildActivity(CenterActivity.class).setup().get();
		home.findViewById(R.id.homeSearchBtn).performClick();
		// An empty search is refused at once, so the toast is read without waiting.
		assertEquals("办公室不能为空！", ShadowToast.getTextOfLatestToast());
		EditText word = (EditText) home.findViewById(R.id.searcEt);
		word.setText("没有这样的办公室");
		// The keyboard's search action runs the same search as the button, and a word with no
		// match gives the not-found toast.
		word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		toast("为查找到相关办公室");
	}

	/**
	 * Builds the office page the way a visitor reaches it: mode 0, the office id and a placeholder
	 * name in a "bundle" extra.
	 */
	static WorkShowActivity visit(String office) {
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putSerializable("mode", 0);
		bundle.putSerializable("officeId", office);
		bundle.putSerializable("officeName", "办公室");
		return Robolectric.buildActivity(WorkShowActivity.class,
				new Intent().putExtra("bundle", bundle)).setup().get();
	}

	@Test
	public void visitAnOffice() throws Exception {
		String owner = user("己");
		String office = openOffice(owner);
		// Texts set with molds 5 and 7 are expected in workZW and workBQ on the visited page.
		setText(office, 5, "设计师");
		setText(office, 7, "室内设计");
		addCase(owner, office);
		// Two cases make the picture counter read "1/2" once loaded.
		addCase(owner, office);
		String me = user("庚");
		befriend(me, owner);
		login(me, "");
		WorkShowActivity show = visit(office);
		Wait.until(() -> "1/2".equals(text(show, R.id.idNum)));
		assertEquals("己的办公室", text(show, R.id.workName));
		assertEquals("设计师", text(show, R.id.workZW));
		assertEquals("室内设计", text(show, R.id.workBQ));
		// workMSP stays hidden for a visitor.
		assertEquals(View.GONE, show.findViewById(R.id.workMSP).getVisibility());
		show.findViewById(R.id.send).performClick();
		// Send opens the message screen with the office id as a plain extra, which started reads.
		assertEquals("SendMessageActivity " + office, started(show));
	}

	@Test
	public void visitNeedsFriends() throws Exception {
		String office = openOffice(user("辛"));
		login(user("壬"), "");
		// The visitor is not the owner's friend, so the page shows the refusal toast and leaves
		// the counter empty.
		WorkShowActivity show = visit(office);
		toast("你们不是好友关系,不能访问对方办公室!");
		assertEquals("", text(show, R.id.idNum));
	}

	@Test
	public void failuresCloseTheDialog() throws Exception {
		login(user("寅"), "");
		CenterActivity home = Robolectric.buildActivity(CenterActivity.class).setup().get();
		try {
			// The search runs while the server answers 503, and its dialog must close.
			StubServer.fail(503);
			((EditText) home.findViewById(R.id.searcEt)).setText("办公室");
			home.findViewById(R.id.homeSearchBtn).performClick();
			Wait.dialogClosed();
			// Opening an office and visiting an office run while the server drops the connection,
			// and each dialog must close.
			StubServer.fail(0);
			home.findViewById(R.id.openWorkRoom).performClick();
			Wait.dialogClosed();
			visit("1");
			Wait.dialogClosed();
		} finally {
			// The server is set back to normal answers even when a wait fails.
			StubServer.fail(-1);
		}
	}

	@Test
	public void worksOfficeDashboard() throws Exception {
		// This count of plain API requests is compared with the count at the end of the test.
		int plain = StubServer.plainApiRequests();
		String me = user("癸");
		String friend = user("子");
		// The friend's head photo is 6 by 4, so a loaded bitmap 6 pixels wide identifies it in the
		// photo view.
		head(friend, png(6, 4));
		String comment = Accounts.post("https://mall.example/api_v2/comment/create.html", "user_id", me,
				"comment_detail", "看图", "user_list", friend, "image_info", upload(), "image_id_list", "")
				.getString("comment_id");
		Accounts.post("https://mall-api.example/api_v2/comment/add_opinion.html", "user_id", friend,
				"comment_id", comment, "discuss_text", "好");
		Accounts.post("https://mall-api.example/api_v2/comment/set_background.html", "user_id", me,
				"background_info", upload());
		login(me, "");
		ConstantData.postImageUrl = "";
		ActivityController<WorksOfficeActivity> tab = Robolectric.buildActivity(WorksOfficeActivity.class).setup();
		WorksOfficeActivity works = tab.get();
		ImageView photo = works.findViewById(R.id.photo);
		// Waits for the unread count, the fetched upload address and the friend's photo, all of
		// which arrive from the server.
		Wait.until(() -> "1".equals(text(works, R.id.tvMessage_num)) && ConstantData.postImageUrl.length() > 0
				&& photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 6);
		assertEquals(View.VISIBLE, works.findViewById(R.id.tvMessage_num).getVisibility());
		assertEquals(View.VISIBLE, works.findViewById(R.id.photoBox).getVisibility());
		Accounts.post("https://api.example/api_v2/comment/set_read.html", "user_id", me);
		// Pausing and resuming reloads the counts after the notices are marked read, so the count
		// and photo box become INVISIBLE.
		tab.pause().resume();
		Wait.until(() -> works.findViewById(R.id.tvMessage_num).getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, works.findViewById(R.id.photoBox).getVisibility());
		works.findViewById(R.id.worksOfficeBn).performClick();
		assertEquals(ChatActivity.class.getSimpleName(), started(works));
		works.findViewById(R.id.collection).performClick();
		assertEquals(CollectionActivity.class.getSimpleName(), started(works));
		works.findViewById(R.id.recycle).performClick();
		assertEquals(RecycleBackActivity.class.getSimpleName(), started(works));
		assertEquals("API requests in clear", plain, StubServer.plainApiRequests());
	}

	@Test
	public void quickActionMenu() throws Exception {
		login(user("丑"), "");
		// The same menu as on the Message tab, checked on the Works-office tab; started gives
		// simple class names here.
		WorksOfficeActivity works = Robolectric.buildActivity(WorksOfficeActivity.class).setup().get();
		View menu = works.findViewById(R.id.popu);
		works.findViewById(R.id.popuManger).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		int[] items = { R.id.sao_sao, R.id.addNewFrinder, R.id.sendNewDis, R.id.sendMessage, R.id.homeSearchBtn };
		Class<?>[] screens = { CaptureActivity.class, AddFridendActivity.class, SendDiscussActivity.class,
				SendMessageActivity2.class, SearchDisActivity.class };
		for (int i = 0; i < items.length; i++) {
			works.findViewById(items[i]).performClick();
			assertEquals(screens[i].getSimpleName(), started(works));
		}
		// A second tap on the menu button hides the menu again.
		works.findViewById(R.id.popuManger).performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}
}

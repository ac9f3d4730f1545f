/*
 * Tests the Message tab and the private-message screens: the inbox, the conversation with one
 * person and its modes and filter, a single message with its replies, the send screen with its
 * checks, and the tab's quick-action menu. Each test makes fresh users through Two, seeds messages
 * through the send endpoint, logs in as the receiver and drives the activity. Lists filled from
 * the server are awaited through shown, filteredTo and Two.row. Rows are opened with real touch
 * events through tap. Two tests check that the server's count of plain API requests is the same at
 * the end as at the start.
 */
package com.gallanix.ppmall.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.MessageActivity;
import com.gallanix.ppmall.activity.addrlist.AddFridendActivity;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.activity.discuss.SelectedUserActivity;
import com.gallanix.ppmall.activity.discuss.SendDiscussActivity;
import com.gallanix.ppmall.activity.discuss_2.SearchDisActivity;
import com.gallanix.ppmall.activity.message_2.MessageDeailActivity;
import com.gallanix.ppmall.activity.message_2.OnlyMessageDeailActivity;
import com.gallanix.ppmall.activity.message_2.SendMessageActivity2;
import com.gallanix.ppmall.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * J48-J52 and J13: the Message tab, a conversation with one person and its filter, one message
 * with its replies, sending a message to friends, and the tab's quick-action menu.
 */
@RunWith(PPMallTestRunner.class)
public class MessageJobsTest {

	/** J48: one row per correspondent; tap opens the conversation, the avatar the profile. */
	@Test
	public void inboxShowsOneRowPerPerson() throws Exception {
		Two t = new Two();
		// Two messages from t.a, of types "1" and "2", must still give a single inbox row for t.a
		// that shows the newer text and its type label.
		Two.send(t.a, t.b, "1", "本周进度");
		Two.send(t.a, t.b, "2", "图纸在哪？");
		Two.login(t.b, "小白", t.office);
		MessageActivity tab = Robolectric.setupActivity(MessageActivity.class);
		ListView list = (ListView) tab.findViewById(R.id.example_lv_list);
		// shown waits for one row in the adapter and one laid-out child, so the row can be read
		// and tapped.
		View row = shown(list, 1);
		assertEquals("阿明", text(row, R.id.contxt));
		assertEquals("图纸在哪？", text(row, R.id.message));
		assertEquals("提问", text(row, R.id.screeningReport));
		// The new marker is expected while the conversation has not been opened.
		assertEquals(View.VISIBLE, row.findViewById(R.id.newTag).getVisibility());

		// A touch tap is used instead of performItemClick, so the list's own touch handling picks
		// the row.
		tap(list, 0);
		Intent talk = Two.started(tab);
		assertEquals(MessageDeailActivity.class.getName(), talk.getComponent().getClassName());
		// The conversation intent carries the other person's id and display name.
		assertEquals(t.a, talk.getStringExtra("messageUserId"));
		assertEquals("阿明", talk.getStringExtra("messageUserName"));
		row.findViewById(R.id.userPhoto).performClick();
		Intent profile = Two.started(tab);
		assertEquals(FridendActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(t.a, profile.getStringExtra("search_id"));
		// Delete only shows a toast, and the row stays.
		row.findViewById(R.id.delete).performClick();
		Two.toast("内测期间暂不支持删除");
		// failedPulls refreshes while the server answers 503 and again while it drops the
		// connection, each time waiting until the refresh strip's height is back to 0.
		Two.failedPulls((PullToRefreshBase<?>) tab.findViewById(R.id.pull_refresh_scrollview));
	}

	/** J49 and J50: all / to me / from me, the filter, writing back, opening one message. */
	@Test
	public void conversationModesAndFilter() throws Exception {
		// This count of plain API requests is compared with the count at the end of the test.
		int plain = StubServer.plainApiRequests();
		Two t = new Two();
		Two.send(t.a, t.b, "1", "本周进度");
		Two.send(t.a, t.b, "2", "图纸在哪？");
		// Three messages: two from t.a (types 1 and 2) and one answer from t.b (type 3).
		Two.send(t.b, t.a, "3", "在共享盘");
		Two.login(t.b, "小白", t.office);
		MessageDeailActivity talk = Robolectric.buildActivity(MessageDeailActivity.class,
				new Intent().putExtra("messageUserId", t.a).putExtra("messageUserName", "阿明"))
				.setup().get();
		ListView list = (ListView) talk.findViewById(R.id.example_lv_list);
		// The default "all" mode lists all three, newest first, so row 0 is t.b's answer.
		assertEquals("在共享盘", text(shown(list, 3), R.id.contxt));
		// "To me" keeps only t.a's two messages, with the newer one on top.
		talk.findViewById(R.id.messageToMe).performClick();
		assertEquals("图纸在哪？", text(shown(list, 2), R.id.contxt));
		// "From me" keeps t.b's single message, shown with the label for type 3.
		talk.findViewById(R.id.messageMeTo).performClick();
		assertEquals("沟通", text(shown(list, 1), R.id.screeningReport));

		// The filter box opens, and a period, a type and the keyword are chosen; OK applies the
		// filter and hides the box.
		talk.findViewById(R.id.messageScreening).performClick();
		assertEquals(View.VISIBLE, talk.findViewById(R.id.screeningBox).getVisibility());
		talk.findViewById(R.id.screeningWeeks).performClick();
		talk.findViewById(R.id.screeningBox).findViewById(R.id.screeningReport).performClick();
		Two.type(talk, R.id.screeningWorde, "进度");
		talk.findViewById(R.id.screeningOk).performClick();
		filteredTo(list, "本周进度");
		assertEquals(View.GONE, talk.findViewById(R.id.screeningBox).getVisibility());
		// the next filter, with only a keyword, no longer keeps the last period and type
		talk.findViewById(R.id.messageScreening).performClick();
		Two.type(talk, R.id.screeningWorde, "共享");
		talk.findViewById(R.id.screeningOk).performClick();
		filteredTo(list, "在共享盘");

		// The only row left is opened as a single message, and its id must be positive.
		tap(list, 0);
		Intent one = Two.started(talk);
		assertEquals(OnlyMessageDeailActivity.class.getName(), one.getComponent().getClassName());
		assertTrue(one.getIntExtra("messageId", 0) > 0);
		// The title's right button opens the send screen, with the other person passed as a
		// SortModel under "model" in the "bundle" extra.
		talk.findViewById(R.id.fl_title_right).performClick();
		Intent write = Two.started(talk);
		assertEquals(SendMessageActivity2.class.getName(), write.getComponent().getClassName());
		SortModel to = (SortModel) write.getBundleExtra("bundle").getSerializable("model");
		assertEquals(t.a, to.getFriendId());
		Two.failedPulls((PullToRefreshBase<?>) talk.findViewById(R.id.pull_refresh_scrollview));
		assertEquals("API requests in clear", plain, StubServer.plainApiRequests());
	}

	/**
	 * Waits until exactly one row is laid out and its text matches. It counts children rather than
	 * adapter items, so it checks what is on screen.
	 */
	private static void filteredTo(final ListView list, final String only) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1 && only.equals(text(list.getChildAt(0), R.id.contxt));
			}
		});
	}

	/** J51: the message with its sender, an empty reply refused, a reply shown after reload. */
	@Test
	public void readOneMessageAndReply() throws Exception {
		Two t = new Two();
		// Two.send returns the msg_id of the newest message t.a sent to t.b, read back from
		// user_list.
		int id = Two.send(t.a, t.b, "4", "明天停电");
		Two.login(t.b, "小白", t.office);
		final OnlyMessageDeailActivity one = Robolectric.buildActivity(
				OnlyMessageDeailActivity.class, new Intent().putExtra("messageId", id)).setup().get();
		// The message loads after the screen is set up, so its text is searched for in the whole
		// window until it appears.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return "明天停电".equals(text(one.getWindow().getDecorView(), R.id.textCotent));
			}
		});
		assertEquals("阿明", text(one.getWindow().getDecorView(), R.id.userName));
		// outMessage opens the input bar, and sending it empty is refused.
		one.findViewById(R.id.outMessage).performClick();
		assertEquals(View.VISIBLE, one.findViewById(R.id.inPutViewV).getVisibility());
		one.findViewById(R.id.inPutViewSend).performClick();
		Two.toast("回复消息不能为空！");

		one.findViewById(R.id.outMessage).performClick();
		Two.type(one, R.id.inputEdit, "收到");
		one.findViewById(R.id.inPutViewSend).performClick();
		Two.toast("回复成功!");
		final ListView replies = (ListView) one.findViewById(R.id.addrTitleList);
		// A reply row reads as the replier's name, the reply word, the original sender and then
		// the text; Two.row waits for exactly one reply.
		assertEquals("小白 回复 阿明：收到", text(Two.row(replies, 1, 0), R.id.text));
	}

	/** J52 from a person: the recipient is filled in; the message arrives with its type. */
	@Test
	public void sendMessageToFriend() throws Exception {
		Two t = new Two();
		Two.login(t.a, "阿明", "");
		// The bundle from model fills in t.b as the recipient before anything is typed.
		SendMessageActivity2 send = Robolectric.buildActivity(SendMessageActivity2.class,
				new Intent().putExtra("bundle", model(t.b, "小白"))).setup().get();
		assertEquals("小白", text(send.getWindow().getDecorView(), R.id.nameList));
		// screeningNotice picks the notice type, which the server lists back by its label in
		// msg_type.
		send.findViewById(R.id.screeningNotice).performClick();
		Two.type(send, R.id.editText, "下午三点开会");
		send.findViewById(R.id.right_tv).performClick();
		Two.toast("发送成功！");
		assertTrue(send.isFinishing());
		// Reads t.b's received messages (get_mold 1, msg_node 0), and row 0 must be the message
		// just sent.
		JSONObject row = Accounts.post(Two.API + "_v2/leave/list.html", "user_id", t.b, "get_mold",
				"1", "msg_node", "0").getJSONArray("MsgList").getJSONObject(0);
		assertEquals("阿明", row.getString("user_name"));
		assertEquals("通知", row.getString("msg_type"));
		assertEquals("下午三点开会", row.getString("msg_content"));
	}

	/** J52 checks: no recipient, recipients chosen from friends, empty text, oneself. */
	@Test
	public void sendMessageChecks() throws Exception {
		Two t = new Two();
		Two.login(t.a, "阿明", "");
		SendMessageActivity2 send = Robolectric.setupActivity(SendMessageActivity2.class);
		// The checks run in order: no recipient first, then empty text, then sending to oneself.
		send.findViewById(R.id.right_tv).performClick();
		Two.toast("请选择接收人！");
		send.findViewById(R.id.nameList).performClick();
		Intent choose = Two.started(send);
		assertEquals(SelectedUserActivity.class.getName(), choose.getComponent().getClassName());
		SortModel friend = (SortModel) model(t.b, "小白").getSerializable("model");
		Bundle chosen = new Bundle();
		chosen.putSerializable("selectUser", new ArrayList<SortModel>(Arrays.asList(friend)));
		// Result code 2, with a selectUser list in a "bundle" extra, is delivered the way the
		// chooser screen returns its pick.
		shadowOf(send).receiveResult(choose, 2, new Intent().putExtra("bundle", chosen));
		assertEquals("小白", text(send.getWindow().getDecorView(), R.id.nameList));
		send.findViewById(R.id.right_tv).performClick();
		Two.toast("消息内容不能为空！");

		// A new screen whose recipient is the logged-in user, so text is present and only the self
		// check can refuse it.
		send = Robolectric.buildActivity(SendMessageActivity2.class,
				new Intent().putExtra("bundle", model(t.a, "阿明"))).setup().get();
		Two.type(send, R.id.editText, "提醒自己");
		send.findViewById(R.id.right_tv).performClick();
		Two.toast("不能给自己发消息！");
	}

	/** J13: the Message tab's menu and search button open their screens. */
	@Test
	public void quickActionMenu() throws Exception {
		// Built only for its constructor, which starts the server and creates users; this test
		// does not use them.
		new Two();
		MessageActivity tab = Robolectric.setupActivity(MessageActivity.class);
		tab.findViewById(R.id.popuManger).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.popu).getVisibility());
		// items and screens pair by index: each menu item must open the screen at the same
		// position.
		int[] items = { R.id.sao_sao, R.id.addNewFrinder, R.id.sendNewDis, R.id.sendMessage,
				R.id.homeSearchBtn };
		Class<?>[] screens = { CaptureActivity.class, AddFridendActivity.class,
				SendDiscussActivity.class, SendMessageActivity2.class, SearchDisActivity.class };
		for (int i = 0; i < items.length; i++) {
			tab.findViewById(items[i]).performClick();
			// Two.started consumes the intent, so each pass sees only the screen its own click
			// opened.
			assertEquals(screens[i].getName(), Two.started(tab).getComponent().getClassName());
		}
		// A second tap on the menu button hides the menu again.
		tab.findViewById(R.id.popuManger).performClick();
		assertEquals(View.GONE, tab.findViewById(R.id.popu).getVisibility());
	}

	/**
	 * Wraps a SortModel with id and name under "model"; the send screen reads it from the "bundle"
	 * extra.
	 */
	private static Bundle model(String id, String name) {
		SortModel m = new SortModel();
		m.setFriendId(id);
		m.setName(name);
		Bundle b = new Bundle();
		b.putSerializable("model", m);
		return b;
	}

	/** Waits until the swipe list shows n rows and returns the first. */
	private static View shown(final ListView list, final int n) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both counts must match, so the rows have been laid out as well as loaded.
				return list.getAdapter().getCount() == n && list.getChildCount() == n;
			}
		});
		return list.getChildAt(0);
	}

	/** A finger tap in the middle of row i, through the list's touch handling. */
	private static void tap(ListView list, int i) {
		View row = list.getChildAt(i);
		// The point is the row's centre in list coordinates: half its width, and its top plus half
		// its height.
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		// Down at 0 ms and up at 50 ms at the same spot is read as a tap rather than a scroll or
		// long press.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper runs the click the list posts, so the started intent exists
		// before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads a TextView's text by id anywhere under the given root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}

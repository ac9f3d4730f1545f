/*
 * Drives ChatActivity, the discussion feed, and the cover screen under Robolectric against
 * StubServer, checking both what a screen shows and what the server then holds. Each test logs a
 * user in with D2.login, so the screen finds a stored token, and creates its discussions through
 * the API before opening the screen, whose rows load on setup. Screen results are awaited with
 * rows and toast instead of being read at once, and the server side is read back through
 * D2.comments and its list types.
 */
package com.gallanix.ppmall.discuss_2;

import static com.gallanix.ppmall.discuss_2.D2.comments;
import static com.gallanix.ppmall.discuss_2.D2.menu;
import static com.gallanix.ppmall.discuss_2.D2.popup;
import static com.gallanix.ppmall.discuss_2.D2.row;
import static com.gallanix.ppmall.discuss_2.D2.rows;
import static com.gallanix.ppmall.discuss_2.D2.text;
import static com.gallanix.ppmall.discuss_2.D2.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.activity.discuss.SelectedUserActivity;
import com.gallanix.ppmall.activity.discuss.SendDiscussActivity;
import com.gallanix.ppmall.activity.discuss_2.ChatActivity;
import com.gallanix.ppmall.activity.discuss_2.UpBackgroundActivity;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.model.ConstantData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J35-J39, J44 (and the feed's part of J30, J31): the discussion feed and the cover screen. */
@RunWith(PPMallTestRunner.class)
public class FeedJobsTest {

	@Before
	public void server() {
		// Started before every test so the D2 API calls and the screens' own requests have a
		// server to answer them.
		StubServer.start();
	}

	private static ChatActivity chat() {
		return D2.open(ChatActivity.class);
	}

	@Test
	public void feedShowsDiscussionsRepliesNewsAndImportantFilter() throws Exception {
		String a = D2.login("甲");
		String b = D2.user("乙");
		D2.create(a, "我的图", 1, "");
		// 乙's discussion has two pictures and names 甲 in its others list, so it reaches 甲's feed
		// as the newer row 0.
		int c = D2.create(b, "乙的图", 2, a);
		D2.call("add_opinion.html", "user_id", b, "comment_id", c + "", "discuss_text", "看看这里");
		ChatActivity act = chat();
		ListView list = D2.listOf(act);
		rows(list, 2);
		View r = row(list, 0);
		assertEquals("乙的图", text(r, R.id.textCotent));
		assertEquals("乙", text(r, R.id.userName));
		assertEquals("2", text(r, R.id.numPictrue));
		assertEquals("看看这里", D2.reply(r, 0));
		assertEquals("我的图", text(row(list, 1), R.id.textCotent));
		// Headers come before the rows in the adapter, so index getHeaderViewsCount() - 1 is the
		// last header, the one holding the new-message count.
		View header = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
		assertEquals("2条新动态", text(header, R.id.newMessageNum));
		act.findViewById(R.id.btnGetImptDis).performClick();
		// Neither discussion was marked important, so the important filter leaves no rows.
		rows(list, 0);
		ListView cached = D2.listOf(chat());
		// the first page kept from last time
		assertEquals(2, cached.getAdapter().getCount() - cached.getHeaderViewsCount());
	}

	@Test
	public void replyAppearsUnderTheDiscussionUntilTheUserLeftIt() throws Exception {
		String a = D2.login("甲");
		int c = D2.create(D2.user("乙"), "请回复", 1, a);
		ChatActivity act = chat();
		ListView list = D2.listOf(act);
		rows(list, 1);
		row(list, 0).findViewById(R.id.send).performClick();
		assertEquals(View.VISIBLE, D2.bar(act, R.id.inPutViewV).getVisibility());
		D2.bar(act, R.id.inPutViewSend).performClick();
		toast("请输入评论内容");
		D2.send(act, "改一下颜色");
		toast("回复成功");
		assertEquals("改一下颜色", D2.reply(row(list, 0), 0));
		// The reply is also read back from the server: the first discussion of 甲's full list (type
		// 0) carries it as discuss[0].
		assertEquals("改一下颜色", comments(a, 0).getJSONObject(0).getJSONArray("discuss")
				.getJSONObject(0).getString("discuss_text"));
		row(list, 0).findViewById(R.id.send).performClick();
		// Failure mode 0 makes the screen show its net-exception string; the finally resets to -1
		// so a failed wait cannot leave later calls failing.
		StubServer.fail(0);
		try {
			D2.send(act, "断网了");
			toast(act.getString(R.string.netexce));
		} finally {
			StubServer.fail(-1);
		}
		assertTrue(D2.bar(act, R.id.inPutViewSend).isClickable()); // one can send again
		// 甲 leaves the discussion through the API while the row is still shown, so the next reply
		// from that row gets the failure toast.
		D2.call("quit.html", "user_id", a, "comment_id", c + "");
		row(list, 0).findViewById(R.id.send).performClick();
		D2.send(act, "还在吗");
		toast("回复失败");
	}

	@Test
	public void markImportantAndCollect() throws Exception {
		String a = D2.login("甲");
		D2.create(a, "重要的图", 1, "");
		ChatActivity act = chat();
		ListView list = D2.listOf(act);
		rows(list, 1);
		// menu opens the first row's item menu anew on each call; the label reads "标为重要" before
		// marking and "取消重要" after.
		assertEquals("标为重要", text(menu(list, R.id.setImpt), R.id.setImpt));
		popup(R.id.setImpt);
		toast("操作成功");
		assertEquals(1, comments(a, 1).length());
		// Polled because the label changes only once the screen has taken in the server's answer;
		// each poll opens the menu again.
		Wait.until(() -> "取消重要".equals(text(menu(list, R.id.setImpt), R.id.setImpt)));
		popup(R.id.fock);
		// Type 3 is the collected list; once collected, the collect item is hidden from the menu.
		Wait.until(() -> comments(a, 3).length() == 1);
		Wait.until(() -> menu(list, R.id.fock).getVisibility() == View.GONE);
	}

	@Test
	public void deleteMineToTheBinAndQuitAnother() throws Exception {
		String a = D2.login("甲");
		String b = D2.user("乙");
		D2.create(a, "我的图", 1, "");
		D2.create(b, "乙的图", 1, a);
		ChatActivity act = chat();
		ListView list = D2.listOf(act);
		rows(list, 2);
		row(list, 1).findViewById(R.id.function).performClick(); // my row's menu, closed unused
		popup(R.id.cans);
		// Row 0 is 乙's discussion: its menu has no delete, and its edit item quits it.
		assertEquals(View.GONE, menu(list, R.id.delete).getVisibility());
		popup(R.id.edit);
		toast("退出成功");
		rows(list, 1);
		// Only 甲's own discussion is left; its menu hides edit, and delete removes it.
		assertEquals(View.GONE, menu(list, R.id.edit).getVisibility());
		popup(R.id.delete);
		toast("删除成功");
		rows(list, 0);
		// The deleted discussion sits in 甲's bin (type 2), and 乙's discussion keeps a single
		// member after 甲 quit.
		assertEquals("我的图", comments(a, 2).getJSONObject(0).getString("comment_detail"));
		assertEquals(1, comments(b, 0).getJSONObject(0).getJSONArray("userList").length());
	}

	@Test
	public void itemMenuStartsOtherScreensAndAddsMembers() throws Exception {
		String a = D2.login("甲");
		String b = D2.user("乙");
		D2.create(a, "加人", 1, "");
		ChatActivity act = chat();
		ListView list = D2.listOf(act);
		rows(list, 1);
		act.findViewById(R.id.fl_title_right).performClick();
		D2.started(act, SendDiscussActivity.class);
		menu(list, R.id.sendDis).performClick();
		// From a row's menu the same screen gets the discussion's pictures, one here, under
		// "disImages" in the "bundle" extra.
		assertEquals(1, ((List<?>) D2.started(act, SendDiscussActivity.class).getBundleExtra("bundle")
				.getSerializable("disImages")).size());
		menu(list, R.id.addPople).performClick();
		Intent pick = D2.started(act, SelectedUserActivity.class);
		SortModel friend = new SortModel();
		friend.setFriendId(b);
		Bundle back = new Bundle();
		back.putSerializable("selectUser", new ArrayList<SortModel>(Arrays.asList(friend)));
		// The picker's answer is built by hand: result code 2, the friend 乙 as a SortModel list,
		// and the commentId echoed from the request.
		back.putString("commentId", pick.getBundleExtra("bundle").getString("commentId"));
		shadowOf(act).receiveResult(pick, 2, new Intent().putExtra("bundle", back));
		toast("添加成功");
		assertEquals(2, comments(a, 0).getJSONObject(0).getJSONArray("userList").length());
	}

	@Test
	public void changeTheCover() throws Exception {
		String a = D2.login("甲");
		ChatActivity act = chat();
		ListView list = D2.listOf(act);
		list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list)
				.findViewById(R.id.headerFM).performClick();
		popup(R.id.upfm);
		Intent up = D2.started(act, UpBackgroundActivity.class);
		// Set before the cover screen opens so its upload goes to an address the stub serves.
		ConstantData.postImageUrl = D2.uploadUrl(a);
		UpBackgroundActivity cover = D2.open(UpBackgroundActivity.class, up);
		cover.findViewById(R.id.upPhpto).performClick();
		// D2.pick answers the gallery request with a PNG; on success the toast shows and the
		// screen finishes.
		D2.pick(cover);
		toast("封面修改成功！");
		assertTrue(cover.isFinishing());
	}
}

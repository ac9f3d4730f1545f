/*
 * Drives the office message board end to end against the server that Two starts. One user leaves a
 * message, with or without a picture, at a friend's office. The office owner then opens the board
 * to check the row, open the picture viewer or reply, and the writer's "from me" view is checked
 * for that reply. Each screen reads the identity stored by Two.login, so every switch of user
 * needs a fresh login before the next activity is built. Lists filled from the server are awaited
 * with Wait.until instead of being read at once.
 */
package com.gallanix.ppmall.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.message.LeaveMessageActivity;
import com.gallanix.ppmall.activity.message.SendMessageActivity;
import com.gallanix.ppmall.activity.message.ShowMessageImageActivity;
import com.gallanix.ppmall.activity.work.WorkShowActivity;
import com.gallanix.ppmall.tools.model.ConstantData;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J45-J47: leaving a message at a friend's office, the office's message board (to me / from me)
 * with its pictures, and replies on the board.
 */
@RunWith(PPMallTestRunner.class)
public class LeaveBoardTest {

	/** J47 with a picture, then J45 "to me": the owner sees it and opens its picture. */
	@Test
	public void leaveMessageWithPictureAtFriendsOffice() throws Exception {
		// Two's constructor registers both users, befriends them and opens an office for the
		// second, so t.office belongs to t.b.
		Two t = new Two();
		// The writer is logged in with an empty office id, since only the friend has an office.
		Two.login(t.a, "阿明", "");
		// The send screen uploads pictures to ConstantData.postImageUrl, so that address is
		// fetched with url_mold 5 and stored before the screen is built.
		ConstantData.postImageUrl = Accounts.post("https://api.example/api_v2/system/url_get.html",
				"user_id", t.a, "url_mold", "5").getString("url_detail");
		final SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class,
				new Intent().putExtra("officeId", t.office)).setup().get();
		// Sending with no text must be refused by the toast checked next, before any picture or
		// text is added.
		send.findViewById(R.id.right_tv).performClick();
		Two.toast("留言内容不能为空！");

		// The picker intent that addPic starts is answered with RESULT_OK and the file intent from
		// Two.picture, just as a gallery would answer it.
		send.findViewById(R.id.addPic).performClick();
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
				Two.picture());
		// The grid fills only after the result is handled, so the test waits until it holds
		// exactly the one picked picture.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((GridView) send.findViewById(R.id.gridView)).getAdapter().getCount() == 1;
			}
		});
		Two.type(send, R.id.editText, "周五来看样板间");
		send.findViewById(R.id.right_tv).performClick();
		Two.toast("留言成功！");
		// A successful send finishes the screen.
		assertTrue(send.isFinishing());

		// The owner is logged in with the office id, so the board loads that office's messages "to
		// me".
		Two.login(t.b, "小白", t.office);
		LeaveMessageActivity board = Robolectric.setupActivity(LeaveMessageActivity.class);
		ListView list = (ListView) board.findViewById(android.R.id.list);
		// Two.row waits until there is exactly one row below the headers and returns row 0, bound
		// through the adapter.
		View row = Two.row(list, 1, 0);
		assertEquals("阿明给我的留言", text(row, R.id.userName));
		assertEquals("周五来看样板间", text(row, R.id.textCotent));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_oneimage).getVisibility());

		// The started intent is later used to build the viewer, so the viewer gets exactly the
		// extras the board passed.
		row.findViewById(R.id.iv_ngrid_layout).performClick();
		Intent viewer = Two.started(board);
		assertEquals(ShowMessageImageActivity.class.getName(), viewer.getComponent().getClassName());
		ShowMessageImageActivity show = Robolectric.buildActivity(ShowMessageImageActivity.class,
				viewer).setup().get();
		ViewPager pager = (ViewPager) show.findViewById(R.id.viewpager);
		// One picture in the message gives one page, opened at index 0.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
	}

	/**
	 * J46 on the board "to me" (a failed reply ends its dialog; a draft stays with its message),
	 * then J45 "from me" for the writer, who sees the reply.
	 */
	@Test
	public void replyOnBoardReachesTheWriter() throws Exception {
		Two t = new Two();
		// Two messages go straight to the create endpoint as t.a at t.b's office; errorcode -1 is
		// the answer this server gives when a message is created.
		for (String text : new String[] { "周末开门吗？", "请问营业时间？" }) {
			JSONObject left = Accounts.post(Two.API + "_v2/leave/create.html", "user_id", t.a,
					"office_id", t.office, "leave_id", "0", "leave_content", text,
					"leave_image_info", "");
			assertEquals(-1, left.getInt("errorcode"));
		}

		Two.login(t.b, "小白", t.office);
		LeaveMessageActivity board = Robolectric.setupActivity(LeaveMessageActivity.class);
		ListView list = (ListView) board.findViewById(android.R.id.list);
		// Row 0 is bound once here, and its view is reused below for every rebinding.
		final View first = Two.row(list, 2, 0);
		final TextView box = (TextView) first.findViewById(R.id.outMessage);
		// Two.failing runs the reply once while the server answers 503 and once while it drops the
		// connection, each time waiting until the latest dialog has closed.
		Two.failing(() -> {
			box.setText("九点到六点");
			first.findViewById(R.id.outSend).performClick();
		}, () -> !ShadowDialog.getLatestDialog().isShowing());

		// The draft is typed again, and then the same view is rebound to row 1 and back to row 0.
		// The draft must be empty on row 1 and reappear on row 0, so it is kept per message and
		// not in the recycled view.
		box.setText("九点到六点");
		// Adapter positions count the header views, so message rows start at the header count.
		int h = list.getHeaderViewsCount();
		assertEquals("", text(list.getAdapter().getView(h + 1, first, list), R.id.outMessage));
		View row = list.getAdapter().getView(h, first, list);
		assertEquals("九点到六点", text(row, R.id.outMessage));
		row.findViewById(R.id.outSend).performClick();
		Two.toast("回复完成！");
		final ListView board1 = list;
		// The first message's reply list fills after the board reloads, so the test waits until it
		// holds one reply.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				View row = board1.getAdapter().getView(board1.getHeaderViewsCount(), null, board1);
				return ((ListView) row.findViewById(R.id.addrTitleList)).getAdapter().getCount() == 1;
			}
		});

		Two.login(t.a, "阿明", "");
		board = Robolectric.setupActivity(LeaveMessageActivity.class);
		// The left tab switches the board to the messages the user wrote ("from me").
		board.findViewById(R.id.left).performClick();
		list = (ListView) board.findViewById(android.R.id.list);
		row = Two.row(list, 2, 0);
		// In the "from me" view a row is titled with the office's name, not a person's.
		assertEquals("小白的办公室", text(row, R.id.userName));
		ListView replies = (ListView) row.findViewById(R.id.addrTitleList);
		assertEquals("小白：九点到六点",
				((TextView) replies.getAdapter().getView(0, null, replies)).getText().toString());

		// In this view the avatar opens the office page; its bundle carries the office id and mode
		// 0.
		row.findViewById(R.id.userPhoto).performClick();
		Intent office = Two.started(board);
		assertEquals(WorkShowActivity.class.getName(), office.getComponent().getClassName());
		Bundle bundle = office.getBundleExtra("bundle");
		assertEquals(t.office, bundle.getString("officeId"));
		assertEquals(0, bundle.getInt("mode"));
	}

	/**
	 * Reads the text of the TextView with the given id inside the row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

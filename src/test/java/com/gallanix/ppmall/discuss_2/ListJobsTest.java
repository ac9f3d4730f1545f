/*
 * Exercises the recycle bin, notice list, picture details, mark editor, search and collection
 * screens under Robolectric against StubServer. The private helpers wrap the API calls that
 * arrange data (a picture's sequence id, a mark, moving a discussion to the bin), so each test
 * builds its state first, then acts on a screen and checks both its rows and toasts and the
 * server's lists. Failures are injected with StubServer.fail and reset to -1 in a finally so later
 * steps and tests get normal answers.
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

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.discuss.BigPictureActivity;
import com.gallanix.ppmall.activity.discuss_2.ChatActivity;
import com.gallanix.ppmall.activity.discuss_2.ChatMessageActivity;
import com.gallanix.ppmall.activity.discuss_2.CollectionActivity;
import com.gallanix.ppmall.activity.discuss_2.EditPicture2Acctivity;
import com.gallanix.ppmall.activity.discuss_2.PictureDetailsActivity;
import com.gallanix.ppmall.activity.discuss_2.RecycleBackActivity;
import com.gallanix.ppmall.activity.discuss_2.SearchDisActivity;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.model.ConstantData;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J40-J43 and the v2 screens of J33, J34: recycle bin, notices, picture details, collection; J14's failures. */
@RunWith(PPMallTestRunner.class)
public class ListJobsTest {

	@Before
	public void server() {
		StubServer.start();
	}

	/** The sequence id of the first picture of a discussion. */
	private static String seq(String user, int c) throws Exception {
		// show.html lists the discussion's pictures under "sequence"; the id is turned into a
		// String because the API parameters are passed as text.
		return D2.call("show.html", "user_id", user, "comment_id", c + "").getJSONArray("sequence")
				.getJSONObject(0).getInt("sequence_id") + "";
	}

	/** The user marks "这里暗" with a red circle at the centre, with an attachment or none (""). */
	private static void mark(String user, String s, String file) throws Exception {
		D2.call("mark.html", "user_id", user, "sequence_id", s, "mark_content", "这里暗", "mark_shape", "1",
				"mark_color", "1", "mark_percent_x", "50", "mark_percent_y", "50", "mark_image_info", file);
	}

	private static void bin(String user, int c) throws Exception {
		// recover_mold "0" moves the discussion to the bin; the first test uses "1" to bring one
		// back.
		D2.call("recover.html", "user_id", user, "comment_id", c + "", "recover_mold", "0");
	}

	private static void click(AdapterView<?> v, int position) {
		// The position is passed as both position and id with no header offset, and the clicked
		// view is built fresh from the adapter.
		v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
	}

	@Test
	public void recycleBinRestoresAndDeletesForever() throws Exception {
		String a = D2.login("甲");
		int c = D2.create(a, "回收一", 1, "");
		bin(a, c);
		bin(a, D2.create(a, "回收二", 1, ""));
		// Three discussions go to the bin oldest first, so the bin lists "回收三" at row 0.
		bin(a, D2.create(a, "回收三", 1, ""));
		RecycleBackActivity act = D2.open(RecycleBackActivity.class);
		ListView list = D2.listOf(act);
		rows(list, 3);
		assertEquals("回收三", text(row(list, 0), R.id.textCotent));
		row(list, 1).findViewById(R.id.function).performClick(); // a menu closed unused
		popup(R.id.cans);
		// On this screen the fock item restores: restoring row 0 leaves two rows, and delete on
		// the new row 0 ("回收二") removes it for good.
		menu(list, R.id.fock).performClick();
		toast("操作成功");
		rows(list, 2);
		menu(list, R.id.delete).performClick();
		rows(list, 1);
		assertEquals("回收一", text(row(list, 0), R.id.textCotent));
		// The API restores "回收一" while the screen still lists it, so the restore from its menu
		// next gets the failure toast.
		D2.call("recover.html", "user_id", a, "comment_id", c + "", "recover_mold", "1");
		menu(list, R.id.fock).performClick(); // restored meanwhile elsewhere
		toast("操作失败");
		// The feed now holds "回收三" and "回收一", newest first, and the bin is empty since "回收二" was
		// deleted.
		assertEquals("回收三", comments(a, 0).getJSONObject(0).getString("comment_detail"));
		assertEquals(2, comments(a, 0).length());
		assertEquals(0, comments(a, 2).length());
		// The pull runs with the stub answering 503 and must still end.
		D2.pullToEnd(act, 503);
	}

	@Test
	public void emptyBinAndEmptyCollectionShowPlaceholders() throws Exception {
		D2.login("甲");
		Activity bin = D2.open(RecycleBackActivity.class);
		Activity col = D2.open(CollectionActivity.class);
		// Both screens are opened before waiting, and the single condition needs both placeholders
		// shown.
		Wait.until(() -> bin.findViewById(R.id.notCotent).getVisibility() == View.VISIBLE
				&& col.findViewById(R.id.notCotent).getVisibility() == View.VISIBLE);
	}

	@Test
	public void noticesOpenTheirScreensAndMarkAllRead() throws Exception {
		String a = D2.login("甲");
		String b = D2.user("乙");
		// 乙 starts a discussion with 甲, marks its first picture and adds a version, giving 甲 three
		// notices.
		int c = D2.create(b, "乙的图", 1, a);
		String s = seq(b, c);
		mark(b, s, "");
		D2.call("add_version.html", "user_id", b, "sequence_id", s, "version_image_info", D2.upload(b));
		ChatMessageActivity act = D2.open(ChatMessageActivity.class);
		ListView list = (ListView) act.findViewById(R.id.listView);
		rows(list, 3);
		// Newest first: row 0 is the version notice, with the discussion's text at its right.
		assertEquals("上传了第2版", text(row(list, 0), R.id.nameDouMessage));
		assertEquals("乙的图", text(row(list, 0), R.id.rightMess));
		// Row 2 opens the feed for that one discussion, passing comment_id in the "bundle" extra;
		// that screen then lists a single row.
		click(list, 2);
		Intent i = D2.started(act, ChatActivity.class);
		assertEquals(c, i.getBundleExtra("bundle").getInt("comment_id"));
		rows(D2.listOf(D2.open(ChatActivity.class, i)), 1);
		// Row 1 opens the picture details with the picture's sequence id as link_id.
		click(list, 1);
		i = D2.started(act, PictureDetailsActivity.class);
		assertEquals(s, i.getBundleExtra("bundle").getInt("link_id") + "");
		// The title's right button marks all notices read: the list empties and the server's
		// new_list is empty too.
		act.findViewById(R.id.fl_title_right).performClick();
		toast("操作成功");
		rows(list, 0);
		assertEquals(0, D2.call("new_list.html", "user_id", a).getJSONArray("msg_list").length());
	}

	@Test
	public void pictureDetailsShowPeopleMarksAndVersions() throws Exception {
		String a = D2.login("甲");
		String b = D2.user("乙");
		// Two pictures and two participants; 乙 marks the first picture with an attached upload,
		// and 甲 adds a version to it.
		int c = D2.create(a, "两张图", 2, b);
		String s = seq(a, c);
		String file = D2.upload(b);
		mark(b, s, file);
		D2.call("add_version.html", "user_id", a, "sequence_id", s, "version_image_info", D2.upload(a));
		PictureDetailsActivity act = details(c, "2");
		assertEquals(2, ((android.support.v4.view.ViewPager) act.findViewById(R.id.viewpager)).getAdapter()
				.getCount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.fl_title_right).getVisibility());
		// The version selector is visible because the first picture now has a second version.
		assertEquals(View.VISIBLE, act.findViewById(R.id.selectVersionNumBox).getVisibility());
		ListView marks = D2.listOf(act);
		rows(marks, 1);
		assertEquals("这里暗", text(row(marks, 0), R.id.content));
		row(marks, 0).findViewById(R.id.attachment).performClick();
		Intent big = D2.started(act, BigPictureActivity.class);
		assertTrue(big.getStringExtra("url").startsWith("http://files.example/files/"));
		act.findViewById(R.id.openPeopleList).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.userList).getVisibility());
		AdapterView<?> people = (AdapterView<?>) act.findViewById(R.id.listview);
		// Choosing participant 0 leaves no marks and participant 1 brings the one mark back, so
		// the mark list follows the chosen person.
		click(people, 0);
		rows(marks, 0);
		click(people, 1);
		rows(marks, 1);
		act.findViewById(R.id.selectVersionNumBox).performClick();
		// Entry 1 of the version list selects version 2, which has no marks.
		click((AdapterView<?>) act.findViewById(R.id.numListView), 1);
		assertEquals("2", text(act.findViewById(android.R.id.content), R.id.selectVersionNum));
		rows(marks, 0);
	}

	@Test
	public void markAPictureFromItsPage() throws Exception {
		String a = D2.login("甲");
		int c = D2.create(a, "一张图", 1, "");
		PictureDetailsActivity act = details(c, "1");
		((ViewGroup) act.findViewById(R.id.viewpager)).getChildAt(0).performClick();
		Intent i = D2.started(act, EditPicture2Acctivity.class);
		EditPicture2Acctivity edit = D2.open(EditPicture2Acctivity.class, i);
		edit.findViewById(R.id.edit).performClick();
		edit.findViewById(R.id.fl_title_right).performClick();
		toast("评论内容不能为空！");
		((EditText) edit.findViewById(R.id.inputEdit)).setText("再亮一点");
		// With the stub answering 503 the save fails; the test needs only the loading dialog to
		// close.
		StubServer.fail(503);
		try {
			edit.findViewById(R.id.fl_title_right).performClick();
			Wait.dialogClosed();
		} finally {
			StubServer.fail(-1);
		}
		ConstantData.postImageUrl = D2.uploadUrl(a);
		edit.findViewById(R.id.inputAdd).performClick();
		// The picture comes without a file path, as a document provider gives it, and the
		// attachment upload reports failure.
		D2.pick(edit, false);
		toast("上传失败！");
		// A single ACTION_DOWN at (20, 20) goes to the touch area before the save.
		edit.findViewById(R.id.touchBox).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // numbers written with a decimal comma
		try {
			edit.findViewById(R.id.fl_title_right).performClick();
			toast("评论成功！");
		} finally {
			Locale.setDefault(before);
		}
		assertTrue(edit.isFinishing());
		// The saved mark is the first entry of the picture's mark list on the server.
		assertEquals("再亮一点", D2.call("get_mark.html", "user_id", a, "sequence_id", i.getStringExtra("sequence_id"),
				"get_mold", "1", "mark_node", "0").getJSONArray("markList").getJSONObject(0).getString("mark_content"));
	}

	@Test
	public void creatorUploadsANewVersionFromDetailsUntilItEnds() throws Exception {
		String a = D2.login("甲");
		int c = D2.create(a, "一张图", 1, "");
		PictureDetailsActivity act = details(c, "1");
		ConstantData.postImageUrl = D2.uploadUrl(a);
		// 甲, the creator, picks a new version through the title popup's camera item; success makes
		// the version selector appear.
		pickVersion(act);
		toast("新版本上传成功！");
		Wait.until(() -> act.findViewById(R.id.selectVersionNumBox).getVisibility() == View.VISIBLE);
		act.findViewById(R.id.fl_title_right).performClick();
		popup(R.id.item_popupwindows_camera);
		D2.pick(act, false);
		toast("上传失败！");
		// The discussion is ended through the older api path, so a further version upload gets the
		// ended toast.
		Accounts.post("https://ppmall.example/api/comment/interrupt.html", "user_id", a, "comment_id", c + "");
		pickVersion(act);
		toast("评图已结束!");
	}

	@Test
	public void marksLoadWholeAgainAfterAPull() throws Exception {
		String a = D2.login("甲");
		int c = D2.create(a, "一张图", 1, "");
		mark(a, seq(a, c), "");
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<PictureDetailsActivity> screen = Robolectric.buildActivity(PictureDetailsActivity.class,
				new Intent().putExtra("id", c)).setup();
		ListView marks = D2.listOf(screen.get());
		rows(marks, 1);
		D2.pullToEnd(screen.get(), -1);
		mark(a, seq(a, c), "");
		// Pausing and resuming reloads the marks; exactly two rows means they were loaded whole,
		// not added to what the pull had loaded.
		screen.pause().resume();
		rows(marks, 2);
	}

	@Test
	public void failedSearchClosesItsDialog() throws Exception {
		D2.login("甲");
		SearchDisActivity act = D2.open(SearchDisActivity.class);
		EditText key = (EditText) act.findViewById(R.id.searchEdit);
		// Both failure modes, 503 and 0, are tried in turn, each through the keyboard's search
		// action.
		for (int failure : new int[] { 503, 0 }) {
			StubServer.fail(failure);
			try {
				key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
				Wait.dialogClosed();
			} finally {
				StubServer.fail(-1);
			}
		}
	}

	/** Opens the details of a discussion as a feed row does; waits for its participant count. */
	private static PictureDetailsActivity details(int c, String people) throws Exception {
		PictureDetailsActivity act = D2.open(PictureDetailsActivity.class, new Intent().putExtra("id", c));
		// peopleNum is read through the decor view; the wait ends once the participant count
		// matches.
		Wait.until(() -> people.equals(text(act.getWindow().getDecorView(), R.id.peopleNum)));
		return act;
	}

	private static void pickVersion(Activity act) throws Exception {
		// The title's right button opens a popup whose camera item requests a gallery picture,
		// answered by D2.pick with a file path.
		act.findViewById(R.id.fl_title_right).performClick();
		popup(R.id.item_popupwindows_camera);
		D2.pick(act);
	}

	@Test
	public void collectionListsOpensRepliesAndUncollects() throws Exception {
		String a = D2.login("甲");
		int c = D2.create(a, "收藏一", 1, "");
		// Only the first discussion is collected, so the collection starts with one row.
		int c2 = D2.create(a, "没收藏", 1, "");
		D2.call("set_collection.html", "user_id", a, "comment_id", c + "", "comment_collection", "1");
		CollectionActivity act = D2.open(CollectionActivity.class);
		ListView list = D2.listOf(act);
		rows(list, 1);
		assertEquals("收藏一", text(row(list, 0), R.id.textCotent));
		row(list, 0).findViewById(R.id.chatItem).performClick();
		Intent i = D2.started(act, PictureDetailsActivity.class);
		assertEquals(c, i.getIntExtra("id", 0));
		row(list, 0).findViewById(R.id.send).performClick();
		D2.send(act, "收到");
		toast("回复成功");
		assertEquals("收到", D2.reply(row(list, 0), 0));
		// The reply also shows in the server's collected list (type 3).
		assertEquals("收到", comments(a, 3).getJSONObject(0).getJSONArray("discuss").getJSONObject(0)
				.getString("discuss_text"));
		assertEquals("取消收藏", text(menu(list, R.id.fock), R.id.fock));
		popup(R.id.fock);
		rows(list, 0);
		toast("操作成功");
		assertEquals(0, comments(a, 3).length());
		for (int x : new int[] { c, c2 }) {
			D2.call("set_collection.html", "user_id", a, "comment_id", x + "", "comment_collection", "1");
		}
		// With both collected again through the API, a normal pull shows two rows, the newer "没收藏"
		// first.
		D2.pullToEnd(act, -1);
		rows(list, 2);
		row(list, 1).findViewById(R.id.function).performClick(); // uncollected again
		popup(R.id.fock);
		rows(list, 1);
		assertEquals("没收藏", text(row(list, 0), R.id.textCotent));
		// A pull under failure mode 0 still has to end.
		D2.pullToEnd(act, 0);
	}
}

/*
 * Exercises the picture screen reached by tapping the first picture on a discussion card. It
 * covers marks listed per version, adding marks with shape, colour, text and an attached picture,
 * uploading a new version, and ending a discussion. The setup creates a's discussion with two
 * pictures naming b. It records the mark sequence of the first picture for direct mark and version
 * posts. It also fills ConstantData.postImageUrl before any screen uploads. card() logs a user in
 * and taps the grid, and open() builds the screen from that intent and waits for layout. pick()
 * answers a gallery request with a real temporary PNG file served through a cursor.
 */
package com.gallanix.ppmall.discuss;

import static com.gallanix.ppmall.discuss.DiscussListTest.popup;
import static com.gallanix.ppmall.discuss.DiscussListTest.rows;
import static com.gallanix.ppmall.discuss.DiscussListTest.items;
import static com.gallanix.ppmall.discuss.DiscussListTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.discuss.BigPictureActivity;
import com.gallanix.ppmall.activity.discuss.DiscussActivity;
import com.gallanix.ppmall.activity.discuss.EditPictureDiscussAcctivity;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

/**
 * J32-J34 and J29 from the image screen: marks and versions, annotating, a new version, ending.
 */
@RunWith(PPMallTestRunner.class)
public class EditPictureTest {

	/**
	 * comment is the discussion id; seq is the mark_sequence of its first picture, used to post
	 * marks and versions directly.
	 */
	private String a, b, comment, seq;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		a = Discussions.user("Ann");
		b = Discussions.user("Bob");
		Discussions.befriend(a, b);
		comment = Discussions.create(a, "pics", b, 2);
		// Row 0 is the only discussion a has, and picture 0 is the one card() opens.
		seq = Discussions.list(a).getJSONObject(0).getJSONArray("comment_image").getJSONObject(0).getString("mark_sequence");
		// The screens read the upload address from this static field, so it is filled before any
		// of them opens.
		ConstantData.postImageUrl = Accounts.post("https://mall-api.example/api_v2/system/url_get.html", "user_id", a,
				"url_mold", "5").getString("url_detail");
	}

	/** The intent of the image screen, from a tap on the first picture of the user's discussion card. */
	private Intent card(String user) throws Exception {
		DiscussListTest.login(user);
		DiscussActivity d = Robolectric.setupActivity(DiscussActivity.class);
		ListView list = DiscussListTest.list(d, R.id.pull_refresh_list);
		// Both a and b see exactly one row, the discussion made in setUp.
		rows(list, 1);
		AdapterView<?> grid = (AdapterView<?>) items(list).getView(0, null, list).findViewById(R.id.gridView);
		// Position 0 of the card's grid is the first picture; the started intent is the picture
		// screen's.
		grid.performItemClick(null, 0, 0);
		return shadowOf(d).getNextStartedActivity();
	}

	/** The image screen opened from the card, loaded. */
	private EditPictureDiscussAcctivity open(String user) throws Exception {
		// Runs card() first, so the screen belongs to the user who was just logged in there.
		final EditPictureDiscussAcctivity e = Robolectric.buildActivity(EditPictureDiscussAcctivity.class, card(user))
				.setup().get();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// The check is for markImage to have a nonzero width, meaning layout has sized it
				// before the test touches the screen.
				return e.findViewById(R.id.markImage).getWidth() > 0;
			}
		});
		return e;
	}

	private static ListView marks(Activity e) {
		// The mark list uses the same pull-list id as the discussion list, so the same lookup
		// reaches it.
		return DiscussListTest.list(e, R.id.pull_refresh_list);
	}

	/** Answers the gallery request of the screen with a picture file. */
	private static void pick(Activity e, int requestCode) throws Exception {
		// Consumes the next for-result request, so each call must follow exactly one click that
		// asked for the gallery.
		Intent request = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		final File file = File.createTempFile("pic", ".png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(Discussions.PNG);
		out.close();
		// requestCode only goes into the uri path, which keeps each call site's uri distinct.
		Uri uri = Uri.parse("content://gallery.test/pictures/" + requestCode);
		// The cursor reports column 0 for any name, never null, and returns the temp file's path
		// for every string, so any column the screen reads yields that path.
		shadowOf(e.getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getColumnIndex(String column) {
				return 0;
			}

			public boolean isNull(int column) {
				return false;
			}

			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return file.getPath();
			}
		});
		shadowOf(e).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static void touch(Activity e) {
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (40, 40) on touchBox, with no matching up event.
		e.findViewById(R.id.touchBox).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
	}

	@Test
	public void marksVersionsAndPictures() throws Exception {
		// b marks the first picture and a then adds a version to it, so the screen shows two
		// versions.
		Accounts.post("https://shop.example/api_v2/comment/mark.html", "user_id", b, "sequence_id", seq,
				"mark_content", "look here", "mark_shape", "1", "mark_color", "6", "mark_percent_x", "50",
				"mark_percent_y", "50", "mark_image_info", "");
		Accounts.post("https://shop.example/api_v2/comment/add_version.html", "user_id", a, "sequence_id", seq,
				"version_image_info", Discussions.upload());
		EditPictureDiscussAcctivity e = open(b);
		assertEquals(View.VISIBLE, e.findViewById(R.id.versionView).getVisibility());
		AdapterView<?> versions = (AdapterView<?>) e.findViewById(R.id.listview);
		assertEquals(2, versions.getAdapter().getCount());
		// No marks are listed until a version is chosen.
		assertEquals(0, items(marks(e)).getCount());

		// Choosing version 0 loads its one mark, b's "look here".
		versions.performItemClick(null, 0, 0);
		rows(marks(e), 1);
		View row = items(marks(e)).getView(0, null, marks(e));
		assertEquals("【标注】look here", ((TextView) row.findViewById(R.id.content)).getText().toString());
		marks(e).performItemClick(row, 1, 1); // row 0 below the list's pull header
		// Tapping the mark row makes the view tagged "userview" on touchBox visible.
		View shown = e.findViewById(R.id.touchBox).findViewWithTag("userview");
		assertEquals(View.VISIBLE, shown.getVisibility());

		e.findViewById(R.id.back_left).performClick();
		// back_left at this position produces the edge toast instead of moving.
		toast("这边没有了！");
		e.findViewById(R.id.back_right).performClick();
		rows(versions, 1);
		// The big-picture screen that opens here finishes when editBig is clicked.
		e.findViewById(R.id.seeBigPictrue1).performClick();
		Intent big = shadowOf(e).getNextStartedActivity();
		assertEquals(BigPictureActivity.class.getName(), big.getComponent().getClassName());
		BigPictureActivity p = Robolectric.buildActivity(BigPictureActivity.class, big).setup().get();
		p.findViewById(R.id.editBig).performClick();
		assertEquals(true, p.isFinishing());
	}

	@Test
	public void annotateWithShapeColourTextAndPicture() throws Exception {
		final EditPictureDiscussAcctivity e = open(b);
		// A shape click only prompts with a toast; the tags panel appears after the touch.
		e.findViewById(R.id.tagRound).performClick();
		toast("请点击图片进行标注");
		touch(e);
		assertEquals(View.VISIBLE, e.findViewById(R.id.tags).getVisibility());
		e.findViewById(R.id.tagKuang).performClick();
		// Two colour clicks are made; the mark read back below has mark_color "4" and mark_shape
		// "2" after tagKuang.
		e.findViewById(R.id.colorLan).performClick();
		e.findViewById(R.id.colorLv).performClick();
		EditText input = (EditText) e.findViewById(R.id.inputEdit);
		// Sending with empty text is refused with a toast and no mark is posted.
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		toast("评论内容不能为空！");

		e.findViewById(R.id.inputAdd).performClick();
		// The picture is attached before the text; the waiting dialog for its upload closes first.
		pick(e, 274);
		Wait.dialogClosed();
		input.setText("fix this");
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		toast("评论成功！");
		rows(marks(e), 1);
		View row = items(marks(e)).getView(0, null, marks(e));
		// The new row's attachment opens the big-picture screen.
		row.findViewById(R.id.attachment).performClick();
		assertEquals(BigPictureActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		JSONObject mark = Accounts.post("https://shop.example/api/comment/get_mark.html", "user_id", a, "sequence_id", seq,
				"get_mold", "1", "mark_node", "0").getJSONArray("mark").getJSONObject(0);
		assertEquals("2", mark.getString("mark_shape"));
		assertEquals("4", mark.getString("mark_color"));
		assertEquals(1, mark.getJSONArray("mark_image").length());

		// A second mark sent without a new pick: the newest mark read back has no image, so the
		// attachment is not carried over to the next send.
		input.setText("and this");
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		rows(marks(e), 2);
		assertEquals(0, Accounts.post("https://shop.example/api/comment/get_mark.html", "user_id", a, "sequence_id", seq,
				"get_mold", "1", "mark_node", "0").getJSONArray("mark").getJSONObject(0).getJSONArray("mark_image").length());
	}

	@Test
	public void endedDiscussionTakesNoMarks() throws Exception {
		// Ending the discussion before the screen opens hides the title menu; a touch gives the
		// ended toast and the tags panel stays gone.
		Accounts.post("https://ppmall.example/api/comment/interrupt.html", "user_id", a, "comment_id", comment);
		EditPictureDiscussAcctivity e = open(b);
		assertEquals(View.INVISIBLE, e.findViewById(R.id.fl_title_right).getVisibility());
		touch(e);
		toast("评图已结束！");
		assertEquals(View.GONE, e.findViewById(R.id.tags).getVisibility());
	}

	@Test
	public void newVersion() throws Exception {
		// As creator, a uploads through the camera entry; the versions list grows to two and
		// versionView becomes visible.
		EditPictureDiscussAcctivity e = open(a);
		e.findViewById(R.id.fl_title_right).performClick();
		popup(R.id.item_popupwindows_camera).performClick();
		pick(e, 273);
		toast("新版本上传成功！");
		rows((AdapterView<?>) e.findViewById(R.id.listview), 2);
		assertEquals(View.VISIBLE, e.findViewById(R.id.versionView).getVisibility());
	}

	@Test
	public void othersMayNotUploadVersionsOrEnd() throws Exception {
		// b is not the creator, so both the upload and the end entries answer with permission
		// toasts.
		EditPictureDiscussAcctivity e = open(b);
		e.findViewById(R.id.fl_title_right).performClick();
		popup(R.id.item_popupwindows_camera).performClick();
		pick(e, 273);
		toast("没有权限!");
		e.findViewById(R.id.fl_title_right).performClick();
		popup(R.id.item_popupwindows_Photo).performClick();
		toast("没有权限结束评图！");
	}

	@Test
	public void failedLoadLeavesAUsableScreen() throws Exception {
		// The card intent is fetched before failures begin, since card() needs the list to load.
		Intent card = card(b);
		EditPictureDiscussAcctivity e;
		try {
			// The screen is built while requests fail, and it must show the netexce toast and
			// close its dialog.
			StubServer.fail(0);
			e = Robolectric.buildActivity(EditPictureDiscussAcctivity.class, card).setup().get();
			toast(e.getString(R.string.netexce));
			Wait.dialogClosed();
		} finally {
			StubServer.fail(-1);
		}
		// The screen stays usable, but sending a mark gives the no-picture toast, since the
		// picture never loaded, and a refresh still completes.
		touch(e);
		EditText input = (EditText) e.findViewById(R.id.inputEdit);
		input.setText("fix this");
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		toast("没有图片！");
		((PullToRefreshListView) e.findViewById(R.id.pull_refresh_list)).setRefreshing(true);
		Wait.refreshed(e.findViewById(R.id.pull_refresh_list));
	}

	@Test
	public void unreadablePictureAndFailedRequests() throws Exception {
		EditPictureDiscussAcctivity e = open(b);
		e.findViewById(R.id.inputAdd).performClick();
		Intent request = shadowOf(e).getNextStartedActivityForResult().intent;
		// Nothing is registered in the resolver for this uri, so the picked file cannot be read
		// and the upload-failure toast appears.
		shadowOf(e).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://drive.test/1")));
		toast("上传失败！");
		// The same toast text is expected again below, so the earlier one must not satisfy that
		// wait.
		ShadowToast.reset();
		e.findViewById(R.id.inputAdd).performClick();
		try {
			// With 503 failures, a readable pick still fails to upload, and ending closes its
			// dialog.
			StubServer.fail(503);
			pick(e, 274);
			toast("上传失败！");
			Wait.dialogClosed();
			e.findViewById(R.id.fl_title_right).performClick();
			popup(R.id.item_popupwindows_Photo).performClick();
			Wait.dialogClosed();
		} finally {
			// In finally, so the failure setting is reset even if a wait throws.
			StubServer.fail(-1);
		}
	}
}

/*
 * Checks the file cabinet screens under Robolectric against StubServer: the counts on the cabinet
 * and office-file screens, the discussion, message and collected file lists, and the picture
 * viewer each list opens. userWithFiles builds one known data set through the API and stores the
 * token; a test then opens a screen, waits for its rows with waitForRows, taps a picture through
 * tapPicture and passes the started intent to assertViewer. pullUp fakes the drag that asks a list
 * for its next page.
 */
package com.gallanix.ppmall.file;

import static com.gallanix.ppmall.me.MeTabTest.assertOpens;
import static com.gallanix.ppmall.me.MeTabTest.text;
import static com.gallanix.ppmall.me.MeTabTest.toastSays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.file.CollectionFileActivity;
import com.gallanix.ppmall.activity.file.CommentFileActivity;
import com.gallanix.ppmall.activity.file.FileActivity;
import com.gallanix.ppmall.activity.file.LeaveFileActivity;
import com.gallanix.ppmall.activity.file.OfficeFileActivity;
import com.gallanix.ppmall.activity.file.ShowFileImageActivity;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J53 file cabinet counts, J54 discussion files, J55 message files, J56 collected files, and the
 * image viewer in each of its modes.
 */
@RunWith(PPMallTestRunner.class)
public class FileCabinetTest {

	/**
	 * Host for the relation, office and collection calls; the other calls in this file name their
	 * own hosts.
	 */
	private static final String API = "https://api.example";

	@Before
	public void setUp() {
		StubServer.start();
	}

	/** Uploads a picture as the app's upload does and returns its file_info. */
	private static String upload() throws Exception {
		// The bytes are plain text rather than an image; only the returned file_info is used.
		return Accounts.upload("http://files.example/upload/file.html", "picture".getBytes("UTF-8"))
				.getString("file_info");
	}

	/** A discussion of the user with these uploaded pictures; returns its id. */
	private static String discussion(String user, String text, String images) throws Exception {
		// The same call as D2.create, but the id comes back as a String.
		return Accounts.post("https://mall.example/api_v2/comment/create.html", "user_id", user, "comment_detail",
				text, "user_list", "", "image_info", images, "image_id_list", "").getString("comment_id");
	}

	/**
	 * A user with two discussions ("图一" with 2 pictures, then "图二" with 1), the first collected,
	 * and a message with 1 picture left at a friend's office. Logged in as the app does.
	 */
	private static void userWithFiles() throws Exception {
		String me = Accounts.register(Accounts.newPhone(), "文件");
		String friend = Accounts.register(Accounts.newPhone(), "朋友");
		// me asks for a friendship and the friend answers with handle_mold "1"; the friend then
		// opens an office, whose id the message below is left at.
		Accounts.post(API + "/api/relation/friend_apply.html", "user_id", me, "relation_id", friend);
		Accounts.post(API + "/api/relation/invite_handle.html", "user_id", friend, "relation_id", me, "handle_mold", "1");
		String office = Accounts.post(API + "/api/office/setting/office_open.html", "user_id", friend)
				.getString("office_id");
		// Two uploads joined with "|" give 图一 its two pictures.
		String first = discussion(me, "图一", upload() + "|" + upload());
		discussion(me, "图二", upload());
		Accounts.post(API + "/api_v2/comment/set_collection.html", "user_id", me, "comment_id", first,
				"comment_collection", "1");
		Accounts.post("https://shop.example/api_v2/leave/create.html", "user_id", me, "office_id", office,
				"leave_id", "0", "leave_content", "留言", "leave_image_info", upload());
		// Only the token is stored, unlike D2.login, which saves the name as well.
		StorageUtil.saveToken(RuntimeEnvironment.getApplication(), me);
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int headers(AbsListView list) {
		// Only a ListView has header views; any other AbsListView counts as having none.
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	private static AbsListView waitForRows(Activity screen, final int rows) throws Exception {
		final AbsListView list = ((PullToRefreshBase<AbsListView>) screen.findViewById(R.id.collectionGridView))
				.getRefreshableView();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// Rows are counted without headers, so a list with one header and 10 rows has an
				// adapter count of 11.
				return list.getAdapter().getCount() - headers(list) == rows;
			}
		});
		return list;
	}

	/** Checks the row's text and pictures, taps one and returns what the screen started. */
	private static Intent tapPicture(Activity files, int rows, int row, String title, int pictures, int picture)
			throws Exception {
		AbsListView list = waitForRows(files, rows);
		// Headers are skipped by adding their count to the row index.
		View shown = list.getAdapter().getView(row + headers(list), null, null);
		assertEquals(title, rowText(shown, R.id.title));
		ViewGroup strip = (ViewGroup) shown.findViewById(R.id.imageBox);
		assertEquals(pictures, strip.getChildCount());
		strip.getChildAt(picture).performClick();
		return shadowOf(files).getNextStartedActivity();
	}

	/** Opens the viewer as the app asked and checks its pages and the page shown. */
	private static void assertViewer(Intent intent, String mode, int pages, int position) {
		assertOpens(ShowFileImageActivity.class, intent);
		assertEquals(mode, intent.getStringExtra("mode"));
		ShowFileImageActivity viewer = Robolectric.buildActivity(ShowFileImageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.showVp);
		assertEquals(pages, pager.getAdapter().getCount());
		// The viewer has to open on the tapped picture, not the first page.
		assertEquals(position, pager.getCurrentItem());
	}

	@Test
	public void cabinetShowsCounts() throws Exception {
		// The clear-text request count is taken before any setup and must not grow by the end of
		// the test.
		int plain = StubServer.plainApiRequests();
		userWithFiles();
		final FileActivity cabinet = Robolectric.setupActivity(FileActivity.class);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(cabinet, R.id.officeNumber).length() > 0;
			}
		});
		// All four pictures count: 2 + 1 in the discussions and 1 in the message; the collection
		// counts the 2 of 图一.
		assertEquals("4个文件", text(cabinet, R.id.officeNumber));
		assertEquals("2个文件", text(cabinet, R.id.collectionNumber));
		cabinet.findViewById(R.id.collectionFile).performClick();
		assertOpens(CollectionFileActivity.class, shadowOf(cabinet).getNextStartedActivity());

		cabinet.findViewById(R.id.officeFile).performClick();
		Intent office = shadowOf(cabinet).getNextStartedActivity();
		OfficeFileActivity officeFiles = Robolectric.buildActivity(OfficeFileActivity.class, office).setup().get();
		// On the office-file screen the same two ids show 3 discussion pictures and 1 message
		// picture, and their buttons open the discussion and message file lists.
		assertEquals("3个文件", text(officeFiles, R.id.officeNumber));
		assertEquals("1个文件", text(officeFiles, R.id.collectionNumber));
		officeFiles.findViewById(R.id.officeFile).performClick();
		assertOpens(CommentFileActivity.class, shadowOf(officeFiles).getNextStartedActivity());
		officeFiles.findViewById(R.id.collectionFile).performClick();
		assertOpens(LeaveFileActivity.class, shadowOf(officeFiles).getNextStartedActivity());
		assertEquals("API requests in clear", plain, StubServer.plainApiRequests());
	}

	@Test
	public void discussionFilesOpenTheViewer() throws Exception {
		userWithFiles();
		CommentFileActivity files = Robolectric.setupActivity(CommentFileActivity.class);
		// Row 1 is 图一, the older discussion; tapping its second picture opens a two-page viewer at
		// page 1 in "comment" mode.
		assertViewer(tapPicture(files, 2, 1, "图一", 2, 1), "comment", 2, 1);
	}

	@Test
	public void discussionFilesPageOnPullUp() throws Exception {
		String me = Accounts.register(Accounts.newPhone(), "翻页");
		String picture = upload();
		// Eleven discussions, one more than the first page of 10, all sharing one upload.
		for (int i = 0; i < 11; i++) {
			discussion(me, "第" + i, picture);
		}
		StorageUtil.saveToken(RuntimeEnvironment.getApplication(), me);
		CommentFileActivity files = Robolectric.setupActivity(CommentFileActivity.class);
		waitForRows(files, 10);
		PullToRefreshBase<AbsListView> list = (PullToRefreshBase<AbsListView>) files
				.findViewById(R.id.collectionGridView);
		pullUp(list);
		Adapter rows = waitForRows(files, 11).getAdapter();
		// The eleventh row, "第0", is the oldest; its adapter index is 10 plus the one header.
		assertEquals("第0", rowText(rows.getView(10 + 1, null, null), R.id.title));
		pullUp(list);
		toastSays("没有文件");
		// The second pull finds no more, and the 11 rows plus the header stay.
		assertEquals(11 + 1, rows.getCount());
	}

	/** Scrolls the list to its end, then drags a finger from the bottom upwards. */
	private static void pullUp(PullToRefreshBase<AbsListView> view) {
		AbsListView list = view.getRefreshableView();
		// The list is scrolled to its last item and the main looper idled so the scroll is applied
		// before the drag starts.
		list.setSelection(list.getCount() - 1);
		shadowOf(list.getContext().getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// Down at y 700, moves to 400 and 100, up at 100, 10 ms apart at mid-width: a 600-pixel
		// upward drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 700, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 100, 0));
	}

	@Test
	public void messageFilesOpenTheViewer() throws Exception {
		userWithFiles();
		LeaveFileActivity files = Robolectric.setupActivity(LeaveFileActivity.class);
		// The one message with one picture opens a one-page viewer at page 0 in "leave" mode.
		assertViewer(tapPicture(files, 1, 0, "留言", 1, 0), "leave", 1, 0);
	}

	@Test
	public void messageFilesPullUp() throws Exception {
		userWithFiles();
		LeaveFileActivity files = Robolectric.setupActivity(LeaveFileActivity.class);
		PullToRefreshBase<AbsListView> list = (PullToRefreshBase<AbsListView>) files
				.findViewById(R.id.collectionGridView);
		waitForRows(files, 1);
		pullUp(list);
		toastSays("没有文件");
		try {
			// Under failure mode 0 the pull shows the net-exception toast and must close its
			// loading dialog.
			StubServer.fail(0);
			pullUp(list);
			toastSays(files.getString(R.string.netexce));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StubServer.fail(-1);
		}
		pullUp(list);
		toastSays("没有文件");
		// The failed pull added nothing: still one row plus the header.
		assertEquals(1 + 1, list.getRefreshableView().getCount());
	}

	@Test
	public void collectedFilesOpenTheViewer() throws Exception {
		userWithFiles();
		CollectionFileActivity files = Robolectric.setupActivity(CollectionFileActivity.class);
		// Two rows, as many as the collected discussion's pictures; item 1 opens a two-page viewer
		// at page 1 in "collect" mode.
		waitForRows(files, 2).performItemClick(null, 1, 1);
		assertViewer(shadowOf(files).getNextStartedActivity(), "collect", 2, 1);
	}
}

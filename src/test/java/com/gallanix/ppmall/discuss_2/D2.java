package com.gallanix.ppmall.discuss_2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Accounts, pictures and discussions made through the stand-in; screen helpers. */
class D2 {

	/**
	 * The bytes every upload and gallery pick in these tests send; upload and galleryPicture both
	 * use this one array.
	 */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJ"
			+ "AAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** A new account, logged in as LoginActivity stores it; its id. */
	static String login(String name) throws Exception {
		// Register first: the id it returns is what saveToken stores as the login token.
		String id = user(name);
		StorageUtil.saveToken(RuntimeEnvironment.getApplication(), id);
		StorageUtil.saveName(RuntimeEnvironment.getApplication(), name);
		return id;
	}

	/**
	 * A registered account on a fresh phone number, not logged in; its id.
	 */
	static String user(String name) throws Exception {
		return Accounts.register(Accounts.newPhone(), name);
	}

	/** The upload address of url_get (mold 5), as CenterActivity keeps it. */
	static String uploadUrl(String userId) throws Exception {
		return Accounts.post("https://api.example/api_v2/system/url_get.html", "user_id", userId,
				"url_mold", "5").getString("url_detail");
	}

	/** Uploads a picture there; its file_info. */
	static String upload(String userId) throws Exception {
		return Accounts.upload(uploadUrl(userId), PNG).getString("file_info");
	}

	/** A discussion with the others ("5|8") and that many pictures; its id. */
	static int create(String creator, String detail, int pictures, String others) throws Exception {
		// Files are joined with "|" and have no leading separator: 2 pictures give "f1|f2", and 0
		// give an empty image_info.
		String files = "";
		for (int i = 0; i < pictures; i++) {
			files += (i == 0 ? "" : "|") + upload(creator);
		}
		return Accounts.post("https://mall.example/api_v2/comment/create.html", "user_id", creator,
				"comment_detail", detail, "user_list", others, "image_info", files, "image_id_list", "")
				.getInt("comment_id");
	}

	static <T extends Activity> T open(Class<T> c) {
		return open(c, null);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() drives the activity to its resumed, visible state before it is returned.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static JSONObject call(String path, String... kv) throws Exception {
		return Accounts.post("https://mall-api.example/api_v2/comment/" + path, kv);
	}

	/** The first page of a list (0 all, 1 important, 2 bin, 3 collected). */
	static JSONArray comments(String userId, int type) throws Exception {
		return call("get.html", "user_id", userId, "get_mold", "1", "comment_node", "0",
				"comment_type", type + "").getJSONArray("comment");
	}

	static void toast(String text) throws Exception {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Header views are not counted, so n is the number of data rows; a null adapter counts as not
	 * loaded yet.
	 */
	static void rows(ListView list, int n) throws Exception {
		Wait.until(() -> {
			ListAdapter a = list.getAdapter();
			return a != null && a.getCount() - list.getHeaderViewsCount() == n;
		});
	}

	static View row(ListView list, int position) {
		// position is a data index: the header count is added so that 0 is the first discussion,
		// not a header.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static ListView listOf(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Pulls the screen's list down while the stand-in answers so (-1 as usual); waits till the pull ends. */
	static void pullToEnd(Activity a, int failure) throws Exception {
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		// The failure is reset to -1 in finally, so a wait that throws does not leave later
		// requests failing.
		StubServer.fail(failure);
		try {
			pull.setRefreshing(true);
			Wait.refreshed(pull);
		} finally {
			StubServer.fail(-1);
		}
	}

	static String reply(View row, int i) {
		// Replies sit in the row's own nested list, which has no headers, so i is used as given.
		ListView replies = (ListView) row.findViewById(R.id.listview);
		return text(replies.getAdapter().getView(i, null, replies), R.id.content);
	}

	static View popupView(int id) {
		// This is always the latest popup of the application, so the menu opened last is the one
		// read.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id);
	}

	static void popup(int id) {
		popupView(id).performClick();
	}

	/** Opens the item menu of the first row; the view with that id in it. */
	static View menu(ListView list, int id) {
		// Opening the menu first makes it the latest popup, which popupView then reads.
		row(list, 0).findViewById(R.id.function).performClick();
		return popupView(id);
	}

	/** A view of the reply bar, the last child of R.id.box (rows hold the same ids). */
	static View bar(Activity a, int id) {
		ViewGroup box = (ViewGroup) a.findViewById(R.id.box);
		// The bar is taken as the last child: a lookup on the activity could hit the same ids
		// inside a row first.
		View bar = box.getChildAt(box.getChildCount() - 1);
		// The bar itself may be the view asked for.
		return bar.getId() == id ? bar : bar.findViewById(id);
	}

	static void send(Activity a, String text) {
		((EditText) bar(a, R.id.inputEdit)).setText(text);
		bar(a, R.id.inPutViewSend).performClick();
	}

	static Intent started(Activity a, Class<?> c) {
		// Each call consumes one started intent; with none left, getComponent throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Answers the screen's gallery request with a picture. */
	static void pick(Activity a) throws Exception {
		pick(a, true);
	}

	/** The same; without a file path, as a document provider gives it. */
	static void pick(Activity a, boolean withPath) throws Exception {
		// The screen must already have started its ACTION_GET_CONTENT request; this consumes it.
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		Uri picture = galleryPicture();
		// Runs after galleryPicture has set the path; clearing it makes the provider give a null
		// _data.
		Gallery.path = withPath ? Gallery.path : null;
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** A PNG file whose path content://media/pick gives as _data. */
	static Uri galleryPicture() throws Exception {
		File f = File.createTempFile("pick", ".png");
		Files.write(f.toPath(), PNG);
		Gallery.path = f.getAbsolutePath();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		return Uri.parse("content://media/pick");
	}

	/**
	 * Every query answers one row with a single _data column holding path, whatever the uri,
	 * projection or selection.
	 */
	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}

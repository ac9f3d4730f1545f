/*
 * Covers starting a discussion from the send screen in two ways. One uses a gallery pick, text and
 * a chosen participant; the other uses the card menu entry that reuses an existing discussion's
 * pictures. Setup makes two befriended accounts, logs in a, and fills ConstantData.postImageUrl
 * for uploads. send() clicks the first child of the title's right area. finished() waits for the
 * screen to finish, then checks the success toast and RESULT_OK. Results are read back from the
 * server's list for the relevant user.
 */
package com.gallanix.ppmall.discuss;

import static com.gallanix.ppmall.discuss.DiscussListTest.popup;
import static com.gallanix.ppmall.discuss.DiscussListTest.items;
import static com.gallanix.ppmall.discuss.DiscussListTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.discuss.DiscussActivity;
import com.gallanix.ppmall.activity.discuss.SelectedUserActivity;
import com.gallanix.ppmall.activity.discuss.SendDiscussActivity;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.model.ConstantData;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J31: a new discussion with a picked picture, text and participants; one reusing a discussion's pictures.
 */
@RunWith(PPMallTestRunner.class)
public class SendDiscussTest {

	/**
	 * Ids of the two accounts; a is logged in, b is a's friend and the only pickable participant.
	 */
	private String a, b;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		a = Discussions.user("Ann");
		b = Discussions.user("Bob");
		Discussions.befriend(a, b);
		DiscussListTest.login(a);
		ConstantData.postImageUrl = Accounts.post("https://mall-api.example/api_v2/system/url_get.html", "user_id", a,
				"url_mold", "5").getString("url_detail");
	}

	/**
	 * The clickable send control is the first child of fl_title_right, not the container itself.
	 */
	private static void send(final Activity s) throws Exception {
		((ViewGroup) s.findViewById(R.id.fl_title_right)).getChildAt(0).performClick();
	}

	/**
	 * The finish check comes first; only then are the toast and the result code read.
	 */
	private static void finished(final Activity s) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return s.isFinishing();
			}
		});
		toast("发起评图成功！");
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
	}

	@Test
	public void pictureTextAndParticipants() throws Exception {
		SendDiscussActivity s = Robolectric.setupActivity(SendDiscussActivity.class);
		// Sending before any picture is picked is refused with the add-picture toast, and the
		// screen stays open.
		send(s);
		toast("请添加图片！");

		((EditText) s.findViewById(R.id.editText)).setText("new one");
		s.findViewById(R.id.addPic).performClick();
		Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picture = Uri.parse("content://gallery.test/pictures/7");
		// The resolver serves the PNG bytes for this uri, so the returned pick becomes one grid
		// item.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture,
				new ByteArrayInputStream(Discussions.PNG));
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(1, ((GridView) s.findViewById(R.id.gridView)).getAdapter().getCount());

		s.findViewById(R.id.addDiscussPople).performClick();
		Intent people = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(SelectedUserActivity.class.getName(), people.getComponent().getClassName());
		SelectedUserActivity picker = Robolectric.buildActivity(SelectedUserActivity.class, people).setup().get();
		ListView friends = (ListView) picker.findViewById(R.id.country_lvcountry);
		// The picker lists one friend, b; clicking that row and right_tv produces the result that
		// is fed back.
		DiscussListTest.rows(friends, 1);
		items(friends).getView(0, null, friends).performClick();
		picker.findViewById(R.id.right_tv).performClick();
		shadowOf(s).receiveResult(people, 2, shadowOf(picker).getResultIntent());
		// The fed-back result puts the chosen name into nameList.
		assertEquals("Bob", ((TextView) s.findViewById(R.id.nameList)).getText().toString());

		send(s);
		finished(s);
		// b's newest row is the new discussion; its two users are a as creator and b as the chosen
		// participant.
		JSONObject made = Discussions.list(b).getJSONObject(0);
		assertEquals("new one", made.getString("comment_detail"));
		assertEquals(1, made.getJSONArray("comment_image").length());
		assertEquals(2, made.getJSONArray("comment_user").length());
	}

	@Test
	public void reuseTheImagesOfADiscussion() throws Exception {
		// b's discussion naming a, with two pictures, is the only row on a's list.
		Discussions.create(b, "old", a, 2);
		DiscussActivity d = Robolectric.setupActivity(DiscussActivity.class);
		ListView list = DiscussListTest.list(d, R.id.pull_refresh_list);
		DiscussListTest.rows(list, 1);
		items(list).getView(0, null, list).findViewById(R.id.function).performClick();
		// This menu entry starts the send screen preloaded with that discussion's pictures, which
		// the grid shows as two items.
		popup(R.id.this_picture_to_new_diss).performClick();

		SendDiscussActivity s = Robolectric.buildActivity(SendDiscussActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		assertEquals(2, ((GridView) s.findViewById(R.id.gridView)).getAdapter().getCount());
		send(s);
		finished(s);
		// The copy is a new discussion created by a, carrying the same two pictures.
		JSONObject made = Discussions.list(a).getJSONObject(0);
		assertEquals(a, made.getString("create_user_id"));
		assertEquals(2, made.getJSONArray("comment_image").length());
	}
}

/*
 * Tests the profile, search, invitation and QR card screens, reusing AddrListJobsTest's static
 * helpers for accounts, friendships, toasts and list rows. Each test registers fresh accounts on
 * StubServer and saves one as the logged-in user before opening a screen. Helpers such as
 * profile() and waitText() run the main looper until the screen's asynchronous load shows the
 * expected text. Several tests compare StubServer's count of plain API requests before and after,
 * and require that count not to grow.
 */
package com.gallanix.ppmall.addrlist;

import static com.gallanix.ppmall.addrlist.AddrListJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.addrlist.AddNoteActivity;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.activity.discuss_2.SearchDisActivity;
import com.gallanix.ppmall.activity.discuss_2.io.search.MsgListEntity;
import com.gallanix.ppmall.activity.me.InvitListActivity;
import com.gallanix.ppmall.activity.me.InvitationActivity;
import com.gallanix.ppmall.activity.me.MeQrActivity;
import com.gallanix.ppmall.activity.message_2.OnlyMessageDeailActivity;
import com.gallanix.ppmall.activity.message_2.SendMessageActivity2;
import com.gallanix.ppmall.io.UserInfro;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J18 profile (+ J16 star), J19 request, J20 remark, J21 call or message, J14 search, J25 invite,
 * J26 who joined, J69 my QR card.
 */
@RunWith(PPMallTestRunner.class)
public class FriendSearchInviteJobsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		StubServer.start();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Polls until the view's text contains part, since the text is filled in after a background
	 * reply.
	 */
	private static void waitText(final Activity a, final int id, final String part) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).contains(part);
			}
		});
	}

	/**
	 * The profile is chosen by the search_id extra; waiting for the name ensures the load has
	 * finished before any button is used.
	 */
	private static FridendActivity profile(String id, String name) throws Exception {
		FridendActivity a = Robolectric.buildActivity(FridendActivity.class, new Intent().putExtra("search_id", id))
				.setup().get();
		waitText(a, R.id.userName, name);
		return a;
	}

	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void friendProfileCallMessageStarAndRemark() throws Exception {
		int plain = StubServer.plainApiRequests();
		String[] me = user("我"), friend = user("孙七");
		befriend(me, friend);
		login(me);
		FridendActivity a = profile(friend[0], "孙七");
		String p = friend[1];
		// A friend's phone shows in full, split 3-4-4: for example 13800138000 reads
		// 138-0013-8000.
		assertEquals(p.substring(0, 3) + "-" + p.substring(3, 7) + "-" + p.substring(7), text(a, R.id.phoneNum));
		assertEquals("未填写", text(a, R.id.workRoom));
		assertEquals(View.GONE, shown(a, R.id.AddFrind));
		// toWorkHome opens the dialler on the friend's number, while phoneCall opens the message
		// screen with the friend as the recipient model.
		a.findViewById(R.id.toWorkHome).performClick();
		Intent dial = started(a);
		assertEquals(Intent.ACTION_DIAL + " tel:" + p, dial.getAction() + " " + dial.getDataString());
		a.findViewById(R.id.phoneCall).performClick();
		Intent send = started(a);
		assertEquals(SendMessageActivity2.class.getName(), send.getComponent().getClassName());
		SortModel to = (SortModel) send.getBundleExtra("bundle").getSerializable("model");
		assertEquals(friend[0] + "孙七", to.getFriendId() + to.getName());

		a.findViewById(R.id.fork).performClick();
		toast("添加常用联系人成功");
		// The star sets friend_common to 1 on the friend's entry in my list.
		assertEquals("1", relation("friend_list.html", "user_id", me[0]).getJSONArray("friend_list")
				.getJSONObject(0).getString("friend_common"));
		a.findViewById(R.id.note).performClick();
		AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class, started(a)).setup().get();
		((EditText) note.findViewById(R.id.editText)).setText("老孙");
		((ViewGroup) note.findViewById(R.id.fl_title_right)).getChildAt(0).performClick();
		toast("修改成功");
		assertTrue(note.isFinishing());
		assertEquals("老孙", relation("friend_list.html", "user_id", me[0]).getJSONArray("friend_list")
				.getJSONObject(0).getString("friend_name"));
		assertEquals("API requests in clear", plain, StubServer.plainApiRequests());
	}

	@Test
	public void selfAndUnknownProfiles() throws Exception {
		String[] me = user("我");
		login(me);
		FridendActivity a = profile(me[0], "我");
		assertEquals(View.GONE, shown(a, R.id.AddFrind));
		assertEquals(View.GONE, shown(a, R.id.toWorkHome));

		// For an id that does not exist, the load and both buttons each answer with their own
		// toast.
		a = Robolectric.buildActivity(FridendActivity.class, new Intent().putExtra("search_id", "999999")).setup().get();
		toast("查找用户不存在！");
		a.findViewById(R.id.phoneCall).performClick();
		toast("没有用户！");
		a.findViewById(R.id.toWorkHome).performClick();
		toast("该用户没有手机号码！");
	}

	@Test
	public void strangerProfileFriendRequest() throws Exception {
		String[] me = user("我"), other = user("吴九"), third = user("郑十");
		login(me);
		FridendActivity a = profile(other[0], "吴九");
		// A stranger's phone hides the last four digits, for example 138-0013-****, and the
		// message button is hidden.
		assertEquals(other[1].substring(0, 3) + "-" + other[1].substring(3, 7) + "-****", text(a, R.id.phoneNum));
		assertEquals(View.GONE, shown(a, R.id.phoneCall));
		a.findViewById(R.id.AddFrind).performClick();
		toast("已发送请求，请等待对方处理。");
		assertTrue(a.isFinishing());
		assertEquals(me[0], relation("friend_history.html", "user_id", other[0]).getJSONArray("handle")
				.getJSONObject(0).getString("invite_user_id"));
		// The profile is opened before the two become friends, so the add button is still there
		// and the reply reports them as already friends.
		a = profile(third[0], "郑十");
		befriend(third, me);
		a.findViewById(R.id.AddFrind).performClick();
		toast("对方已经是你的好友！");
	}

	private static void search(Activity a, String key) {
		EditText edit = (EditText) a.findViewById(R.id.searchEdit);
		edit.setText(key);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** taps row i (or its view v) */
	private static Intent tap(Activity a, int i, int v) {
		View r = row(a, R.id.searchListView, i);
		(v == 0 ? r : r.findViewById(v)).performClick();
		return started(a);
	}

	@Test
	public void searchFriendsAndMessages() throws Exception {
		int plain = StubServer.plainApiRequests();
		String[] me = user("我"), friend = user("查找友");
		befriend(me, friend);
		// The friend sends me a message whose content contains the search word, so the search
		// finds both a contact and a message.
		Accounts.post("https://api.shop.example/api_v2/leave/send.html", "user_id", friend[0], "msg_user_list", me[0],
				"msg_type", "3", "msg_content", "请查找附件", "image_info", "");
		login(me);
		SearchDisActivity a = Robolectric.setupActivity(SearchDisActivity.class);
		search(a, "查找");
		waitCount(a, R.id.searchListView, 4);
		ListAdapter rows = rows(a, R.id.searchListView);
		// Rows 0 and 2 are section headings, with the contact at 1 and the message at 3.
		assertEquals("联系人消息", "" + rows.getItem(0) + rows.getItem(2));
		assertEquals(friend[0], tap(a, 1, 0).getStringExtra("search_id"));
		Intent message = tap(a, 3, 0);
		assertEquals(OnlyMessageDeailActivity.class.getName(), message.getComponent().getClassName());
		// The message row opens its detail screen with messageId set to the entity's msg_id.
		assertEquals(((MsgListEntity) rows.getItem(3)).getMsg_id(), message.getIntExtra("messageId", 0));
		assertEquals(friend[0], tap(a, 3, R.id.oficePhoto).getStringExtra("search_id"));

		search(a, "没有这个词");
		toast("未找到相关内容！");
		assertEquals(View.VISIBLE, shown(a, R.id.searchNull));
		a.findViewById(R.id.cancel).performClick();
		assertTrue(a.isFinishing());
		assertEquals("API requests in clear", plain, StubServer.plainApiRequests());
	}

	@Test
	public void inviteCopySmsAndWhoJoined() throws Exception {
		String phone = Accounts.newPhone();
		login(new String[] { Accounts.register(phone, "邀请人") });
		String code = Accounts.post("https://shop.example/api_v2/account/login.html", "user_mobile", phone,
				"user_password", "123456").getString("user_invite_code");
		// The invite code comes from the login reply and is saved in storage, where
		// InvitationActivity reads it on start.
		StorageUtil.saveUserInvite(ctx, code);
		InvitationActivity a = Robolectric.setupActivity(InvitationActivity.class);
		assertEquals(code, text(a, R.id.invitaCode));
		waitText(a, R.id.txt, code);
		// The invite text is read only once it contains the code, and it is then the exact text
		// expected on the clipboard and in the SMS body.
		String invite = text(a, R.id.txt).trim();
		a.findViewById(R.id.button1).performClick();
		toast("文本以复制到剪贴板！");
		ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(invite, clip.getPrimaryClip().getItemAt(0).getText().toString());
		a.findViewById(R.id.button2).performClick();
		assertEquals(invite, started(a).getStringExtra("sms_body"));
		// Each new account passes the three sign-up calls in order, with the SMS code taken from
		// StubServer and the invite code passed on create.
		for (String name : new String[] { "新来甲", "新来乙" }) {
			phone = Accounts.newPhone();
			Accounts.post("https://shop.example/api/account/create_check.html", "user_mobile", phone);
			Accounts.post("https://shop.example/api/account/identifying_check.html", "user_mobile", phone,
					"identifying_code", StubServer.smsCode(phone));
			Accounts.post("https://shop-api.example/api/account/create.html", "user_mobile", phone,
					"invite_code", code, "user_password", "123456", "user_name", name);
		}
		a.findViewById(R.id.invitList).performClick();
		InvitListActivity list = Robolectric.buildActivity(InvitListActivity.class, started(a)).setup().get();
		waitCount(list, R.id.invitList, 2);
		// The first row is 新来甲, the first of the two accounts created.
		assertEquals("新来甲", ((UserInfro) rows(list, R.id.invitList).getItem(0)).getUserName());
	}

	@Test
	public void myQrCardHoldsMyId() throws Exception {
		// The id is saved without registering; the card is built only from stored values.
		login(new String[] { "4321" });
		StorageUtil.saveName(ctx, "二维码");
		StorageUtil.saveUserSex(ctx, "女");
		MeQrActivity a = Robolectric.setupActivity(MeQrActivity.class);
		assertEquals("二维码", text(a, R.id.userName));
		assertEquals(R.drawable.p_female,
				shadowOf(((ImageView) a.findViewById(R.id.userSex)).getDrawable()).getCreatedFromResId());
		Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.userQR)).getDrawable()).getBitmap();
		// Reads a 400 by 400 pixel area of the QR bitmap and decodes it with ZXing; the text must
		// be the saved user id.
		int[] px = new int[400 * 400];
		qr.getPixels(px, 0, 400, 0, 0, 400, 400);
		assertEquals("4321", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(400, 400, px)))).getText());
	}
}

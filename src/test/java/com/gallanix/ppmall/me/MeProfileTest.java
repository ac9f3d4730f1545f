/*
 * Tests the profile screens against StubServer, using a freshly registered account whose token,
 * name and phone setUp stores before each test. Edits go through modify, which opens
 * ModifyActivity from a profile row with the intent the profile screen started, types text and
 * taps save. Results are checked as the stored value, on the screen, and in what a fresh server
 * login returns through relogin. Region, avatar and feedback tests wait on the list, the stored
 * photo or the toast with Wait.until. Two tests make StubServer fail requests to check that the
 * screens close their dialog and keep running.
 */
package com.gallanix.ppmall.me;

import static com.gallanix.ppmall.me.MeTabTest.text;
import static com.gallanix.ppmall.me.MeTabTest.toastSays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanix.ppmall.Accounts;
import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.me.FeedBackActivity;
import com.gallanix.ppmall.activity.me.InvitationActivity;
import com.gallanix.ppmall.activity.me.MeSetingActivity;
import com.gallanix.ppmall.activity.me.ModifyActivity;
import com.gallanix.ppmall.activity.me.SelectCityActivity;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.utils.StorageUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * J58 profile fields, J59 region, J60 avatar, J61 feedback; an unknown user is refused the avatar
 * upload address and the feedback.
 */
@RunWith(PPMallTestRunner.class)
public class MeProfileTest {

	private Application app;
	private String phone;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		phone = Accounts.newPhone();
		// register returns the account id, which is saved as the token so the screens act as this
		// user. The stored name and phone match that account.
		StorageUtil.saveToken(app, Accounts.register(phone, "张三"));
		StorageUtil.saveName(app, "张三");
		StorageUtil.savePhoneNum(app, phone);
	}

	/** What the server now answers a login with. */
	private JSONObject relogin() throws Exception {
		// Logs in with the registration password 123456, so the answer reflects whatever the
		// profile edits saved on the server.
		return Accounts.post("https://shop.example/api_v2/account/login.html", "user_mobile", phone,
				"user_password", "123456");
	}

	/** Opens ModifyActivity from the profile row, types the text and taps save. */
	private ModifyActivity modify(int row, String typed) {
		MeSetingActivity profile = Robolectric.setupActivity(MeSetingActivity.class);
		profile.findViewById(row).performClick();
		// Takes the intent the row click started, so ModifyActivity is built with the same extras
		// the profile screen passes.
		Intent intent = shadowOf(profile).getNextStartedActivity();
		ModifyActivity screen = Robolectric.buildActivity(ModifyActivity.class, intent).setup().get();
		// null leaves the field as the screen opened it, which is used for edits that are not
		// typed, such as sex.
		if (typed != null) {
			((EditText) screen.findViewById(R.id.modifyEt)).setText(typed);
		}
		save(screen);
		return screen;
	}

	/**
	 * Save is the first child of the title bar's right-hand container, not a view with its own id.
	 */
	private static void save(Activity screen) {
		((ViewGroup) screen.findViewById(R.id.fl_title_right)).getChildAt(0).performClick();
	}

	@Test
	public void editName() throws Exception {
		// Records the clear-text request count, so the last assert proves the name edit added
		// none.
		int plain = StubServer.plainApiRequests();
		ModifyActivity name = modify(R.id.modifyName, "李四");
		toastSays("修改成功！");
		// A successful save finishes the screen.
		assertTrue(name.isFinishing());
		assertEquals("李四", StorageUtil.getName(app));
		assertEquals("李四", text(Robolectric.setupActivity(MeSetingActivity.class), R.id.userName));
		assertEquals("李四", relogin().getString("user_name"));
		assertEquals("API requests in clear", plain, StubServer.plainApiRequests());
	}

	@Test
	public void editSex() throws Exception {
		// Saving with no sex chosen is refused. Picking the girl view and saving then stores 女
		// locally and 2 on the server.
		ModifyActivity sex = modify(R.id.modifySex, null);
		assertEquals("性别输入有误！", ShadowToast.getTextOfLatestToast());
		sex.findViewById(R.id.sexGirView).performClick();
		save(sex);
		toastSays("修改成功！");
		assertEquals("女", StorageUtil.getUserSex(app));
		assertEquals("2", relogin().getString("user_sex"));
	}

	@Test
	public void fieldChecks() throws Exception {
		String[] shown = { "不能为空！", "个人名字不能够超出25个字符！", "职位不能够超出25个字符！",
				app.getString(R.string.qianming), app.getString(R.string.gongsi), app.getString(R.string.zhuanye) };
		int[] rows = { R.id.modifyWork, R.id.modifyName, R.id.modifyZW, R.id.modifyQM, R.id.modifyWork, R.id.modifyZY };
		// Index i pairs a row with the length typed and the toast expected. The text is lengths[i]
		// copies of one character plus a trailing space, so 26 gives 27 characters. For length 0
		// the text is a lone space, which must count as empty. For name and position, 26 is one
		// past the 25 their toasts name.
		int[] lengths = { 0, 26, 26, 51, 51, 26 };
		for (int i = 0; i < rows.length; i++) {
			// new char[n] holds n zero chars, and replacing each zero with the character gives the
			// repeated string.
			modify(rows[i], new String(new char[lengths[i]]).replace('\0', '字') + " ");
			assertEquals(shown[i], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused edits reached the server, so the name is still the registered one.
		assertEquals("张三", relogin().getString("user_name"));
	}

	@Test
	public void changeRegion() throws Exception {
		MeSetingActivity profile = Robolectric.setupActivity(MeSetingActivity.class);
		profile.findViewById(R.id.selectCity).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		final SelectCityActivity screen = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.cityList);
		// A volume key press must not close the region screen.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(screen.isFinishing());
		// tap waits for the list to load the region before tapping it.
		tap(list, "北京");
		assertEquals("北京", text(screen, R.id.sheng));
		// a region row keeps its set height of 48dp
		assertEquals(Math.round(48 * app.getResources().getDisplayMetrics().density),
				list.getChildAt(0).getLayoutParams().height);
		// onClickLeft goes back a level. Tapping the province and then a district saves both names
		// locally and the district on the server.
		screen.onClickLeft();
		tap(list, "北京");
		tap(list, "朝阳区");
		toastSays("修改成功！");
		assertTrue(screen.isFinishing());
		assertEquals("北京", StorageUtil.getUserAddrOne(app));
		assertEquals("朝阳区", StorageUtil.getUserAddrTwo(app));
		assertEquals("朝阳区", relogin().getString("user_region_two_name"));
	}

	/** Waits for the region list to show the region, then taps its row. */
	private static void tap(final ListView list, final String region) throws Exception {
		// A one-element array lets the callback store the row it finds, since locals used inside
		// it must be final.
		final View[] row = new View[1];
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// populateItems makes the ListView build its child views from the adapter, so rows
				// loaded since the last poll are seen.
				shadowOf(list).populateItems();
				// Scans every child, and if several match, the last one is kept.
				for (int i = 0; i < list.getChildCount(); i++) {
					if (region.equals(((TextView) list.getChildAt(i).findViewById(R.id.city)).getText().toString())) {
						row[0] = list.getChildAt(i);
					}
				}
				return row[0] != null;
			}
		});
		// The child index is used as both position and id. It equals the adapter position only
		// while the list shows its first item at the top.
		int position = list.indexOfChild(row[0]);
		list.performItemClick(row[0], position, position);
	}

	@Test
	public void changeAvatarFromCameraAndGallery() throws Exception {
		final MeSetingActivity profile = Robolectric.setupActivity(MeSetingActivity.class);
		// The screen's private postImageUrl, read by reflection, must be set before a picture is
		// chosen.
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(profile, "postImageUrl") != null;
			}
		});
		Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);

		// The camera path must use request code 128 and return the picture as the data extra. The
		// gallery path uses 127 and a content URI.
		ShadowActivity.IntentForResult camera = pick(profile, R.id.item_popupwindows_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(128, camera.requestCode);
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The wait ends once the stored photo differs from the empty string, and the server must
		// then report the same photo.
		final String first = waitForNewPhoto("");
		assertEquals(first, relogin().getString("user_photo"));

		ShadowActivity.IntentForResult gallery = pick(profile, R.id.item_popupwindows_Photo);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals(127, gallery.requestCode);
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The PNG bytes are registered under the chosen URI, so the screen reads them through the
		// ContentResolver as a gallery pick.
		shadowOf(app.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		// Waits for a photo that differs from the camera one.
		assertEquals(waitForNewPhoto(first), relogin().getString("user_photo"));
	}

	private static ShadowActivity.IntentForResult pick(Activity profile, int button) {
		// upPhpto opens a popup window. The button is found in the latest popup, and the intent
		// started for a result is taken from the profile screen.
		profile.findViewById(R.id.upPhpto).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(profile).getNextStartedActivityForResult();
	}

	private String waitForNewPhoto(final String old) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				// Compares with equals, so a change to any other value ends the wait.
				return !StorageUtil.getPhoto(app).equals(old);
			}
		});
		return StorageUtil.getPhoto(app);
	}

	/** Failed requests: the screens close their progress dialog and keep running. */
	@Test
	public void failedRequests() throws Exception {
		try {
			// Under 503, opening the region screen must close its dialog, and the camera upload
			// must show the avatar failure toast. Under fail(0), the name edit and the invitation
			// screen must close theirs. The final click passes if it throws nothing.
			StubServer.fail(503);
			Robolectric.setupActivity(SelectCityActivity.class);
			Wait.dialogClosed();
			MeSetingActivity profile = Robolectric.setupActivity(MeSetingActivity.class);
			shadowOf(profile).receiveResult(pick(profile, R.id.item_popupwindows_camera).intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
			toastSays("获得修改头像请求失败！");
			StubServer.fail(0);
			modify(R.id.modifyName, "李四");
			Wait.dialogClosed();
			InvitationActivity invitation = Robolectric.setupActivity(InvitationActivity.class);
			Wait.dialogClosed();
			invitation.findViewById(R.id.button1).performClick();
		} finally {
			// Runs in finally, so fail(-1) is called even when an assertion above throws.
			StubServer.fail(-1);
		}
	}

	@Test
	public void feedbackAndUnknownUser() throws Exception {
		FeedBackActivity screen = Robolectric.setupActivity(FeedBackActivity.class);
		screen.findViewById(R.id.button).performClick();
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.opinion)).setText("很好用");
		screen.findViewById(R.id.button).performClick();
		toastSays("反馈成功，谢谢你的参与！");
		assertTrue(screen.isFinishing());

		// 999999 is a token with no account on the server, so the profile screen's avatar address
		// request and a feedback are both refused.
		StorageUtil.saveToken(app, "999999");
		Robolectric.setupActivity(MeSetingActivity.class);
		toastSays("获得修改头像请求失败！");
		screen = Robolectric.setupActivity(FeedBackActivity.class);
		((EditText) screen.findViewById(R.id.opinion)).setText("很好用");
		screen.findViewById(R.id.button).performClick();
		toastSays("反馈失败，请稍候重试！");
	}
}

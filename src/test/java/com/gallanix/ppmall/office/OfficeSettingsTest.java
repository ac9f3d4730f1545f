/*
 * Checks the office settings screen, the one-field edit screen and the image wall against the stub
 * server. Each test makes its own user and office through the OfficeData helpers, logs in, builds
 * an activity with Robolectric and hands it the intent the previous screen started. Server
 * requests finish asynchronously, so results are awaited with Wait.until before the test reads the
 * screen or the saved settings. Every test needs StubServer running, which the @Before method
 * ensures.
 */
package com.gallanix.ppmall.office;

import static com.gallanix.ppmall.office.OfficeData.*;
import static com.gallanix.ppmall.office.OfficeHomeTest.login;
import static com.gallanix.ppmall.office.OfficeHomeTest.text;
import static com.gallanix.ppmall.office.OfficeHomeTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.Wait;
import com.gallanix.ppmall.activity.work.ImageWallActivity;
import com.gallanix.ppmall.activity.work.ModifyWorkActivity;
import com.gallanix.ppmall.activity.work.WorkRoomSetingActivity;
import com.gallanix.ppmall.activity.work.WorkShowActivity;
import com.gallanix.ppmall.stub.StubServer;
import com.gallanix.ppmall.tools.model.ConstantData;
import com.gallanix.ppmall.tools.utils.RotatingActivity;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J64-J66: my office's settings, editing its fields, and its case images (image wall).
 */
@RunWith(PPMallTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfficeSettingsTest {

	/**
	 * Runs before each test, so every test talks to a running stub server.
	 */
	@Before
	public void server() {
		StubServer.start();
	}

	/**
	 * Logs in, builds the settings screen and waits until the office name has loaded, because the
	 * screen is filled after an asynchronous request.
	 */
	private static WorkRoomSetingActivity settings(String user, String office) throws Exception {
		login(user, office);
		WorkRoomSetingActivity s = Robolectric.buildActivity(WorkRoomSetingActivity.class).setup().get();
		Wait.until(() -> text(s, R.id.officeName).length() > 0);
		return s;
	}

	@Test
	public void viewSettings() throws Exception {
		// Field numbers 2, 3, 5 and 7 set here are the same numbers the assertions below tie to
		// officeMs, officeAddr, worksName and workNames.
		String me = user("设置");
		String office = openOffice(me);
		setText(office, 2, "做装修");
		setText(office, 3, "某公司");
		setText(office, 5, "设计师");
		setText(office, 7, "室内");
		WorkRoomSetingActivity s = settings(me, office);
		assertEquals("设置的办公室", text(s, R.id.officeName));
		assertEquals("做装修", text(s, R.id.officeMs));
		assertEquals("某公司", text(s, R.id.officeAddr));
		assertEquals("设计师", text(s, R.id.worksName));
		assertEquals("室内", text(s, R.id.workNames));
		// Tapping the specialty row opens the edit screen with mode 7 and the row's current text
		// in the extra "trim".
		s.findViewById(R.id.WorkZY).performClick();
		Intent edit = shadowOf(s).getNextStartedActivity();
		assertEquals(ModifyWorkActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(7, edit.getIntExtra("modify", 0));
		assertEquals("室内", edit.getStringExtra("trim"));
	}

	/**
	 * Builds the edit screen in the given mode with old text in "trim", types the new text and
	 * presses the confirm button; the caller checks the toast or the saved result.
	 */
	private static ModifyWorkActivity modify(int mode, String text) {
		Intent intent = new Intent().putExtra("modify", mode).putExtra("trim", "旧");
		ModifyWorkActivity m = Robolectric.buildActivity(ModifyWorkActivity.class, intent).setup().get();
		((EditText) m.findViewById(R.id.modifyEt)).setText(text);
		m.findViewById(R.id.rightTx).performClick();
		return m;
	}

	@Test
	public void editField() throws Exception {
		String me = user("编辑");
		String office = openOffice(me);
		login(me, office);
		ModifyWorkActivity m = modify(1, "新名字");
		toast("设置成功！");
		assertTrue(m.isFinishing());
		// Mode 1 is saved as the settings field office_name.
		assertEquals("新名字", setting(me, office).getString("office_name"));
	}

	@Test
	public void editChecks() throws Exception {
		// The string passed for each mode is 26 characters, one over the 25-character limit of
		// modes 1, 3 and 5.
		String[] messages = { "办公室名称不能超过25个字符！", "公司名称不能超过25个字符！", "职位描述不能超过25个字符！" };
		int[] modes = { 1, 3, 5 };
		for (int i = 0; i < modes.length; i++) {
			modify(modes[i], "一二三四五六七八九十一二三四五六七八九十一二三四五六");
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
		}
		// 101 characters, one over the 100-character limit of mode 7.
		modify(7, new String(new char[101]).replace('\0', '字'));
		assertEquals("专业标签不能超过100个字符！", ShadowToast.getTextOfLatestToast());
		// Text made only of spaces counts as empty.
		modify(2, "  ");
		assertEquals("修改内容不能为空！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds a fresh view for the position from the adapter, passing no view to reuse, so the test
	 * can reach a cell's buttons whether or not the grid has laid out its children.
	 */
	private static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void imageWall() throws Exception {
		String me = user("图片墙");
		String office = openOffice(me);
		// Uploads from the rotate screen go to this user's address on the stub server.
		ConstantData.postImageUrl = uploadUrl(me);
		WorkRoomSetingActivity s = settings(me, office);
		s.findViewById(R.id.imageWall).performClick();
		Intent open = shadowOf(s).getNextStartedActivity();
		ImageWallActivity wall = Robolectric.buildActivity(ImageWallActivity.class, open).setup().get();
		GridView grid = (GridView) wall.findViewById(R.id.imageWallView);
		// The grid holds one more cell than there are saved case images: 1 here, 2 after one
		// upload, 1 again after the delete.
		assertEquals(1, grid.getAdapter().getCount());

		cell(grid, 0).findViewById(R.id.imageView).performClick();
		IntentForResult toRotate = shadowOf(wall).getNextStartedActivityForResult();
		// Set before the rotate screen is built, because its setup is what starts the camera
		// request read on the next line.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<RotatingActivity> rotating = Robolectric.buildActivity(RotatingActivity.class, toRotate.intent).setup();
		IntentForResult camera = shadowOf(rotating.get()).getNextStartedActivityForResult();
		// Turned while the camera is open: the screen keeps that capture and starts no other.
		shadowOf(rotating.get()).clearNextStartedActivities();
		RotatingActivity rotate = rotating.recreate().get();
		assertNull(shadowOf(rotate).getNextStartedActivityForResult());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 40 by 20 picture to the file the camera was asked to fill, standing in for a
		// real capture before the result is delivered.
		FileOutputStream out = new FileOutputStream(photo.getPath());
		out.write(png(40, 20));
		out.close();
		shadowOf(rotate).receiveResult(camera.intent, Activity.RESULT_OK, null);
		rotate.findViewById(R.id.crop_rotate).performClick();
		Bitmap turned = ((BitmapDrawable) ((ImageView) rotate.findViewById(R.id.rotaingImage)).getDrawable()).getBitmap();
		// One turn swaps the sides: 40 by 20 becomes 20 by 40.
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
		rotate.findViewById(R.id.rightTx).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(rotate).getResultCode());

		// Passing the rotate screen's result intent to the wall starts the upload; the grid grows
		// only once it completes.
		shadowOf(wall).receiveResult(toRotate.intent, Activity.RESULT_OK, shadowOf(rotate).getResultIntent());
		Wait.until(() -> grid.getAdapter().getCount() == 2);
		assertEquals(1, setting(me, office).getJSONArray("office_case").length());

		wall.findViewById(R.id.seeShow).performClick();
		Intent preview = shadowOf(wall).getNextStartedActivity();
		WorkShowActivity show = Robolectric.buildActivity(WorkShowActivity.class, preview).setup().get();
		// One saved image, shown as the first of one.
		assertEquals("1/1", text(show, R.id.idNum));

		cell(grid, 0).findViewById(R.id.imageViewClose).performClick();
		Wait.until(() -> grid.getAdapter().getCount() == 1);
		assertEquals(0, setting(me, office).getJSONArray("office_case").length());
	}
}

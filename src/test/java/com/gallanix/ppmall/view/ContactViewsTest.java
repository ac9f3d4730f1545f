/*
 * Checks the helpers behind the contact list and the upload dialog. The tests build each view
 * directly, size it with layOut and feed it synthetic touches with touch, then read listener
 * calls, text or drawn pixels. The upload test renders the progress bar into a bitmap, which needs
 * native graphics, so only that test turns it on.
 */
package com.gallanix.ppmall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallanix.ppmall.PPMallTestRunner;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.view.UpDataDialog;
import com.gallanix.ppmall.tools.view.addrlist.CharacterParser;
import com.gallanix.ppmall.tools.view.addrlist.ClearEditText;
import com.gallanix.ppmall.tools.view.addrlist.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the contact list rests on: the pinyin sort letter, the letter bar, the clear button;
 * and the upload progress bar.
 */
@RunWith(PPMallTestRunner.class)
public class ContactViewsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Gives the view an exact size and places it at the origin, so the touch coordinates below
	 * fall on known parts of it.
	 */
	private static void layOut(View view, int width, int height) {
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/**
	 * Down time, event time and meta state are all 0; only the action and position matter to these
	 * views.
	 */
	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void pinyinGivesTheSortLetter() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("zhangsan", parser.getSelling("张三"));
		// The ü in 吕 is written as v.
		assertEquals("lvbu", parser.getSelling("吕布"));
		// Text that is not Chinese passes through unchanged.
		assertEquals("Tom1", parser.getSelling("Tom1"));
	}

	@Test
	public void letterBarReportsTheTouchedLetter() {
		SideBar bar = new SideBar(app);
		TextView dialog = new TextView(app);
		final List<String> letters = new ArrayList<String>();
		bar.setTextView(dialog);
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		layOut(bar, 30, 270); // 27 letters, 10 px each
		// At 10 px per letter, y 5 is index 0 (A), y 255 is index 25 (Z) and y 265 is index 26
		// (#); the listener records each change, including the first touch.
		touch(bar, MotionEvent.ACTION_DOWN, 15, 5);
		touch(bar, MotionEvent.ACTION_MOVE, 15, 255);
		touch(bar, MotionEvent.ACTION_MOVE, 15, 265);
		assertEquals("[A, Z, #]", letters.toString());
		assertEquals("#", dialog.getText().toString());
		touch(bar, MotionEvent.ACTION_UP, 15, 265);
		// Lifting the finger hides the letter popup.
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}

	@Test
	public void clearButtonEmptiesTheText() {
		ClearEditText edit = new ClearEditText(app);
		final boolean[] cleared = { false };
		edit.setOnClickClear(new ClearEditText.OnClickClear() {
			public void onClear() {
				cleared[0] = true;
			}
		});
		edit.setText("wang");
		layOut(edit, 300, 60);
		// A tap on the text leaves it; a tap on the clear icon at the right end empties it.
		touch(edit, MotionEvent.ACTION_DOWN, 10, 30);
		touch(edit, MotionEvent.ACTION_UP, 10, 30);
		assertEquals("wang", edit.getText().toString());
		// Two pixels left of where the right padding begins, which puts the tap on the icon's
		// right edge, because a TextView draws its right compound drawable just inside the right
		// padding.
		float x = 300 - edit.getPaddingRight() - 2;
		touch(edit, MotionEvent.ACTION_DOWN, x, 30);
		touch(edit, MotionEvent.ACTION_UP, x, 30);
		assertEquals("", edit.getText().toString());
		assertTrue(cleared[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void uploadBarShowsProgressSetBeforeItsFirstLayout() {
		UpDataDialog dialog = new UpDataDialog(Robolectric.buildActivity(Activity.class).setup().get());
		dialog.show();
		dialog.setProgressMax(100);
		// Progress is set after show() and before the main looper has run the first layout, which
		// is the case this test covers.
		dialog.setProgress(50);
		shadowOf(Looper.getMainLooper()).idle();
		View bar = dialog.findViewById(R.id.progressBar);
		Bitmap shot = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(shot));
		// Pixels are read at three quarters of the height, at 40% and 60% of the width: either
		// side of the 50% mark, so one should be filled and the other empty.
		int y = bar.getHeight() * 3 / 4;
		assertEquals(Color.rgb(0x2f, 0x9b, 0xe8), shot.getPixel(bar.getWidth() * 2 / 5, y));
		assertEquals(Color.rgb(199, 199, 199), shot.getPixel(bar.getWidth() * 3 / 5, y));
	}
}

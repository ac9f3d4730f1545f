package com.gallanix.ppmall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the main looper until a condition holds, for replies that arrive from a background thread.
 */
public class Wait {

	/**
	 * Polls every 20 ms for at most 20 s, idling the main looper each round so posted callbacks
	 * run. On timeout it throws AssertionError instead of hanging.
	 */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the latest dialog has closed. */
	public static void dialogClosed() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// A dialog must already have been shown when this is called.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Runs the main looper until the pull view's refresh strip, its first child, has closed. */
	public static void refreshed(final View pull) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// A height of 0 means the strip has collapsed.
				return ((ViewGroup) pull).getChildAt(0).getLayoutParams().height == 0;
			}
		});
	}
}

package com.gallanix.ppmall.tools.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's handler on the main thread; screens override dispatchMessage.
 */
public class PPMallHandler extends Handler {

	/**
	 * Null when built with the no-argument constructor.
	 */
	protected Context owner;

	public PPMallHandler() {
		// Bound to the main looper, so messages run on the UI thread whichever thread creates the
		// handler.
		super(Looper.getMainLooper());
	}

	public PPMallHandler(Context owner) {
		this();
		this.owner = owner;
	}
}

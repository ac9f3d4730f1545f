/*
 * Reads the screen's pixel size and density from the context's display metrics.
 */
package com.gallanix.ppmall.tools.utils;

import android.content.Context;

/**
 * Screen size and density conversions.
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds half up: 3 dp at density 1.5 is 4.5, plus 0.5 is 5.0, so 5 px.
		return (int) (dp * scale + 0.5f);
	}

	public static int getDisplayWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayheightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}

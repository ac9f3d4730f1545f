/*
 * Stand-in for com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack (xUtils 2.x), written from
 * the app's callers. Passed to BitmapUtils.display; called on the main thread. With a callback,
 * BitmapUtils shows nothing itself: onLoadCompleted decides what the view shows.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from);

	/** drawable is always null here. */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}

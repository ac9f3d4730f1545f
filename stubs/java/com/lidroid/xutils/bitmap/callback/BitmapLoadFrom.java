/*
 * Stand-in for com.lidroid.xutils.bitmap.callback.BitmapLoadFrom (xUtils 2.x), written from the
 * app's callers (a parameter type of BitmapLoadCallBack.onLoadCompleted): where a shown bitmap
 * came from.
 */
package com.lidroid.xutils.bitmap.callback;

/**
 * The library also reports DISK_CACHE, which this stub never does.
 */
public enum BitmapLoadFrom {
	/** Taken from BitmapUtils' memory cache. */
	MEMORY_CACHE,
	/** Read from the uri (an http(s) URL or a local file). */
	URI
}

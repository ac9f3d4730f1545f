/*
 * Stand-in for com.lidroid.xutils.bitmap.BitmapDisplayConfig (xUtils 2.x), written from the app's
 * callers, which only receive it as a parameter of BitmapLoadCallBack.onLoadCompleted and read
 * nothing from it.
 */
package com.lidroid.xutils.bitmap;

/**
 * Holds nothing, unlike the library's, which carries loading and failure images.
 */
public class BitmapDisplayConfig {
}

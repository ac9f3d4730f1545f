/*
 * Shows a picture from a URL in an ImageView: the default image is set at once and a cached bitmap
 * replaces it right away. Otherwise a new thread downloads and decodes the picture, stores it in
 * the shared map and posts it to the main thread. The view's tag records the URL it last asked
 * for.
 */
package com.gallanix.ppmall.tools.net.asynimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.gallanix.ppmall.tools.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads an avatar from a URL into an image view, showing a default image until it arrives.
 * Loaded pictures are kept in memory by URL.
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance;

	/**
	 * Holds every decoded bitmap until the process ends; both the main thread and the download
	 * threads reach it, so each access is synchronized on it.
	 */
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	public void loadDrawable(final ImageView imageView, final String url, int defaultResId) {
		imageView.setImageResource(defaultResId);
		if (url == null || url.length() == 0) {
			return;
		}
		imageView.setTag(url);
		synchronized (cache) {
			if (cache.containsKey(url)) {
				imageView.setImageBitmap(cache.get(url));
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A body that does not decode leaves the default image in place and is not
					// cached.
					if (bitmap == null) {
						return;
					}
					synchronized (cache) {
						cache.put(url, bitmap);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The view may have been given another URL meanwhile.
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (IOException e) {
					LogUtils.e(LogUtils.LogAuthor.AUTHOR, e.toString());
				}
			}
		}.start();
	}
}

/*
 * Stand-in for com.lidroid.xutils.BitmapUtils (xUtils 2.x image loader), written from the app's
 * callers. display() shows the image at a uri (an http(s) URL, or a local file path) in a view:
 * the bytes are read on a background thread (the served org.apache.http client for URLs), decoded
 * with BitmapFactory, kept in a memory cache, and handed over on the main thread. Without a
 * callback an ImageView gets the bitmap as its image and any other view as its background; with
 * a callback, onLoadCompleted / onLoadFailed alone decide what is shown. When a view is given a
 * new uri before an older load ends (recycled list rows), the older result is dropped.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor;
	/** Made on first use, by a loading thread. */
	private CloseableHttpClient httpClient;
	private final LruCache<String, Bitmap> memoryCache;
	/** The uri each view was last asked to show; touched on the main thread only. */
	private final Map<View, String> currentUris = new WeakHashMap<View, String>();
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	/** Decoded bitmaps are scaled down by powers of two until the longer side fits this. */
	private final int maxSide;
	private int loadingImageResId;

	public BitmapUtils(Context context) {
		this.context = context;
		executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, TAG);
				thread.setDaemon(true);
				return thread;
			}
		});
		int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(cacheBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		maxSide = Math.max(1024, Math.max(metrics.widthPixels, metrics.heightPixels));
	}

	/** The image shown in a view while its own image loads (0: none). */
	public void configDefaultLoadingImage(int resId) {
		loadingImageResId = resId;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri,
			final BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		currentUris.put(container, uri);
		if (uri == null || uri.length() == 0) {
			currentUris.remove(container);
			if (callBack != null) {
				// The library passes its load-failed image here; this stub passes null, so no
				// failure image is shown.
				callBack.onLoadFailed(container, uri, null);
			}
			return;
		}
		// There is only this memory cache, while the library also keeps loaded images on disk.
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			currentUris.remove(container);
			deliver(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
			return;
		}
		if (loadingImageResId != 0) {
			if (container instanceof ImageView) {
				((ImageView) container).setImageResource(loadingImageResId);
			} else {
				container.setBackgroundResource(loadingImageResId);
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = load(uri);
				} catch (Exception e) {
					Log.w(TAG, "cannot load " + uri, e);
				} catch (OutOfMemoryError e) {
					Log.w(TAG, "cannot load " + uri, e);
				}
				final Bitmap bitmap = loaded;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							memoryCache.put(uri, bitmap);
						}
						if (!uri.equals(currentUris.get(container))) {
							return; // the view was given another uri meanwhile
						}
						currentUris.remove(container);
						if (bitmap != null) {
							deliver(container, uri, bitmap, BitmapLoadFrom.URI, callBack);
						} else if (callBack != null) {
							callBack.onLoadFailed(container, uri, null);
						}
					}
				});
			}
		});
	}

	private <T extends View> void deliver(T container, String uri, Bitmap bitmap,
			BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadCompleted(container, uri, bitmap, displayConfig, from);
		} else if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private synchronized CloseableHttpClient httpClient() {
		if (httpClient == null) {
			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(15000).setSocketTimeout(30000).build();
			httpClient = HttpClientBuilder.create().useSystemProperties()
					.setMaxConnPerRoute(3).setDefaultRequestConfig(requestConfig).build();
		}
		return httpClient;
	}

	/** Runs on a background thread; null when the uri gives no image. */
	private Bitmap load(String uri) throws IOException {
		byte[] data;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			CloseableHttpResponse response = httpClient().execute(new HttpGet(uri));
			try {
				if (response.getStatusLine().getStatusCode() != 200
						|| response.getEntity() == null) {
					return null;
				}
				data = EntityUtils.toByteArray(response.getEntity());
			} finally {
				response.close();
			}
		} else {
			// An assets/ uri is read as a file path here; the library reads it from the app's
			// assets.
			String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				data = out.toByteArray();
			} finally {
				in.close();
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (side / sampleSize > maxSide) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}

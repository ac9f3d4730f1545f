package com.gallanix.ppmall.activity.work;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture helpers of the office image wall.
 */
public class ImageWallUtils {

	/** Longest side, in pixels, a picture is decoded to. */
	private static final int MAX_SIDE = 1280;

	/**
	 * Decodes the picture saved at path (a camera capture), scaled down so that its longest side
	 * is at most MAX_SIDE. Null when there is no such picture.
	 */
	public static Bitmap getCacheImage(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only measures the picture: no pixels are decoded, and outWidth and
		// outHeight are filled in.
		options.inJustDecodeBounds = true;
		decode(path, options);
		int sample = 1;
		// The sample size grows in powers of two. For 4000x3000: 4000/2 = 2000 is still over 1280,
		// and 4000/4 = 1000 is not, so the sample is 4 and the result is 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options, so the second decode produces pixels instead of only bounds again.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return decode(path, options);
	}

	/**
	 * Null when the file cannot be opened or read.
	 */
	private static Bitmap decode(String path, BitmapFactory.Options options) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}

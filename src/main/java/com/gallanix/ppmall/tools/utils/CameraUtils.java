package com.gallanix.ppmall.tools.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Picture helpers for camera captures.
 */
public class CameraUtils {

	/**
	 * The picture turned clockwise by degree; null stays null (nothing loaded yet).
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new bitmap and leaves the source as it is. Filtering smooths the result. At 90
		// or 270 degrees, width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}

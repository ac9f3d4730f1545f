package com.gallanix.ppmall.activity.tools.upphoto.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture with the platform's camera or gallery and crops it to a square for the avatar.
 * The camera hands back its picture in the result ("data"), the gallery a content Uri; the centre
 * square of either is scaled to 300 x 300 pixels and written as JPEG to CropParams.uri.
 * Callers start the camera with request code 128 and the gallery with 127.
 */
public class CropHelper {

	/**
	 * These must match the codes the callers start with, because handleResult ignores any other
	 * code.
	 */
	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;

	/** Width and height of the cropped square, in pixels. */
	private static final int SIZE = 300;

	/**
	 * The camera intent. The file is not handed to the camera app (a file Uri may not leave the
	 * app on current platforms); the picture comes back in the result and is cropped into it.
	 */
	public static Intent buildCaptureIntent(Uri uri) {
		// Without EXTRA_OUTPUT the camera returns only a small thumbnail in "data", which crop
		// then scales to 300 x 300.
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}

	/** The gallery intent: pick one picture. */
	public static Intent buildCropFromGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	public static void handleResult(CropHandler handler, int requestCode, int resultCode,
			Intent data) {
		// Other request codes return silently, so one onActivityResult can hand every result to
		// this method.
		if (handler == null || (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA)) {
			return;
		}
		// Cancel is checked before data, so a cancelled result without data is not reported as a
		// failure.
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCropCancel();
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			handler.onCropFailed("no picture");
			return;
		}
		Bitmap picture = null;
		try {
			if (requestCode == REQUEST_CAMERA) {
				Bundle extras = data.getExtras();
				// A missing extra, or one that is not a Bitmap, ends as "no picture".
				if (extras != null && extras.get("data") instanceof Bitmap) {
					picture = (Bitmap) extras.get("data");
				}
			} else if (data.getData() != null) {
				InputStream in = handler.getContext().getContentResolver()
						.openInputStream(data.getData());
				try {
					// decodeStream returns null for data it cannot decode, which also ends as "no
					// picture". The stream is closed either way.
					picture = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			if (picture == null) {
				handler.onCropFailed("no picture");
				return;
			}
			// Read only after a picture exists, so a failed pick leaves the file untouched.
			CropParams params = handler.getCropParams();
			Bitmap square = crop(picture, SIZE);
			FileOutputStream out = new FileOutputStream(new File(params.uri.getPath()));
			try {
				square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// A write error ends in onCropFailed with the exception's text.
				out.close();
			}
			handler.onPhotoCropped(params.uri);
		} catch (IOException e) {
			handler.onCropFailed(e.toString());
		}
	}

	/** Deletes the cropped picture's file, if any. */
	public static boolean clearCachedCropFile(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return false;
		}
		File file = new File(uri.getPath());
		// Returns false when there is no file or the delete fails.
		return file.exists() && file.delete();
	}

	/** The centre square of the picture, scaled to size x size. */
	private static Bitmap crop(Bitmap picture, int size) {
		// Example: a 640 x 480 picture gives side 480 and a left offset of 80, and that square is
		// scaled to 300 x 300.
		int side = Math.min(picture.getWidth(), picture.getHeight());
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, size, size, true);
	}
}

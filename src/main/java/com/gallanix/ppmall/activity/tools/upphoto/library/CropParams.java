package com.gallanix.ppmall.activity.tools.upphoto.library;

import android.net.Uri;

import java.io.File;

/**
 * Where the cropped picture goes. The file lies in java.io.tmpdir, which the
 * platform sets to the app's own cache folder, so no storage permission is needed.
 */
public class CropParams {

	public Uri uri;

	public CropParams() {
		// The file name is fixed, so every CropParams points at the same file and each crop
		// overwrites the one before.
		uri = Uri.fromFile(new File(System.getProperty("java.io.tmpdir"), "crop_cache_file.jpg"));
	}
}

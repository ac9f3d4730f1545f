package com.gallanix.ppmall.activity.tools.upphoto.library;

import android.app.Activity;
import android.net.Uri;

/**
 * The screen that picks and crops a picture: CropHelper.handleResult reports the outcome here.
 */
public interface CropHandler {

	/** The square picture was written to getCropParams().uri, which is passed here. */
	void onPhotoCropped(Uri uri);

	/** The user backed out of the camera or the gallery. */
	void onCropCancel();

	/**
	 * The message is "no picture" or the text of an IOException.
	 */
	void onCropFailed(String message);

	/**
	 * Read only after a picture was decoded. Its uri must be a file Uri, because its path is
	 * opened directly.
	 */
	CropParams getCropParams();

	/**
	 * Used to open the gallery picture's stream.
	 */
	Activity getContext();
}

/*
 * Builds a dialog from progress_dialog_layout in the NobackDialog style; showDialog puts the
 * message into its loading text view, shows it and returns it so the caller can dismiss it.
 */
package com.gallanix.ppmall.tools.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.gallanix.ppmall.R;

/**
 * A modal "loading" dialog with a message.
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context, R.style.NobackDialog);
		setContentView(R.layout.progress_dialog_layout);
	}

	public static ProgressDialog showDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		((TextView) dialog.findViewById(R.id.loading)).setText(message);
		dialog.show();
		return dialog;
	}
}

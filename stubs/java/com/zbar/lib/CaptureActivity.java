/*
 * Stand-in for com.zbar.lib.CaptureActivity (the ZBar camera QR scanner the app bundled). A camera
 * can't be had here, so this screen scans nothing: it says so, and its button (or Back) closes it
 * with RESULT_CANCELED and no scan result. Its view is built in code. The manifest must list it:
 *   <activity android:name="com.zbar.lib.CaptureActivity" />
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView message = new TextView(this);
		message.setText("扫一扫需要摄像头，此处不可用");
		message.setGravity(Gravity.CENTER);
		layout.addView(message);
		Button close = new Button(this);
		close.setText("返回");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}
}

/*
 * Full-screen viewer for one image: it reads the "url" extra, passes it to the inherited
 * bitmapUtils loader to draw into a zoomable TouchImageView, and closes when the close label is
 * tapped.
 */
package com.gallanix.ppmall.activity.discuss;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.view.polites.TouchImageView;

public class BigPictureActivity extends BaseActivity {

	private TouchImageView imageView;// 图片
	private TextView editBig;// 关闭

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_image_iew_item);
		// Requires a "url" string in the extras; getExtras() returns null when the starting Intent
		// carries no extras at all.
		String url = getIntent().getExtras().getString("url");
		imageView = (TouchImageView) findViewById(R.id.image);
		bitmapUtils.display(imageView, url);
		editBig = (TextView) findViewById(R.id.editBig);
		editBig.setVisibility(View.VISIBLE);
		editBig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

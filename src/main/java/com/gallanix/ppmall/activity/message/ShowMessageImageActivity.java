/*
 * Shows the full pictures of a message in a swipeable pager and opens at the picture given by
 * position. There is one prebuilt page per picture, with the full source loaded into a zoomable
 * image view.
 */
package com.gallanix.ppmall.activity.message;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gallanix.ppmall.BaseTitleActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.message.io.LeaveImage;
import com.gallanix.ppmall.tools.view.polites.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看留言图片: the pictures of a message in a pager, opened at the one tapped.
 * Extra "bundle": {"images": List<LeaveImage>, "position": int}.
 */
public class ShowMessageImageActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_message_image);
		setTitleMiddle("图片浏览");
		setTitleLeft(View.inflate(this, R.layout.vw_generic_title_back, null));

		// The caller must supply this bundle with an images list; onCreate reads both without null
		// checks.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		@SuppressWarnings("unchecked")
		List<LeaveImage> images = (List<LeaveImage>) bundle.getSerializable("images");
		List<View> views = new ArrayList<View>();
		// Every page is inflated and starts loading up front, so the pager never builds pages
		// lazily.
		for (LeaveImage image : images) {
			View view = View.inflate(this, R.layout.gesture_image_iew_item, null);
			bitmapUtils.display((TouchImageView) view.findViewById(R.id.image),
					image.getImage_src());
			views.add(view);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Adds a 30-pixel gap between neighbouring pictures while swiping.
		viewPager.setPageMargin(30);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		// A missing position reads as 0, the first picture, and ViewPager clamps a position past
		// the last page.
		viewPager.setCurrentItem(bundle.getInt("position"));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

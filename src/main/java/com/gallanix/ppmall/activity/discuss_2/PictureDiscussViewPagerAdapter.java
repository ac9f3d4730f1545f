package com.gallanix.ppmall.activity.discuss_2;

import com.gallanix.ppmall.activity.message.ViewPagerAdapter;

import java.util.List;

import android.view.View;

/**
 * 评图详情的图片翻页：每页是活动生成好的视图。
 */
public class PictureDiscussViewPagerAdapter extends ViewPagerAdapter {

	public PictureDiscussViewPagerAdapter(List<View> pages) {
		super(pages);
	}

	/** The activity rebuilds every page on reload, so no old page is kept. */
	@Override
	public int getItemPosition(Object object) {
		// Without POSITION_NONE, ViewPager would keep showing old page views after
		// notifyDataSetChanged.
		return POSITION_NONE;
	}
}

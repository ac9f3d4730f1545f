package com.gallanix.ppmall.activity.discuss_2;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 评图详情的图片翻页：每页是活动生成好的视图。
 */
public class PictureDiscussViewPagerAdapter extends PagerAdapter {

	private List<View> pages;

	public PictureDiscussViewPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** The activity rebuilds every page on reload, so no old page is kept. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

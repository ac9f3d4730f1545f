package com.gallanix.ppmall.activity.work;

import android.view.View;
import android.view.ViewGroup;

import com.gallanix.ppmall.activity.message.ViewPagerAdapter;

import java.util.List;

/**
 * Pages of WorkShowActivity's vertical pager: one ready-made view per case image, taken from the
 * list the screen fills.
 */
public class VerticalPagerAdapter extends ViewPagerAdapter {

	public VerticalPagerAdapter(List<View> views) {
		super(views);
	}

	/** The vertical pager may ask again for a page it still holds. */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// addView throws when the view already has a parent. A page the pager still holds is
		// handed back without being added a second time.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}
}

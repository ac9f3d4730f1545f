/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView (Android-PullToRefresh,
 * modified fork), written from the app's callers: pull-to-refresh around a ListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Unlike the library's list, this one ignores the layout's attributes.
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		// Like the library's own list, an (empty) header row comes first, so item positions
		// start at 1.
		listView.addHeaderView(new FrameLayout(context), null, false);
		return listView;
	}
}

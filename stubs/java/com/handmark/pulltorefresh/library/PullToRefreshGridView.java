/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshGridView (Android-PullToRefresh,
 * modified fork), written from the app's callers: pull-to-refresh around a GridView. The grid
 * takes its column count from android:numColumns on this view in the layout (default 1).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context);
		gridView.setId(android.R.id.list);
		// The library's grid takes all the layout's attributes; this one takes only numColumns.
		gridView.setNumColumns(attrs == null ? 1
				: attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 1));
		return gridView;
	}
}

/*
 * Part of the stand-in for Android-PullToRefresh (modified fork): the strip above (start) or below
 * (end) the refreshable view that a pull uncovers; a picture and a label that follows the State.
 * Built in code, no resources.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ImageView image;
	private final TextView label;
	private CharSequence pullLabel;
	private CharSequence releaseLabel = "放开刷新...";
	private CharSequence refreshingLabel = "正在载入...";
	private PullToRefreshBase.State state = PullToRefreshBase.State.RESET;

	LoadingLayout(Context context, boolean start) {
		super(context);
		pullLabel = start ? "下拉刷新..." : "上拉加载...";
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		image = new ImageView(context);
		// The image stays hidden until setLoadingDrawable gives one, and null hides it again; the
		// library's loading layouts show a default drawable from the start and animate it while
		// pulled and refreshing.
		image.setVisibility(View.GONE);
		addView(image);
		label = new TextView(context);
		label.setTextColor(Color.GRAY);
		label.setTextSize(14);
		label.setPadding(8, 0, 8, 0);
		addView(label);
		showLabel();
	}

	void setState(PullToRefreshBase.State state) {
		this.state = state;
		showLabel();
	}

	private void showLabel() {
		switch (state) {
		case REFRESHING:
			label.setText(refreshingLabel);
			break;
		case RELEASE_TO_REFRESH:
			label.setText(releaseLabel);
			break;
		default:
			label.setText(pullLabel);
			break;
		}
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		showLabel();
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
		showLabel();
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
		showLabel();
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		image.setImageDrawable(drawable);
		image.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
	}
}

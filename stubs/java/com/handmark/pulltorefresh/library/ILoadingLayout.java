/*
 * Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout (Android-PullToRefresh, modified
 * fork), written from the app's callers: the texts and picture of the strip shown while pulling,
 * got from PullToRefreshBase.getLoadingLayoutProxy.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	/** Shown while pulling, before the pull is far enough to refresh. */
	void setPullLabel(CharSequence pullLabel);

	/** Shown while refreshing. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Shown once the pull is far enough that letting go refreshes. */
	void setReleaseLabel(CharSequence releaseLabel);

	/** A picture beside the label; null shows none. */
	void setLoadingDrawable(Drawable drawable);
}

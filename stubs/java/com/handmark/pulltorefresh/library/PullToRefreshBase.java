/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh,
 * modified fork with EduoIPullToRefreshMoveNum), written from the app's callers.
 *
 * A vertical LinearLayout: a LoadingLayout strip at the start, the refreshable view (made by the
 * subclass, see getRefreshableView), a LoadingLayout strip at the end. When the refreshable view
 * is at its top (or bottom) and the finger drags further down (or up) in an allowed Mode, the strip
 * opens by half the drag distance; let go past 60dp and the view is REFRESHING: the strip stays
 * open and the listener hears onRefresh / onPullDownToRefresh / onPullUpToRefresh. onRefreshComplete
 * closes it again (RESET). setRefreshing starts a refresh from the start as if pulled. Views given
 * as children in a layout file go into the refreshable view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The library also has PULL_FROM_END and MANUAL_REFRESH_ONLY; only these three modes exist in
	 * this stub.
	 */
	public enum Mode {
		/** No pulling. */
		DISABLED,
		/** Pull down at the top only. */
		PULL_FROM_START,
		/** Pull down at the top and up at the bottom. */
		BOTH
	}

	public enum State {
		/**
		 * The library also has MANUAL_REFRESHING and OVERSCROLLING; this stub never enters either
		 * state.
		 */
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Pulls are followed at half the finger's distance. */
	private static final float FRICTION = 2f;

	private final T refreshableView;
	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final int touchSlop;
	/** How far a pull must open a strip to refresh, and how far it stays open while refreshing. */
	private final int refreshHeight;

	private Mode mode = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private EduoIPullToRefreshMoveNum moveNumListener;

	private float initialX;
	private float initialY;
	private boolean beingDragged;
	private boolean pullingFromStart;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A fixed 60dp here, where the library uses the height of the strip's content.
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context, attrs);
		super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its very bottom. */
	protected abstract boolean isReadyForPullEnd();

	/** Children from a layout file go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public void setEduoIPullToRefreshMoveNum(EduoIPullToRefreshMoveNum listener) {
		moveNumListener = listener;
	}

	/** Labels of the start strip, the end strip, or both. */
	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart,
			final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence pullLabel) {
				if (includeStart) headerLayout.setPullLabel(pullLabel);
				if (includeEnd) footerLayout.setPullLabel(pullLabel);
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				if (includeStart) headerLayout.setRefreshingLabel(refreshingLabel);
				if (includeEnd) footerLayout.setRefreshingLabel(refreshingLabel);
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				if (includeStart) headerLayout.setReleaseLabel(releaseLabel);
				if (includeEnd) footerLayout.setReleaseLabel(releaseLabel);
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				if (includeStart) headerLayout.setLoadingDrawable(drawable);
				if (includeEnd) footerLayout.setLoadingDrawable(drawable);
			}
		};
	}

	/** Starts a refresh from the start, as a pull down would, unless one is running. */
	public void setRefreshing(boolean doScroll) {
		if (state == State.REFRESHING || mode == Mode.DISABLED) {
			return;
		}
		pullingFromStart = true;
		startRefreshing();
	}

	/** Ends the refresh: the strips close. */
	public void onRefreshComplete() {
		if (state != State.RESET) {
			reset();
		}
	}

	private boolean canPullFromStart() {
		return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
	}

	private boolean canPullFromEnd() {
		return mode == Mode.BOTH;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || state == State.REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = event.getX();
			initialY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || state == State.REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = event.getX();
			initialY = event.getY();
			beingDragged = false;
			return (canPullFromStart() && isReadyForPullStart())
					|| (canPullFromEnd() && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				startDragIfPulled(event);
			} else {
				pull(event.getY());
			}
			return beingDragged;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					pull(event.getY());
				}
				if (state == State.RELEASE_TO_REFRESH
						&& event.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefreshing();
				} else {
					reset();
				}
				return true;
			}
			return false;
		}
		return false;
	}

	private void startDragIfPulled(MotionEvent event) {
		float dy = event.getY() - initialY;
		float dx = event.getX() - initialX;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && canPullFromStart() && isReadyForPullStart()) {
			pullingFromStart = true;
			beingDragged = true;
		} else if (dy < 0 && canPullFromEnd() && isReadyForPullEnd()) {
			pullingFromStart = false;
			beingDragged = true;
		}
		if (beingDragged) {
			pull(event.getY());
		}
	}

	/** Opens the pulled strip as far as the finger at y asks. */
	private void pull(float y) {
		float distance = pullingFromStart ? y - initialY : initialY - y;
		int opened = Math.max(0, Math.round(distance / FRICTION));
		setState(opened >= refreshHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		setStripHeight(pullingFromStart ? headerLayout : footerLayout, opened);
		if (pullingFromStart && moveNumListener != null) {
			moveNumListener.setHeaderScrollMoveNum(-opened);
		}
	}

	private void startRefreshing() {
		setStripHeight(pullingFromStart ? headerLayout : footerLayout, refreshHeight);
		setState(State.REFRESHING);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (pullingFromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * Both strips shut at once here; the library scrolls them shut smoothly.
	 */
	private void reset() {
		setStripHeight(headerLayout, 0);
		setStripHeight(footerLayout, 0);
		setState(State.RESET);
	}

	private void setState(State newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		headerLayout.setState(newState);
		footerLayout.setState(newState);
		if (moveNumListener != null) {
			moveNumListener.getState(newState);
		}
	}

	private static void setStripHeight(View strip, int height) {
		ViewGroup.LayoutParams params = strip.getLayoutParams();
		if (params.height != height) {
			params.height = height;
			strip.setLayoutParams(params);
		}
	}
}

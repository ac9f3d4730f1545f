/*
 * Lays each page out at its position times the view height and pages by moving the vertical scroll
 * offset, so the current page sits at scrollY = mCurItem * height. setAdapter and adapter change
 * notices feed populate, which keeps items for the current page and its neighbours in mItems and
 * asks the adapter to create or destroy the rest. Touches drag the scroll offset and on release
 * pick a target page; setCurrentItemInternal then settles there with the Scroller, which
 * computeScroll advances frame by frame. The listener hears scroll offsets, selected pages and
 * idle, dragging or settling state.
 */
package com.gallanix.ppmall.tools.view.doubleViewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 竖向翻页的ViewPager：上下滑动翻页，每页占满整个控件。页面由PagerAdapter提供（instantiateItem把
 * 页面加到本控件里，destroyItem把它移走），当前页和它上下相邻的页保留在控件中。
 */
public class VerticalViewPager extends ViewGroup {

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Converted to pixels in init; slower releases snap to the nearest page instead of flinging.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dp/s
    private static final int MAX_SETTLE_DURATION = 600; // ms
    private static final int INVALID_POINTER = -1;

    /** 翻页回调 */
    public interface OnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        public void onPageSelected(int position);

        public void onPageScrollStateChanged(int state);
    }

    /**
     * Pairs an adapter object with the page index it is laid out at; onLayout finds a child's
     * index by asking the adapter which object the child belongs to.
     */
    private static class ItemInfo {
        Object object;
        int position;
    }

    /**
     * After each populate, entries cover only the current page and its neighbours.
     */
    private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private PagerAdapter mAdapter;
    private int mCurItem;
    private OnPageChangeListener mOnPageChangeListener;
    private int mScrollState = SCROLL_STATE_IDLE;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private boolean mIsBeingDragged;
    private boolean mIsUnableToDrag;
    private float mInitialMotionY;
    private float mLastMotionX;
    private float mLastMotionY;
    private int mActivePointerId = INVALID_POINTER;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    public VerticalViewPager(Context context) {
        super(context);
        init(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = (int) (MIN_FLING_VELOCITY * context.getResources().getDisplayMetrics().density);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter is unregistered and told to destroy every page still held, inside
            // one startUpdate/finishUpdate pair, before the views go and the scroll returns to
            // page 0.
            registerObserver(mAdapter, false);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            mScroller.abortAnimation();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            registerObserver(mAdapter, true);
            // With mCurItem 0 this creates pages 0 and 1, or only page 0 for a one-page adapter.
            populate();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * support-v4 r7's PagerAdapter keeps (un)registerDataSetObserver package-private (only its own
     * ViewPager may listen), so they are reached by reflection. This is how this pager learns of
     * notifyDataSetChanged.
     */
    private void registerObserver(PagerAdapter adapter, boolean register) {
        try {
            Method method = PagerAdapter.class.getDeclaredMethod(
                    register ? "registerDataSetObserver" : "unregisterDataSetObserver", DataSetObserver.class);
            method.setAccessible(true);
            method.invoke(adapter, mObserver);
        } catch (Exception e) {
            throw new IllegalStateException("cannot observe PagerAdapter", e);
        }
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /** 保留当前页和上下相邻的页，其余的交给adapter销毁 */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        // The window is clamped to the adapter's range, e.g. with 5 pages item 0 keeps 0..1, item
        // 2 keeps 1..3 and item 4 keeps 3..4; a count of 0 gives end -1, so every entry is
        // destroyed and none is made.
        int start = Math.max(0, mCurItem - 1);
        int end = Math.min(count - 1, mCurItem + 1);
        mAdapter.startUpdate(this);
        // Walking backwards lets entries be removed by index without skipping the next one.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < start || ii.position > end) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            if (infoForPosition(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = mAdapter.instantiateItem(this, pos);
                mItems.add(ii);
            }
        }
        ItemInfo cur = infoForPosition(mCurItem);
        // The adapter learns which page is current before finishUpdate closes the batch.
        mAdapter.setPrimaryItem(this, mCurItem, cur != null ? cur.object : null);
        mAdapter.finishUpdate(this);
        // instantiateItem may have added children, and onLayout places them by item position, so a
        // new layout is needed.
        requestLayout();
    }

    /** adapter调用notifyDataSetChanged后：按getItemPosition更新或销毁已有的页，再补齐页面 */
    private void dataSetChanged() {
        int count = mAdapter.getCount();
        int newCurItem = mCurItem;
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            // POSITION_UNCHANGED keeps the page, POSITION_NONE destroys it, and any other value
            // moves it, taking the current page along when it is the one that moved.
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
                continue;
            }
            if (ii.position == mCurItem) {
                newCurItem = newPos;
            }
            ii.position = newPos;
        }
        mAdapter.finishUpdate(this);
        // The current item is clamped to the new range, e.g. item 4 becomes 2 when the count drops
        // to 3; the jump is immediate, and populate then recreates destroyed neighbours.
        newCurItem = Math.max(0, Math.min(newCurItem, count - 1));
        setCurrentItemInternal(newCurItem, false, 0);
    }

    private void setCurrentItemInternal(int item, boolean smoothScroll, int velocity) {
        int count = getCount();
        // changed is worked out after clamping, so asking for the page already current reports no
        // selection even if the scroll still has to settle.
        item = Math.max(0, Math.min(item, count - 1));
        boolean changed = mCurItem != item;
        mCurItem = item;
        populate();
        // A height of 0 before the first layout gives offset 0; onSizeChanged moves to the right
        // offset once the height is known.
        int destY = item * getHeight();
        if (smoothScroll) {
            smoothScrollTo(destY, velocity);
        } else {
            // Ending a running settle first stops computeScroll from moving the view away from the
            // jump target.
            completeScroll();
            scrollTo(0, destY);
        }
        if (changed && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    private void setScrollState(int newState) {
        if (mScrollState == newState) {
            return;
        }
        mScrollState = newState;
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(newState);
        }
    }

    private void smoothScrollTo(int y, int velocity) {
        int sy = getScrollY();
        int dy = y - sy;
        if (dy == 0) {
            completeScroll();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        int height = Math.max(1, getHeight());
        int duration;
        velocity = Math.abs(velocity);
        // With a velocity the duration is four times the time to cover the distance at that speed,
        // e.g. 300 pixels at 2000 px/s gives 4 * 150 = 600 ms; without one it grows with the share
        // of a page, 300 of 1000 pixels giving 260 ms; both are capped at 600 ms.
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(dy) / (float) velocity);
        } else {
            duration = (int) ((Math.abs(dy) / (float) height + 1) * 200);
        }
        duration = Math.min(duration, MAX_SETTLE_DURATION);
        setScrollState(SCROLL_STATE_SETTLING);
        mScroller.startScroll(0, sy, 0, dy, duration);
        // The scroller only computes positions; this schedules the frame whose computeScroll
        // applies them.
        postInvalidateOnAnimation();
    }

    private void completeScroll() {
        if (mScrollState == SCROLL_STATE_SETTLING) {
            mScroller.abortAnimation();
            // Aborting leaves the scroller at its end values, so moving to getFinalY lands exactly
            // on the target page.
            if (getScrollY() != mScroller.getFinalY()) {
                scrollTo(0, mScroller.getFinalY());
            }
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current Y and posts the next frame; once it has
        // finished, completeScroll switches the state back to idle.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            if (y != getScrollY()) {
                scrollTo(0, y);
            }
            postInvalidateOnAnimation();
            return;
        }
        completeScroll();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int height = getHeight();
        if (height <= 0 || mOnPageChangeListener == null) {
            return;
        }
        // Splits the offset into page and fraction, e.g. height 1000 and scrollY 2300 give page 2,
        // 300 pixels and 0.3.
        int position = t / height;
        int offsetPixels = t - position * height;
        mOnPageChangeListener.onPageScrolled(position, offsetPixels / (float) height, offsetPixels);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager takes the parent's spec size (0 when unspecified) and measures every child to
        // exactly that size, one page per view.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ItemInfo ii = infoForChild(child);
            if (ii != null) {
                // Page 3 of a 1000-pixel pager spans 3000 to 4000; a child with no matching item
                // is not laid out.
                int top = ii.position * height;
                child.layout(0, top, width, top + height);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputing the offset for the new height keeps the same page in view; a running settle
        // is ended first.
        if (h != oldh) {
            completeScroll();
            scrollTo(0, mCurItem * h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Up and cancel end the gesture here, and the pager never takes it at that point.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            mIsUnableToDrag = false;
            mActivePointerId = INVALID_POINTER;
            recycleVelocityTracker();
            return false;
        }
        // Once a gesture is decided, later events are answered from the flags without new checks.
        if (action != MotionEvent.ACTION_DOWN) {
            if (mIsBeingDragged) {
                return true;
            }
            if (mIsUnableToDrag) {
                return false;
            }
        }
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionX = ev.getX();
            mLastMotionY = mInitialMotionY = ev.getY();
            mActivePointerId = ev.getPointerId(0);
            mIsUnableToDrag = false;
            if (mScrollState == SCROLL_STATE_SETTLING) {
                // A touch during settling catches the page.
                mScroller.abortAnimation();
                mIsBeingDragged = true;
                setScrollState(SCROLL_STATE_DRAGGING);
            } else {
                completeScroll();
                mIsBeingDragged = false;
            }
            break;
        case MotionEvent.ACTION_MOVE: {
            int index = ev.findPointerIndex(mActivePointerId);
            if (index < 0) {
                break;
            }
            float x = ev.getX(index);
            float y = ev.getY(index);
            float xDiff = Math.abs(x - mLastMotionX);
            float yDiff = Math.abs(y - mLastMotionY);
            // A vertical move past the slop that beats the horizontal one starts the drag; a
            // horizontal move past the slop marks the gesture as not the pager's, and it stays
            // with the children.
            if (yDiff > mTouchSlop && yDiff > xDiff) {
                startDrag(y);
            } else if (xDiff > mTouchSlop) {
                mIsUnableToDrag = true;
            }
            break;
        }
        case MotionEvent.ACTION_POINTER_UP:
            onSecondaryPointerUp(ev);
            break;
        }
        // Intercepted events feed the velocity tracker too, so the fling measured at release
        // includes moves seen before the take-over.
        addMovement(ev);
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages the touch is refused, so this view gets no more events of the gesture.
        if (getCount() == 0) {
            return false;
        }
        addMovement(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mScroller.abortAnimation();
            mLastMotionX = ev.getX();
            mLastMotionY = mInitialMotionY = ev.getY();
            mActivePointerId = ev.getPointerId(0);
            break;
        case MotionEvent.ACTION_MOVE: {
            int index = ev.findPointerIndex(mActivePointerId);
            if (index < 0) {
                break;
            }
            float y = ev.getY(index);
            if (!mIsBeingDragged && Math.abs(y - mLastMotionY) > mTouchSlop) {
                startDrag(y);
            }
            if (mIsBeingDragged) {
                float deltaY = mLastMotionY - y;
                mLastMotionY = y;
                // The offset is clamped between the first and last page, so dragging past either
                // end stops there; 5 pages of 1000 pixels allow 0 to 4000.
                int maxY = Math.max(0, (getCount() - 1) * getHeight());
                int newY = (int) Math.max(0, Math.min(maxY, getScrollY() + deltaY));
                scrollTo(0, newY);
            }
            break;
        }
        case MotionEvent.ACTION_UP:
            if (mIsBeingDragged) {
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                int index = ev.findPointerIndex(mActivePointerId);
                float y = index >= 0 ? ev.getY(index) : mLastMotionY;
                int height = Math.max(1, getHeight());
                int currentPage = getScrollY() / height;
                float pageOffset = (getScrollY() - currentPage * height) / (float) height;
                int target;
                // A fling needs speed above mMinimumVelocity and travel past the slop since the
                // touch began; otherwise the page showing more than half wins, e.g. page 2 at
                // offset 0.6 gives 3.
                if (Math.abs(velocity) > mMinimumVelocity && Math.abs(y - mInitialMotionY) > mTouchSlop) {
                    // 手指向下滑回到上一页，向上滑到下一页
                    target = velocity > 0 ? currentPage : currentPage + 1;
                } else {
                    target = (int) (currentPage + pageOffset + 0.5f);
                }
                // The velocity shortens the settle; a target past the last page is clamped inside
                // setCurrentItemInternal.
                setCurrentItemInternal(target, true, velocity);
            }
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                // A cancelled drag settles back on the page it started from.
                setCurrentItemInternal(mCurItem, true, 0);
            }
            endDrag();
            break;
        case MotionEvent.ACTION_POINTER_DOWN: {
            int index = ev.getActionIndex();
            // The new finger drives the drag from its own position, so the page does not jump.
            mLastMotionY = ev.getY(index);
            mActivePointerId = ev.getPointerId(index);
            break;
        }
        case MotionEvent.ACTION_POINTER_UP:
            onSecondaryPointerUp(ev);
            break;
        }
        return true;
    }

    private void startDrag(float y) {
        mIsBeingDragged = true;
        mLastMotionY = y;
        setScrollState(SCROLL_STATE_DRAGGING);
        // Asks ancestors not to intercept the rest of this gesture.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endDrag() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;
        mActivePointerId = INVALID_POINTER;
        recycleVelocityTracker();
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == mActivePointerId) {
            // When the tracked finger lifts, the other of the first two pointers takes over and
            // the tracker is cleared so earlier moves do not skew the velocity.
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = ev.getY(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    private void addMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * The tracker is returned at the end of each gesture and obtained again on the next event.
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}

/*
 * Extends ListView with a horizontal row swipe. On each down, startTouch records the touched row
 * and attaches click listeners to its front and back views. checkSwipeStart turns a mostly
 * horizontal move past the touch slop into a swipe, either in onInterceptTouchEvent, which takes
 * events from the row, or in onTouchEvent, which cancels the list's own handling. While swiping,
 * onTouchEvent moves the front's translationX and on release animates it open or shut and updates
 * mOpenedPosition. An adapter data change clears the open row, and the next layout pass zeroes
 * every visible front's translation.
 */
package com.gallanix.ppmall.tools.view.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gallanix.ppmall.R;

/**
 * 可左滑露出背景的ListView，高度按所有行计算（放在ScrollView里用）。
 * 每行里有前景（swipeFrontView，默认R.id.front）叠在背景（swipeBackView，默认R.id.back）上：
 * 向左滑动前景，松手时滑过一半就停在打开位置，否则回到原处；打开时前景左移
 * “前景宽度 - offsetLeft”，也就是前景还留出offsetLeft宽。同时只打开一行。
 * 点击前景/背景分别通知BaseSwipeListViewListener的onClickFrontView/onClickBackView。
 */
public class SwipeMaxListView extends ListView {

    private int mFrontViewId = R.id.front;
    private int mBackViewId = R.id.back;
    /**
     * Set through the swipeOffsetLeft attribute or setOffsetLeft; openDistance reads it each time,
     * so a new value applies on the next swipe.
     */
    private float mOffsetLeft = 0;
    private long mAnimationTime;
    private BaseSwipeListViewListener mSwipeListViewListener;
    private int mTouchSlop;

    private int mOpenedPosition = INVALID_POSITION;// 打开的行（ListView中的位置）
    /**
     * Set by resetRows and consumed by the next layoutChildren, where the rebound rows are reset.
     */
    private boolean mResetRows = false;
    private int mDownPosition = INVALID_POSITION;
    private View mDownFront;
    private float mDownX;
    private float mDownY;
    /**
     * Translation the front had when the swipe began, so dragging an open row starts from its open
     * offset instead of zero.
     */
    private float mStartTranslation;
    private boolean mSwiping = false;

    private ListAdapter mSwipeAdapter;
    /**
     * Registered on the current adapter in setAdapter, so any data change closes rows on the next
     * layout.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetRows();
        }

        @Override
        public void onInvalidated() {
            resetRows();
        }
    };

    public SwipeMaxListView(Context context) {
        super(context);
        init(context, null);
    }

    public SwipeMaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwipeMaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mAnimationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
            mFrontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, mFrontViewId);
            mBackViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, mBackViewId);
            mOffsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, mOffsetLeft);
            mAnimationTime = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime, (int) mAnimationTime);
            a.recycle();
        }
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
        mSwipeListViewListener = swipeListViewListener;
    }

    /** 打开后前景还留出的宽度（px） */
    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    /** 关上打开的行 */
    public void closeOpenedItems() {
        if (mOpenedPosition != INVALID_POSITION) {
            View front = frontAt(mOpenedPosition);
            if (front != null) {
                animateFront(front, 0);
            }
            mOpenedPosition = INVALID_POSITION;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mSwipeAdapter != null) {
            // The observer moves to the new adapter, so a replaced adapter no longer resets rows.
            mSwipeAdapter.unregisterDataSetObserver(mObserver);
        }
        mSwipeAdapter = adapter;
        if (mSwipeAdapter != null) {
            mSwipeAdapter.registerDataSetObserver(mObserver);
        }
        resetRows();
        super.setAdapter(adapter);
    }

    /** 数据变了：行会重新绑定，全部回到关闭状态 */
    private void resetRows() {
        mOpenedPosition = INVALID_POSITION;
        mResetRows = true;
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (mResetRows) {
            mResetRows = false;
            // super.layoutChildren has run, so these children are already the rebound rows.
            for (int i = 0; i < getChildCount(); i++) {
                View front = getChildAt(i).findViewById(mFrontViewId);
                if (front != null) {
                    // Cancelling first keeps a running open or close animation from moving the
                    // front away from 0 again.
                    front.animate().cancel();
                    front.setTranslationX(0);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets ListView measure every row and take their total height;
        // the shift keeps the size inside the bits MeasureSpec leaves for size.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private View frontAt(int position) {
        // ListView positions count from the first visible row, so off-screen positions map to no
        // child and give null.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child == null ? null : child.findViewById(mFrontViewId);
    }

    /** 打开时前景左移的距离 */
    private float openDistance(View front) {
        // Example: a 1080 px wide front with offsetLeft 200 opens by 880; an offset wider than the
        // front gives 0.
        return Math.max(0, front.getWidth() - mOffsetLeft);
    }

    private void animateFront(View front, float translationX) {
        front.animate().translationX(translationX).setDuration(mAnimationTime);
    }

    /** 按下时记下行，并让这一行的前景/背景把点击报给监听器 */
    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mDownFront = null;
        mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
        if (mDownPosition == INVALID_POSITION) {
            return;
        }
        View child = getChildAt(mDownPosition - getFirstVisiblePosition());
        if (child == null) {
            return;
        }
        // Header rows count in ListView positions but not in the adapter, so they are subtracted
        // for the listener.
        final int itemPosition = mDownPosition - getHeaderViewsCount();
        mDownFront = child.findViewById(mFrontViewId);
        if (mDownFront != null) {
            // Listeners are replaced on every down and capture this row's adapter position, so a
            // click ending this gesture reports it.
            mDownFront.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSwipeListViewListener != null) {
                        mSwipeListViewListener.onClickFrontView(itemPosition);
                    }
                }
            });
        }
        View back = child.findViewById(mBackViewId);
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSwipeListViewListener != null) {
                        mSwipeListViewListener.onClickBackView(itemPosition);
                    }
                }
            });
        }
    }

    /** 横向移动超过触摸阈值且比纵向多时开始滑动这一行 */
    private boolean checkSwipeStart(MotionEvent ev) {
        if (mSwiping || mDownFront == null) {
            return mSwiping;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Example: with slop 24, a move of dx -30, dy 10 starts a swipe; dx -30, dy 40 does not,
        // leaving the list to scroll.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSwiping = true;
            // Restarting from here makes the front follow the finger from where the slop was
            // crossed instead of jumping by the slop distance.
            mDownX = ev.getX();
            mDownFront.animate().cancel();
            mStartTranslation = mDownFront.getTranslationX();
            if (mOpenedPosition != INVALID_POSITION && mOpenedPosition != mDownPosition) {
                closeOpenedItems();
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startTouch(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            if (checkSwipeStart(ev)) {
                // Intercepting sends the children a cancel and routes the rest of the gesture to
                // onTouchEvent, which then sees mSwiping set.
                return true;
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // onInterceptTouchEvent is not called while no child took the down, so the swipe start is
        // checked here too.
        if (action == MotionEvent.ACTION_MOVE && !mSwiping && checkSwipeStart(ev)) {
            // The list itself had the gesture so far: it stops pressing/scrolling the row.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        if (mSwiping) {
            float distance = openDistance(mDownFront);
            switch (action) {
            case MotionEvent.ACTION_MOVE:
                float x = mStartTranslation + ev.getX() - mDownX;
                // Clamped to [-distance, 0]: with distance 880 and start 0, a move of -300 gives
                // -300, a move of -1000 stops at -880, and rightward moves never pass 0.
                mDownFront.setTranslationX(Math.max(-distance, Math.min(0, x)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Open when past half the distance: with 880, a translation of -500 opens and -400
                // closes.
                boolean open = mDownFront.getTranslationX() < -distance / 2;
                animateFront(mDownFront, open ? -distance : 0);
                if (open) {
                    mOpenedPosition = mDownPosition;
                } else if (mOpenedPosition == mDownPosition) {
                    mOpenedPosition = INVALID_POSITION;
                }
                mSwiping = false;
                break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}

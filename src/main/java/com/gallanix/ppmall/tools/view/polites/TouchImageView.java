/*
 * Displays a drawable through its own Matrix: fitImage resets it to a centered whole-image fit
 * whenever the drawable or size changes, and that fit scale becomes the lower zoom bound. Pinches
 * scale about the focus point, and single-finger moves pan only while zoomed past the fit. After
 * each change, keepInView shifts the matrix to center or fill each axis before it is applied.
 * canScrollHorizontally reports whether an image edge still lies beyond the view, so an enclosing
 * pager pages only at the edge.
 */
package com.gallanix.ppmall.tools.view.polites;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片：图片先完整居中显示，双指捏合放大（最多4倍）或缩回，放大后单指拖动。
 * 图片拖到边缘前，外层ViewPager不会翻页（canScrollHorizontally）。
 */
public class TouchImageView extends ImageView {

    /**
     * Upper zoom bound relative to the fit scale, not to the drawable's pixel size.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private float mFitScale = 1f;// 完整显示时的缩放
    private ScaleGestureDetector mScaleDetector;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // MATRIX scale type makes setImageMatrix take effect instead of a built-in fit.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (getParent() != null) {
                    // Keeps the parent from intercepting the pinch as its own scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false without a drawable keeps the detector from reporting scale
                // steps.
                return getDrawable() != null;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = scale * detector.getScaleFactor();
                // Clamps the new scale between fit and four times fit; with a fit of 0.5, current
                // 1.8 and factor 1.5, target 2.7 becomes 2.0, so the applied factor is 2.0 / 1.8.
                target = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, target));
                float factor = target / scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                setImageMatrix(mMatrix);
                return true;
            }
        });
        // The superclass constructor may already have set a drawable while the detector was still
        // null, so the fit is computed here once the detector exists.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** 图片完整居中显示 */
    private void fitImage() {
        if (mScaleDetector == null) {
            return; // 还在父类构造函数里
        }
        mMatrix.reset();
        Drawable d = getDrawable();
        // Stays 1 when there is no drawable or no size yet, so the zoom bounds then start at scale
        // 1.
        mFitScale = 1f;
        if (d != null && getWidth() > 0 && getHeight() > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            mFitScale = getScale();
        }
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /** 图片在屏幕上的位置 */
    private RectF getImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // Fills the shared mRect, which the next call overwrites, so callers use the result before
        // calling again.
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        return mRect;
    }

    /** 比控件小的方向居中，比控件大的方向不留空边 */
    private void keepInView() {
        RectF r = getImageRect();
        if (r == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        float dx = 0;
        float dy = 0;
        if (r.width() <= w) {
            // Example: with width 1080, an image 800 wide with left 100 gives dx = 140 - 100 = 40,
            // centering it; a wider image with left 50 gets dx = -50, so no gap shows.
            dx = (w - r.width()) / 2f - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < w) {
            dx = w - r.right;
        }
        if (r.height() <= h) {
            dy = (h - r.height()) / 2f - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < h) {
            dy = h - r.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can track pointers even when the panning code
        // below ignores them.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mActivePointerId = event.getPointerId(0);
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE: {
            int index = event.findPointerIndex(mActivePointerId);
            if (index < 0) {
                break;
            }
            float x = event.getX(index);
            float y = event.getY(index);
            // Panning is skipped during a pinch and at fit scale, but the last position is still
            // updated below, so the image does not jump when panning starts.
            if (!mScaleDetector.isInProgress() && getScale() > mFitScale) {
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                keepInView();
                setImageMatrix(mMatrix);
            }
            mLastX = x;
            mLastY = y;
            break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
            int index = event.getActionIndex();
            if (event.getPointerId(index) == mActivePointerId) {
                int newIndex = index == 0 ? 1 : 0;
                mActivePointerId = event.getPointerId(newIndex);
                mLastX = event.getX(newIndex);
                mLastY = event.getY(newIndex);
            }
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mActivePointerId = MotionEvent.INVALID_POINTER_ID;
            break;
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = getImageRect();
        if (r == null) {
            return false;
        }
        if (direction < 0) {
            // A negative direction asks whether hidden image lies to the left; the half-pixel
            // margin ignores float rounding at an edge that keepInView has aligned.
            return r.left < -0.5f;
        }
        return r.right > getWidth() + 0.5f;
    }
}

/*
 * Draws one dot per page of the attached ViewPager in a centred row and colours the dot of the
 * pager's current item. The dot count is read live from the pager's adapter by getCount, and
 * measuring, drawing and a global layout check all use it, so the view resizes when the count
 * changes. setViewPager installs the pager's listener, redraws on page selection and forwards
 * scrolled and selected positions to this view's own listener.
 */
package com.gallanix.ppmall.tools.view.circleindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.gallanix.ppmall.R;

/**
 * ViewPager的圆点指示器：每页一个圆点，当前页的圆点用选中色。
 * setViewPager后它占用ViewPager的页面监听，翻页事件通过setOnPageChangeListener转给调用者。
 * 样式：ci_radius（圆点半径）、ci_margin（圆点间距）、ci_background（圆点颜色）、
 * ci_selected_background（当前页圆点颜色）。
 */
public class CircleIndicator extends View {

    private ViewPager mViewPager;
    private OnPageChangeListener mOnPageChangeListener;
    private int mRadius;
    private int mMargin;
    private int mColor = Color.parseColor("#CCCCCC");
    private int mSelectedColor = Color.parseColor("#2F9BE8");
    private int mKnownCount = 0;// 上次布局时的页数
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 翻页回调 */
    public interface OnPageChangeListener {
        public void onPageScrolled(int position);

        public void onPageSelected(int position);
    }

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        // Defaults are 4dp radius and 6dp gap rounded to pixels: at density 1.5, 4*1.5+0.5 = 6.5
        // gives 6 and 6*1.5+0.5 = 9.5 gives 9.
        mRadius = (int) (4 * density + 0.5f);
        mMargin = (int) (6 * density + 0.5f);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
            mRadius = a.getDimensionPixelSize(R.styleable.CircleIndicator_ci_radius, mRadius);
            mMargin = a.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, mMargin);
            mColor = a.getColor(R.styleable.CircleIndicator_ci_background, mColor);
            mSelectedColor = a.getColor(R.styleable.CircleIndicator_ci_selected_background, mSelectedColor);
            a.recycle();
        }
        mPaint.setStyle(Paint.Style.FILL);
        // The pager's adapter can be replaced or change its count without a page event; each
        // layout pass checks the count and redraws when it changed.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int count = getCount();
                if (count != mKnownCount) {
                    mKnownCount = count;
                    // The layout this requests calls back here, but the count then matches
                    // mKnownCount, so it does not repeat.
                    requestLayout();
                    invalidate();
                }
            }
        });
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Only the page index is forwarded from onPageScrolled; the offset values and scroll state
        // changes are not passed on.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrolled(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // onDraw reads the current item from the pager, so invalidating is enough to move
                // the highlight.
                invalidate();
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A new pager can change the count and so the width, hence both a remeasure and a redraw.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    private int getCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Width is the dots plus the gaps between them, e.g. 5 pages with radius 6 and margin 9
        // need 5*12 + 4*9 = 96 pixels plus padding; zero pages need only the padding.
        int width = getPaddingLeft() + getPaddingRight()
                + (count > 0 ? count * 2 * mRadius + (count - 1) * mMargin : 0);
        int height = getPaddingTop() + getPaddingBottom() + 2 * mRadius;
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count <= 0) {
            return;
        }
        int current = mViewPager.getCurrentItem();
        float total = count * 2 * mRadius + (count - 1) * mMargin;
        // The row is centred in the padded width, so it stays centred when the view is wider than
        // measured: a 96-pixel row in a 200-pixel view without padding starts at x 52.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == current ? mSelectedColor : mColor);
            // Dot i's centre is one radius past the row start plus i dot-and-gap steps, e.g. i = 2
            // with radius 6 and margin 9 gives 52 + 6 + 2*21 = 100.
            canvas.drawCircle(left + mRadius + i * (2 * mRadius + mMargin), cy, mRadius, mPaint);
        }
    }
}

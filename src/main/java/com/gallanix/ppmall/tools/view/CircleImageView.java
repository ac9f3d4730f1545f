/*
 * Clips the image to a circle centred in the padded area, with an optional filled disc behind it
 * and a stroked ring over it. init reads the four attributes once and fixes the paint styles.
 * onDraw works out centre and radius from the current size and padding on every frame, so nothing
 * is cached between layouts. The drawing order is fill, then the clipped image, then the border,
 * so the ring always covers the image edge.
 */
package com.gallanix.ppmall.tools.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gallanix.ppmall.R;

/**
 * 圆形头像：图片裁成圆形显示，可带边框（civ_border_width、civ_border_color）和底色
 * （civ_fill_color）。civ_border_overlay为true时边框压在图片上，否则图片缩在边框内。
 */
public class CircleImageView extends ImageView {

    /**
     * Border thickness in pixels; 0 draws no ring, and without overlay the image then keeps the
     * full radius.
     */
    private int mBorderWidth = 0;
    private int mBorderColor = Color.BLACK;
    private boolean mBorderOverlay = false;
    private int mFillColor = Color.TRANSPARENT;

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
            mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
            mBorderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
            mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
            mFillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
            a.recycle();
        }
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStyle(Paint.Style.FILL);
        // 头像填满圆形
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius fits the smaller padded side, e.g. 100×80 with no padding gives radius 40
        // centred at (50, 40); with no room left nothing is drawn, not even the fill.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        // Without overlay the image shrinks by the border width, e.g. radius 40 and border 4 give
        // an image radius of 36, so the ring sits outside the picture.
        float imageRadius = mBorderOverlay ? radius : radius - mBorderWidth;
        if (mFillColor != Color.TRANSPARENT) {
            mFillPaint.setColor(mFillColor);
            canvas.drawCircle(cx, cy, imageRadius, mFillPaint);
        }
        if (imageRadius > 0) {
            mClipPath.reset();
            mClipPath.addCircle(cx, cy, imageRadius, Path.Direction.CW);
            // Restoring to the saved count removes the circular clip before the border is drawn.
            int save = canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        }
        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so radius 40 and border 4 stroke at 38 and cover 36
            // to 40, keeping the ring inside the view.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}

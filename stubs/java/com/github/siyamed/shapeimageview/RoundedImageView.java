/*
 * Stand-in for com.github.siyamed.shapeimageview.RoundedImageView (android-shape-imageview),
 * written from the app's callers, which use it as a plain ImageView: an ImageView whose image is
 * drawn with rounded corners (8dp), by clipping to a rounded rectangle in onDraw.
 */
package com.github.siyamed.shapeimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

	private final Path clipPath = new Path();
	private final float radius;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The radius is fixed at 8dp; the library reads siRadius from layout attributes.
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		RectF bounds = new RectF(getPaddingLeft(), getPaddingTop(),
				w - getPaddingRight(), h - getPaddingBottom());
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}

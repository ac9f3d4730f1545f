/*
 * Draggable marker view that draws one of seven shape drawables as a single-colour silhouette,
 * sized to the drawable plus 8 pixels. Its picture and colour are enum values; getView reads their
 * codes, and getViewPicture and getViewColor turn codes back into values. Placement replaces the
 * view's FrameLayout params with left and top margins, so the view expects a FrameLayout parent.
 * Each draw decodes the current drawable again, tints its alpha mask with the current colour and
 * recycles the bitmap.
 */
package com.gallanix.ppmall.tools.view.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallanix.ppmall.R;

public class TouchDrawView extends TextView {

    public enum ViewPicture {

        CIRCULAR("1", R.drawable.p_round_hui),
        SQUARE("2", R.drawable.p_kuang_hui),
        CONFIRM("3", R.drawable.p_check_hui),
        CANCEL("4", R.drawable.p_close_hui),
        DOUBT("5", R.drawable.p_question_hui),
        ARROW("6", R.drawable.p_jt_hui),
        LINE("7", R.drawable.p_line_hui)

        ;

        /**
         * Drawable resource shown for this marker.
         */
        private int value;
        /**
         * Code string from "1" to "7"; getName returns this code, not the constant's name().
         */
        private String name;

        private ViewPicture(String name, int value) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

    }

    /**
     * Each colour pairs a code string with a hex colour for Color.parseColor; the codes do not
     * follow declaration order, for example BLUE is "6".
     */
    public enum ViewColor {
        RED("1", "#FF0000"), BLUE("6", "#007eff"), ORANGE("2", "#EB6100"), YELLOW("3",
                "#FFF100"), GREEN("4", "#22AC38"), CYAN("5", "#00B7EE"),
        PURPLE("7", "#601986");
        private String value;
        private String name;

        private ViewColor(String name, String value) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Marker size: the decoded bitmap's size plus 8, updated on every baseInit.
     */
    public float mWidth, mHeight;
    public Paint mPaint, mBorderPaint;
    /**
     * Last computed top-left margins in the parent.
     */
    public float left, top;
    private Bitmap mBitmap;
    private ViewPicture picture = ViewPicture.CIRCULAR;
    private ViewColor color = ViewColor.RED;


    public TouchDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseInit();

    }

    public TouchDrawView(Context context) {
        this(context, null);
    }

    public TouchDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setPicture(ViewPicture picturex) {
        picture = picturex;
        postInvalidate();
    }

    public void setColor(ViewColor colorx) {
        color = colorx;
        postInvalidate();
    }

    /**
     * Centres the marker on (centerX, centerY) using mWidth and mHeight from the latest decode,
     * which is the picture drawn last until the next onDraw runs baseInit.
     */
    public void setView(ViewPicture picturex, ViewColor colorx, float centerX,
                        float centerY) {
        picture = picturex;
        color = colorx;
        left = centerX - mWidth / 2;
        top = centerY - mHeight / 2;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) (left);
        layoutParams.topMargin = (int) (top);
        this.setLayoutParams(layoutParams);
        postInvalidate();
    }

    public void setView(ViewPicture picturex, ViewColor colorx) {
        picture = picturex;
        color = colorx;
        postInvalidate();
    }

    /**
     * Centres on (x, y) and clamps the result inside the parent; with mWidth 58 and x 50, left 21
     * is under 29 and snaps to 0; with parent width 500 and x 480, 480 + 29 > 500 puts left at
     * 442.
     */
    public void move(float x, float y) {

        left = x - mWidth / 2;
        top = y - mHeight / 2;
        int viewWidht = ((ViewGroup) this.getParent()).getWidth();
        int viewHeight = ((ViewGroup) this.getParent()).getHeight();
        if (left < mWidth / 2) {
            left = 0;
        } else if (x + mWidth / 2 > viewWidht) {
            left = viewWidht - mWidth;
        }
        if (top < mHeight / 2) {
            top = 0;
        } else if (y + mHeight / 2 > viewHeight) {
            top = viewHeight - mHeight;
        }
        // The params are a fixed 50 × 50, but onMeasure ignores the given specs, so the measured
        // size stays mWidth × mHeight.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(50,
                50);
        layoutParams.leftMargin = (int) left;
        layoutParams.topMargin = (int) top;
        this.setLayoutParams(layoutParams);

    }

    /**
     * Integer overload with the same steps as the float setView.
     */
    public void setView(ViewPicture picturex, ViewColor colorx, int centerX,
                        int centerY) {
        picture = picturex;
        color = colorx;
        left = centerX - mWidth / 2;
        top = centerY - mHeight / 2;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) (left);
        layoutParams.topMargin = (int) (top);
        this.setLayoutParams(layoutParams);
        postInvalidate();
    }

    public float[] getCenterLocation() {
        // Centre is taken from the laid-out position, so it lags behind a move until the next
        // layout.
        return new float[]{getLeft() + mWidth / 2, getTop() + mHeight / 2};
    }

    public String[] getView() {
        // Returns {picture code, colour code}, for example {"1", "1"} for the default red circle.
        return new String[]{picture.getName(), color.getName()};
    }

    /**
     * Called from the constructor and at the start of every onDraw, so the paints and bitmap match
     * the current picture and colour.
     */
    private void baseInit() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4.0f);
        mPaint.setColor(Color.WHITE);

        mBorderPaint = new Paint(mPaint);
        mBorderPaint.setColor(Color.parseColor(color.getValue()));

        mBitmap = BitmapFactory.decodeResource(this.getResources(),
                picture.getValue());
        // Adds 8 pixels to each dimension of the drawable.
        mWidth = mBitmap.getWidth() + 8;
        mHeight = mBitmap.getHeight() + 8;
    }

    /**
     * Returns a filtered copy at half the width and height.
     */
    private static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        baseInit();
        mBorderPaint.setColor(Color.parseColor(color.getValue()));
        // Only the alpha channel is kept, so the drawable's own colours are replaced by
        // mBorderPaint's colour.
        Bitmap alphaBitmap = mBitmap.extractAlpha();
        canvas.drawBitmap(alphaBitmap, 0, 0, mBorderPaint);
        // The bitmap is recycled right after drawing; the next onDraw decodes a new one through
        // baseInit.
        mBitmap.recycle();

    }

    /**
     * Returns {screen x, screen y, width, height}; the size comes from measuring v with
     * unspecified specs, which replaces v's current measured size.
     */
    public int[] getLocation(View v) {
        int[] loc = new int[4];
        int[] localtion = new int[2];
        v.getLocationOnScreen(localtion);
        loc[0] = localtion[0];
        loc[1] = localtion[1];
        int w = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        loc[2] = v.getMeasuredWidth();
        loc[3] = v.getMeasuredHeight();
        return loc;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes only from the decoded bitmap; the parent's constraints are ignored.
        this.setMeasuredDimension((int) mWidth, (int) mHeight);
    }

    /**
     * value must be non-null; any code other than "1" to "6" maps to PURPLE.
     */
    public static ViewColor getViewColor(String value) {
        return value.equals(ViewColor.RED.getName()) ? ViewColor.RED :
                value.equals(ViewColor.BLUE.getName()) ? ViewColor.BLUE :
                        value.equals(ViewColor.ORANGE.getName()) ? ViewColor.ORANGE :
                                value.equals(ViewColor.YELLOW.getName()) ? ViewColor.YELLOW :
                                        value.equals(ViewColor.GREEN.getName()) ? ViewColor.GREEN :
                                                value.equals(ViewColor.CYAN.getName()) ? ViewColor.CYAN :
                                                        ViewColor.PURPLE;
    }

    /**
     * value must be non-null; any code not listed, including "6", maps to ARROW.
     */
    public static ViewPicture getViewPicture(String value) {
        return value.equals(ViewPicture.CIRCULAR.getName()) ? ViewPicture.CIRCULAR :
                value.equals(ViewPicture.SQUARE.getName()) ? ViewPicture.SQUARE :
                        value.equals(ViewPicture.CONFIRM.getName()) ? ViewPicture.CONFIRM :
                                value.equals(ViewPicture.CANCEL.getName()) ? ViewPicture.CANCEL :
                                        value.equals(ViewPicture.DOUBT.getName()) ? ViewPicture.DOUBT :
                                                value.equals(ViewPicture.LINE.getName()) ? ViewPicture.LINE :
                                                        ViewPicture.ARROW;
    }

    /**
     * Decodes the resource at a reduced sample size, then scales it to exactly reqWidth ×
     * reqHeight, ignoring the aspect ratio.
     */
    public static Bitmap decodeBitmap(Resources res, int resId, int reqWidth,
                                      int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, op);

        // Raw height and width of image
        final int widthRatio = (int) Math.ceil(op.outWidth / (float) reqWidth);
        final int heightRatio = (int) Math.ceil(op.outHeight
                / (float) reqHeight);
        // Subsampling applies only when both dimensions exceed the request, and the larger ratio
        // is used; 400 × 300 into 100 × 100 gives ratios 4 and 3, so inSampleSize is 4 and the 100
        // × 75 result is then stretched to 100 × 100.
        if (widthRatio > 1 && heightRatio > 1) {
            if (widthRatio > heightRatio) {
                op.inSampleSize = widthRatio;
            } else {
                op.inSampleSize = heightRatio;
            }
        }

        // Decode bitmap with inSampleSize set
        op.inJustDecodeBounds = false;
        Bitmap zoomBitmap = BitmapFactory.decodeResource(res, resId, op);
        return Bitmap.createScaledBitmap(zoomBitmap, reqWidth,
                reqHeight, true);

    }

}

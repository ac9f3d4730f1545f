/*
 * Draws 27 index labels down the padded height in equal slots and maps each touch Y to a slot. A
 * touch landing on a new slot reports that letter once, shows it in the optional TextView and
 * highlights it; up or cancel clears the highlight, hides that TextView and puts back the
 * background saved at touch down. choose is shared by onTouchEvent and onDraw and holds the
 * highlighted index or -1.
 */
package com.gallanix.ppmall.tools.view.addrlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条（A-Z和#）：按下或滑过某个字母时通知OnTouchingLetterChangedListener，
 * 并在setTextView设置的TextView里显示这个字母。
 */
public class SideBar extends View {

    /** 26个字母和#（#是非字母开头的联系人，排在最后） */
    private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#" };

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int choose = -1;// 选中的字母
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;
    private Drawable mNormalBackground;

    /** 触摸的字母改变时的回调 */
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 显示当前字母的TextView（按下时显示，抬起时隐藏） */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        // Each letter gets an equal slot and the text is 80% of a slot but at most 12sp, e.g. a
        // 540-pixel padded height gives 20-pixel slots and 16-pixel text whenever 12sp is larger.
        float singleHeight = height / (float) letters.length;
        float textSize = Math.min(singleHeight * 0.8f,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#2F9BE8") : Color.parseColor("#666666"));
            float xPos = width / 2f - paint.measureText(letters[i]) / 2f;
            // Adding half the text size to the slot centre lowers the baseline so the glyph sits
            // roughly centred in its slot.
            float yPos = getPaddingTop() + singleHeight * i + singleHeight / 2f + textSize / 2f;
            canvas.drawText(letters[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Y maps linearly onto the 27 slots, e.g. padded height 540 and a touch 100 pixels below
        // the top padding give (int)(100 / 540 * 27) = 5, letter F; indexes outside 0..26 are
        // dropped by the range check below.
        final int index = height <= 0 ? -1
                : (int) ((event.getY() - getPaddingTop()) / height * letters.length);// 点击的字母
        switch (action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            setBackground(mNormalBackground);
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            break;
        case MotionEvent.ACTION_DOWN:
            // The background in use at each press is saved so the up or cancel branch can put it
            // back.
            mNormalBackground = getBackground();
            setBackground(new ColorDrawable(0x33000000));
            // fall through: the pressed letter counts as touched
        default:
            // Comparing with choose reports each letter once while the finger stays on it, not on
            // every move event.
            if (index != choose && index >= 0 && index < letters.length) {
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(letters[index]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                choose = index;
                invalidate();
            }
            break;
        }
        // Returning true for every event keeps the whole gesture, moves and the final up included,
        // on this view.
        return true;
    }
}

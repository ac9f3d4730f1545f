/*
 * Shows the clear icon in the right compound drawable slot only while the field is focused or has
 * text, and treats a tap released over that icon as a clear. init captures the icon once, and
 * every focus or text change goes through updateClearIcon, which swaps the right drawable in or
 * out while keeping the other three slots.
 */
package com.gallanix.ppmall.tools.view.addrlist;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.gallanix.ppmall.R;

/**
 * 带清除按钮的输入框：获得焦点或有内容时右边显示清除按钮，点它清空内容并通知OnClickClear。
 * 清除按钮取布局里设置的右侧图片（drawableRight），没有设置时用R.drawable.emotionstore_progresscancelbtn。
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;
    private OnClickClear onClickClear;

    /** 点击清除按钮的回调 */
    public interface OnClickClear {
        public void onClear();
    }

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right drawable; setBounds is needed because setCompoundDrawables uses the
        // bounds as given rather than the intrinsic size.
        Drawable clear = getCompoundDrawables()[2];
        if (clear == null) {
            clear = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
        }
        clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
        mClearDrawable = clear;
        updateClearIcon();
    }

    public void setOnClickClear(OnClickClear onClickClear) {
        this.onClickClear = onClickClear;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon area runs from where the total right padding begins to where the plain
            // padding begins, e.g. width 300, total right padding 60 and padding 10 give x between
            // 240 and 290; only x is checked, so any height on that strip counts.
            boolean onClear = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onClear) {
                // The gesture ends here; the text view sees it cancelled so it does not place the
                // cursor or open the keyboard again.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                // setText triggers onTextChanged, which drops the icon if the field has no focus;
                // while focused it stays.
                setText("");
                if (onClickClear != null) {
                    onClickClear.onClear();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    /** 有焦点或有内容时显示清除按钮 */
    private void updateClearIcon() {
        if (mClearDrawable == null) {
            return; // 还在父类构造函数里
        }
        boolean visible = isFocused() || length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? mClearDrawable : null;
        // Comparing by reference skips setCompoundDrawables when the icon is already in the wanted
        // state.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }
}

package com.gallanix.ppmall.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的RelativeLayout。
 * The window must resize for the soft keyboard (adjustResize): the layout then gets shorter when
 * the keyboard shows and regains its full height when the keyboard hides.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

    /** 软键盘弹出 */
    private static final int KEYBOARD_STATE_SHOW = -3;
    /** 软键盘收起 */
    private static final int KEYBOARD_STATE_HIDE = -2;

    private int mFullHeight = 0;// 没有软键盘时的高度
    private int mWidth = 0;
    private boolean mHasKeyboard = false;
    private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

    public interface IOnKeyboardStateChangedListener {
        public void onKeyboardStateChanged(int state);
    }

    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
        this.onKeyboardStateChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != mWidth) {
            // A new width (first layout or rotation) starts over: this height is the full one.
            mWidth = w;
            mFullHeight = h;
            mHasKeyboard = false;
            return;
        }
        // Equal or taller means no keyboard. A taller height also becomes the new full height,
        // which corrects a first layout taken while the keyboard was up.
        if (h >= mFullHeight) {
            mFullHeight = h;
            // HIDE is reported only after a SHOW, and each state is reported once per change.
            if (mHasKeyboard) {
                mHasKeyboard = false;
                if (onKeyboardStateChangedListener != null) {
                    onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
                }
            }
        } else if (!mHasKeyboard) {
            // Any height below the full one counts as the keyboard being shown. There is no
            // minimum difference.
            mHasKeyboard = true;
            if (onKeyboardStateChangedListener != null) {
                onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
            }
        }
    }
}

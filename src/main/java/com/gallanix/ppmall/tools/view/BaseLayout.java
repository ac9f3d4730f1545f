/*
 * Wraps a content view under a shared title bar with left, middle and right slots, inside a
 * RelativeLayout with the default background colour. The two content constructors inflate the
 * title bar, pin it to the top, add the content below it, look up the three slot FrameLayouts and
 * hide the bar. Each setTitle call shows the bar. For a non-null view it also replaces that slot's
 * contents, tags the view with its slot constant and routes the view's clicks to onClick. onClick
 * reads that tag, checks the slot's Boolean tag and forwards the click to the registered
 * BarClickListener.
 */
package com.gallanix.ppmall.tools.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gallanix.ppmall.R;

/**
 * 基本的Activity外观，提供一个带有标题的横幅
 *
 */
public class BaseLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Integer tags put on the views placed in the slots, so onClick can tell which slot was
     * clicked.
     */
    public final static int TAG_LEFT = 1;
    public final static int TAG_MIDDLE = 2;
    public final static int TAG_RIGHT = 3;
    public final static int TAG_NEAR_LEFT = 4 ; //靠近标题的左边图标
    /**
     * Slot containers found inside the title bar; each gets a Boolean tag of true once a view is
     * placed in it, and onClick needs that before forwarding.
     */
    private FrameLayout mLeft;
    private FrameLayout mMiddle;
    private FrameLayout mRight;
    /**
     * Inflated title bar; it starts GONE and becomes visible on the first setTitle call, even one
     * passed null.
     */
    private View mTitlebar;
    /**
     * Must be set with setBarClickListener before any filled slot is clicked, because onClick
     * calls it directly.
     */
    private BarClickListener mBarClickListener = null;

    /**
     * One callback per slot, matching the TAG constants that onClick checks.
     */
    public interface BarClickListener {
        public void onClickLeft();

        public void onClickMiddle();

        public void onClickRight();
    }

    /**
     * Leaves the title bar and slot fields unset, so the setTitle methods and onClick need one of
     * the other constructors.
     */
    public BaseLayout(Context context) {
        super(context);
    }

    /**
     * Inflates the layout resource as the content and otherwise builds the same structure as the
     * View constructor.
     */
    public BaseLayout(Context context, int resource) {
        super(context);
        setBackgroundColor(this.getResources().getColor(R.color.default_bg_color));
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its root layout params are dropped and lp below decides its
        // size and position.
        mTitlebar = inflater.inflate(R.layout.vw_generic_title, null);
        RelativeLayout.LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(mTitlebar, lp);

        View inflate = inflater.inflate(resource, null);
        RelativeLayout.LayoutParams lp2 = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Anchors the content below the sibling with id lyTitleBar so it fills the space under the
        // bar.
        lp2.addRule(RelativeLayout.BELOW, R.id.lyTitleBar);
        addView(inflate, lp2);
        mLeft = (FrameLayout) mTitlebar.findViewById(R.id.fl_title_left);
        mRight = (FrameLayout) mTitlebar.findViewById(R.id.fl_title_right);
        mMiddle = (FrameLayout) mTitlebar.findViewById(R.id.fl_title_middle);
        // Hidden until a setTitle method supplies something to show.
        mTitlebar.setVisibility(View.GONE);
    }

    /**
     * Same steps as the resource constructor, but takes a content view that is already built.
     */
    public BaseLayout(Context context, View inflate) {
        super(context);
        setBackgroundColor(this.getResources().getColor(R.color.default_bg_color));
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTitlebar = inflater.inflate(R.layout.vw_generic_title, null);
        RelativeLayout.LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(mTitlebar, lp);

        RelativeLayout.LayoutParams lp2 = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.BELOW, R.id.lyTitleBar);
        addView(inflate, lp2);
        mLeft = (FrameLayout) mTitlebar.findViewById(R.id.fl_title_left);
        mRight = (FrameLayout) mTitlebar.findViewById(R.id.fl_title_right);
        mMiddle = (FrameLayout) mTitlebar.findViewById(R.id.fl_title_middle);
        mTitlebar.setVisibility(View.GONE);
    }


    /**
     * 设置左边布局显示
     *
     * @param view
     */
    public void setTitleLeft(View view) {
        // The bar is shown first, so passing null only reveals it and leaves the slot unchanged.
        if (mTitlebar.getVisibility() == View.GONE) {
            mTitlebar.setVisibility(View.VISIBLE);
        }
        if (view != null) {
            // Clears the slot so each call replaces the old view instead of stacking a new one on
            // it.
            mLeft.removeAllViews();
            view.setOnClickListener(this);
            // onClick casts this tag to Integer to find the slot.
            view.setTag(TAG_LEFT);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            mLeft.addView(view, lp);
            // Marks the slot as filled; onClick reads this Boolean before calling the listener.
            mLeft.setTag(true);
        }
    }

    /**
     * 设置右边布局显示
     *
     * @param view
     */
    public void setTitleRight(View view) {
        if (mTitlebar.getVisibility() == View.GONE) {
            mTitlebar.setVisibility(View.VISIBLE);
        }
        if (view != null) {
            mRight.removeAllViews();
            view.setOnClickListener(this);
            view.setTag(TAG_RIGHT);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Same steps as setTitleLeft, applied to the right container.
            lp.gravity = Gravity.CENTER_VERTICAL;
            mRight.addView(view, lp);
            mRight.setTag(true);
        }
    }

    /**
     * 设置中间布局显示
     *
     * @param view
     */
    public void setTitleMiddle(View view) {
        if (mTitlebar.getVisibility() == View.GONE) {
            mTitlebar.setVisibility(View.VISIBLE);
        }
        if (view != null) {
            mMiddle.removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Unlike the side slots, the middle view is centred both ways, and its params are set
            // on the view before it is added.
            lp.gravity = Gravity.CENTER;
            view.setTag(TAG_MIDDLE);
            view.setLayoutParams(lp);
            view.setOnClickListener(this);
            mMiddle.addView(view);
            mMiddle.setTag(true);
        }
    }

    public void setBarClickListener(BarClickListener listener) {
        mBarClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only views added by a setTitle method carry an Integer tag; for example, tag 2 with
        // mMiddle tagged true calls onClickMiddle.
        int tag = (Integer) v.getTag();
        if (tag == TAG_LEFT) {
            boolean key = (Boolean) mLeft.getTag();
            if (key) {
                mBarClickListener.onClickLeft();
            }
        } else if (tag == TAG_MIDDLE) {
            boolean key = (Boolean) mMiddle.getTag();
            if (key) {
                mBarClickListener.onClickMiddle();
            }
        } else if (tag == TAG_RIGHT) {
            boolean key = (Boolean) mRight.getTag();
            if (key) {
                mBarClickListener.onClickRight();
            }
        }
    }
}

/*
 * Wraps one grid picture in a RelativeLayout inflated from a layout resource, with two overlay
 * marks that callers show or hide independently of the picture. Each constructor runs the same
 * inflation, so the three child views exist right after construction.
 */
package com.gallanix.ppmall.tools.view.ninegridlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallanix.ppmall.R;

/**
 * 单张图片的格子：图片（iv_ngrid_layout）上可显示“有新留言”的圆点（iRound）和“新版本”标记（iNew）。
 */
public class EditImageView extends RelativeLayout {

    private ImageView iv_ngrid_layout;
    private ImageView iRound;
    private ImageView iNew;

    public EditImageView(Context context) {
        super(context);
        init(context);
    }

    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this view makes the layout's children its own children, so the lookups
        // below search this view's subtree.
        LayoutInflater.from(context).inflate(R.layout.edit_image_view, this, true);
        iv_ngrid_layout = (ImageView) findViewById(R.id.iv_ngrid_layout);
        iRound = (ImageView) findViewById(R.id.iRound);
        iNew = (ImageView) findViewById(R.id.iNew);
    }

    /**
     * Callers load the picture into this view directly; the marks are not affected.
     */
    public ImageView getIv_ngrid_layout() {
        return iv_ngrid_layout;
    }

    /** 显示新留言圆点 */
    public void setRound() {
        iRound.setVisibility(View.VISIBLE);
    }

    /** 隐藏新留言圆点 */
    public void setRoundNot() {
        iRound.setVisibility(View.GONE);
    }

    /** 显示新版本标记 */
    public void setNew() {
        iNew.setVisibility(View.VISIBLE);
    }

    /** 隐藏新版本标记 */
    public void setNewNot() {
        // GONE rather than INVISIBLE also takes the mark out of the layout.
        iNew.setVisibility(View.GONE);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        iv_ngrid_layout.setScaleType(scaleType);
    }
}

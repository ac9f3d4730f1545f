/*
 * Grid adapter showing one square thumbnail per view in a list of FrameLayouts; it takes each
 * image address from a nested FrameLayout's tag and highlights the cell whose index matches the
 * current pager position.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.tools.utils.DisplayUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PictureDetailsGridAdapter extends BaseAdapter {
    private List<View> lists;
    private Context mContext;
    private int viewPagerPosition = 0;
    private int imageWidh = 0;
    private BitmapUtils mBitmapUtils;

    public PictureDetailsGridAdapter(Context context, List<View> lists) {
        super();
        mContext = context;
        this.lists = lists;
        // Cell side is a third of the screen width after subtracting 30 px; for example, (1080 -
        // 30) / 3 = 350.
        imageWidh = (DisplayUtil.getDisplayWidthPixels(mContext) - 30) / 3;
        // The context must be a BaseActivity, whose shared bitmapUtils loads every thumbnail.
        this.mBitmapUtils = ((BaseActivity) mContext).bitmapUtils;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.picture_details_grid_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.iamge);
            mViewHolder.imageViewBox = (RelativeLayout) convertView.findViewById(R.id.imageBox);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        LayoutParams lp = mViewHolder.imageViewBox.getLayoutParams();
        // Width and height get the same value, so each cell is square; requestLayout applies the
        // change to recycled cells too.
        lp.height = lp.width = imageWidh;
        mViewHolder.imageViewBox.requestLayout();
        mBitmapUtils.display(mViewHolder.imageView, getUrl(lists.get(position)));

        // The highlight background is set or cleared on every bind, because a recycled cell may
        // still carry the previous state.
        if (position == viewPagerPosition) {
            mViewHolder.imageViewBox.setBackgroundResource(R.drawable.p_picture_details_images_brood);
        } else {
            mViewHolder.imageViewBox.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    /**
     * Moving the highlight triggers a redraw of all cells so the old one loses its background.
     */
    public void setViewPagerPosition(int position) {
        viewPagerPosition = position;
        this.notifyDataSetChanged();
    }

    /** 取第一个 FrameLayout 子视图的 tag 作为图片地址 */
    private String getUrl(View mView) {
        // Each entry in lists must be a FrameLayout or this cast throws, and the matched child's
        // tag must be non-null.
        FrameLayout mFrameLayout = (FrameLayout) mView;
        for (int i = 0; i < mFrameLayout.getChildCount(); i++) {
            if (mFrameLayout.getChildAt(i) instanceof FrameLayout) {
                return ((FrameLayout) mFrameLayout.getChildAt(i)).getTag().toString();
            }
        }
        return "";
    }

    public static class ViewHolder {
        public ImageView imageView;
        public RelativeLayout imageViewBox;
    }
}

/*
 * Shows discussion files, one row per CommentList with its text, its creation time as formatted by
 * DateUtils, and a strip of picture thumbnails. The static addThumbnail builds each thumbnail and
 * is shared with the message files list; it takes the row's whole picture list, the thumbnail's
 * index and a mode string, and on tap passes all three to ShowFileImageActivity. Rows are
 * recycled, so every bind clears the strip and builds it again.
 */
package com.gallanix.ppmall.activity.file.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.file.ShowFileImageActivity;
import com.gallanix.ppmall.activity.file.io.CommentImage;
import com.gallanix.ppmall.activity.file.io.CommentList;
import com.gallanix.ppmall.tools.utils.BitmapHelp;
import com.gallanix.ppmall.tools.utils.DateUtils;
import com.gallanix.ppmall.tools.utils.DisplayUtil;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Discussion files: one row per discussion (text, time and a strip of its pictures); tapping a
 * picture opens ShowFileImageActivity in mode "comment" at that picture.
 */
public class PullToRefreshListViewAdapter extends BaseAdapter {

    private Context context;
    private List<CommentList> list;
    private BitmapUtils bitmapUtils;

    public PullToRefreshListViewAdapter(Context context, List<CommentList> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_file_image_item, parent, false);
        }
        CommentList item = list.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getComment_detail());
        ((TextView) convertView.findViewById(R.id.time)).setText(DateUtils
                .getStandardDate(item.getCreate_time()));

        LinearLayout imageBox = (LinearLayout) convertView.findViewById(R.id.imageBox);
        // addThumbnail only appends; without clearing, a reused row would show the old row's
        // pictures ahead of the new ones.
        imageBox.removeAllViews();
        // A null picture list is treated as empty, leaving the strip blank.
        List<CommentImage> images = item.getImage_list() == null
                ? new ArrayList<CommentImage>() : item.getImage_list();
        for (int i = 0; i < images.size(); i++) {
            // Index i lets the viewer open at the tapped picture while still holding every picture
            // of the row.
            addThumbnail(context, bitmapUtils, imageBox,
                    images.get(i).getImage_small_src(), images, i, "comment");
        }
        return convertView;
    }

    /**
     * Adds a square picture to the strip of a file row (shared with the message files list); a tap
     * opens ShowFileImageActivity in the given mode at that picture of the row's images.
     */
    static void addThumbnail(final Context context, BitmapUtils bitmapUtils, LinearLayout strip,
            String url, final List<?> images, final int index, final String mode) {
        ImageView image = new ImageView(context);
        // Both the 70 side and the 5 right margin pass through DisplayUtil.dip2px before being
        // used as layout sizes; the margin spaces neighbouring thumbnails.
        int size = DisplayUtil.dip2px(context, 70);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = DisplayUtil.dip2px(context, 5);
        image.setLayoutParams(params);
        // CENTER_CROP fills the square even when the picture is not square.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The background drawable shows in the cell until display has loaded the url.
        image.setImageResource(R.drawable.p_edit_picture_image_bg);
        bitmapUtils.display(image, url);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowFileImageActivity.class);
                Bundle bundle = new Bundle();
                // The cast only succeeds when the list passed in implements Serializable, as
                // ArrayList does; the Bundle needs it to carry the list.
                bundle.putSerializable("images", (Serializable) images);
                bundle.putInt("position", index);
                intent.putExtra("bundle", bundle);
                // The mode travels as its own extra beside the bundle; it is "comment" from this
                // list and "leave" from the message files list.
                intent.putExtra("mode", mode);
                context.startActivity(intent);
            }
        });
        strip.addView(image);
    }
}

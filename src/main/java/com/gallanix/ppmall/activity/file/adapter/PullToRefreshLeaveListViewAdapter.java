/*
 * Shows message files, one row per LeaveList with its title and a strip of picture thumbnails.
 * Thumbnails come from PullToRefreshListViewAdapter.addThumbnail with mode "leave", so a tap opens
 * the viewer on the row's whole picture list at the tapped index.
 */
package com.gallanix.ppmall.activity.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.file.io.LeaveList;
import com.gallanix.ppmall.activity.message.io.LeaveImage;
import com.gallanix.ppmall.tools.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Message files: one row per message (its text and a strip of its pictures); tapping a picture
 * opens ShowFileImageActivity in mode "leave" at that picture.
 */
public class PullToRefreshLeaveListViewAdapter extends BaseAdapter {

    private Context context;
    private List<LeaveList> list;
    private BitmapUtils bitmapUtils;

    public PullToRefreshLeaveListViewAdapter(Context context, List<LeaveList> list) {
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
        LeaveList item = list.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getLeave_title());
        // The row layout is shared with the discussion files list, which fills the time view;
        // message rows have no time, so it is hidden.
        convertView.findViewById(R.id.time).setVisibility(View.GONE);

        LinearLayout imageBox = (LinearLayout) convertView.findViewById(R.id.imageBox);
        // addThumbnail only appends, so a recycled row would keep the previous row's thumbnails
        // and grow on each reuse without this clearing.
        imageBox.removeAllViews();
        // A missing picture list becomes empty, giving a row with an empty strip.
        List<LeaveImage> images = item.getLeave_image() == null
                ? new ArrayList<LeaveImage>() : item.getLeave_image();
        for (int i = 0; i < images.size(); i++) {
            // Each thumbnail gets the whole list and its own index; the third of four pictures
            // opens the viewer at position 2.
            PullToRefreshListViewAdapter.addThumbnail(context, bitmapUtils, imageBox,
                    images.get(i).getImage_small_src(), images, i, "leave");
        }
        return convertView;
    }
}

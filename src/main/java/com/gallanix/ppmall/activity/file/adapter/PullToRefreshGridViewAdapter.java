/*
 * Shows a grid of pictures, one ImageList per cell, loading each cell's picture from its image_src
 * through a BitmapUtils obtained once in the constructor.
 */
package com.gallanix.ppmall.activity.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.file.io.ImageList;
import com.gallanix.ppmall.tools.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Grid of my collected pictures, one picture per cell.
 */
public class PullToRefreshGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<ImageList> list;
    private BitmapUtils bitmapUtils;

    public PullToRefreshGridViewAdapter(Context context, List<ImageList> list) {
        this.context = context;
        this.list = list;
        // The loader is obtained with the application context rather than the context passed in.
        bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        // list must not be null; an empty list gives an empty grid.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.file_image_item, parent, false);
        }
        // No holder is kept, so the ImageView is looked up on every bind before display loads the
        // new picture into it.
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        bitmapUtils.display(image, list.get(position).getImage_src());
        return convertView;
    }
}

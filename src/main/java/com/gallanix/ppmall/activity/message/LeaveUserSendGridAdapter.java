/*
 * Adapts a list of LeaveImage entries to a grid in which each cell shows the entry's small-preview
 * source, loaded through the hosting activity's bitmapUtils. The list is held by reference, so a
 * caller that adds to it and then calls notifyDataSetChanged updates the grid.
 */
package com.gallanix.ppmall.activity.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.message.io.LeaveImage;

import java.util.List;

/**
 * Grid of the small previews of a message's pictures.
 */
public class LeaveUserSendGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<LeaveImage> images;

	public LeaveUserSendGridAdapter(Context context, List<LeaveImage> images) {
		this.mContext = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused, and only a missing cell is inflated, so the image is bound
		// again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.message_gridview_item, parent, false);
		}
		// The context must be a BaseActivity because its bitmapUtils does the loading; any other
		// context fails the cast on the next line.
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		((BaseActivity) mContext).bitmapUtils.display(image,
				images.get(position).getImage_small_src());
		return convertView;
	}
}

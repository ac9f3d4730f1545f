/*
 * Backs a picture grid in which every list entry except the last is shown as a remote image with a
 * close badge, and the last entry is always drawn as an add-picture button whatever it contains.
 * Clicks are not handled here but forwarded to the OnAddPicture callback, which decides how
 * entries are added or removed. The adapter only reads the list it was given and loads images
 * through the hosting activity's shared BitmapUtils.
 */
package com.gallanix.ppmall.activity.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ImageWallAdapter extends BaseAdapter {
    private Context mContext;
    private List<office_case> lists;
    private OnAddPicture addPicture;
    private BitmapUtils bitmapUtils;

    /**
     * Callback for the grid's two actions: addPicture comes from the trailing cell, and
     * removePicture comes from any other cell with the tapped position and its entry.
     */
    public interface OnAddPicture {
        void addPicture();

        void removePicture(int position, office_case officeCase);
    }

    public ImageWallAdapter(Context mContext, List<office_case> lists,
                            OnAddPicture addPicture) {
        this.mContext = mContext;
        this.lists = lists;
        this.addPicture = addPicture;
        // The context must be a BaseActivity or this cast throws; the adapter reuses that
        // activity's image loader rather than creating its own.
        this.bitmapUtils=((BaseActivity) mContext).bitmapUtils;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each branch below resets the listener and close-badge visibility
        // it relies on instead of trusting the inflated defaults.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.gridview_item, null);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView
                    .findViewById(R.id.imageView);
            holder.close = (ImageView) convertView
                    .findViewById(R.id.imageViewClose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The last cell is the "add picture" button
        if (position == lists.size() - 1) {
            holder.picture.setImageResource(R.drawable.p_add_pice);
            holder.close.setVisibility(View.GONE);
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addPicture != null)
                        addPicture.addPicture();
                }
            });

        } else {
            holder.close.setVisibility(View.VISIBLE);
            // Clears any add-picture listener left on a recycled view that earlier held the last
            // cell.
            holder.picture.setOnClickListener(null);
            bitmapUtils.display(holder.picture, lists.get(position).getOffice_case_image());

            holder.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final and captured when the view is bound, so a callback that
                    // removes entries must call notifyDataSetChanged for rebound views to capture
                    // their new positions.
                    if (addPicture != null)
                        addPicture.removePicture(position,
                                lists.get(position));
                }
            });
        }

        return convertView;
    }

    public static class ViewHolder {
        public ImageView picture;
        public ImageView close;
    }
}

/*
 * List adapter for picture marks: each row shows a mark's text, author name, avatar and formatted
 * time, plus an attachment icon only when the mark has images. One row at a time can be
 * highlighted through setSelectId. Tapping the attachment icon reports the row to a registered
 * OnTounchAttachment, and tapping the avatar opens FridendActivity for the mark's author.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.discuss_2.io.MarkList;
import com.gallanix.ppmall.tools.utils.DateUtils;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class PictureDiscussMarkListAdapter extends BaseAdapter {
    private Context mContext;
    private List<MarkList> mark;
    private DateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
    private DateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * Index of the highlighted row; -1 matches no position, so no row is highlighted until
     * setSelectId is called.
     */
    private int selectId = -1;

    public PictureDiscussMarkListAdapter(Context mContext, List<MarkList> mark) {
        this.mark = mark;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mark.size();
    }

    @Override
    public Object getItem(int position) {
        return mark.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.edit_picture_item, null);
            viewHolder = new ViewHolder();
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.content);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.imageView = (RoundedImageView) convertView
                    .findViewById(R.id.userIcon);
            viewHolder.attachment = (ImageView) convertView
                    .findViewById(R.id.attachment);
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.item_bg);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The background is reassigned on every bind, so a recycled row does not keep an old
        // highlight.
        if (selectId == position)
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.p_diss_edit_bg);
        else
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.regest_input_phone_bg);
        viewHolder.content.setText(mark.get(position).getMark_content());
        viewHolder.name.setText(mark.get(position).getUser_name());

        ((BaseActivity) mContext).bitmapUtils.display(viewHolder.imageView,
                mark.get(position).getUser_photo());
        // The raw mark_time is formatted by DateUtils.getStandardDate rather than by the adapter's
        // own date formats.
        viewHolder.time.setText(DateUtils.getStandardDate(mark.get(position).getMark_time()));

        // A null or empty image list hides the attachment icon.
        if (mark.get(position).getMark_image() != null
                && mark.get(position).getMark_image().size() > 0) {
            viewHolder.attachment.setVisibility(View.VISIBLE);
        } else {
            viewHolder.attachment.setVisibility(View.GONE);
        }
        // Listeners are replaced on each bind, so a recycled row reports its current position and
        // mark rather than the ones it was inflated for.
        viewHolder.attachment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no callback registered, attachment taps are ignored.
                if (onTounchAttachment != null) {
                    onTounchAttachment.onAttachment(position, mark.get(position));
                }
            }
        });
        viewHolder.imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FridendActivity.class);
                // The author's user id is passed under the search_id extra.
                intent.putExtra("search_id", mark.get(position).getUser_id());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 设置选中
     */
    public void setSelectId(int selectid) {
        // Redraws every row so the highlight moves to the new index.
        selectId = selectid;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView content;
        public TextView name;
        public TextView time;
        public RoundedImageView imageView;
        private ImageView attachment;
        private RelativeLayout relativeLayout;
    }

    /**
     * Callback for attachment taps, given the tapped position and its MarkList.
     */
    public interface OnTounchAttachment {
        void onAttachment(int position, MarkList markList);
    }

    private OnTounchAttachment onTounchAttachment;

    public void setOnTounchAttachment(OnTounchAttachment onTounchAttachment) {
        this.onTounchAttachment = onTounchAttachment;
    }

}

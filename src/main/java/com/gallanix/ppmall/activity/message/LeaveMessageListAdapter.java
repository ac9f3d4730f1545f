/*
 * Binds a list of left messages to rows of the message_item layout. Each row shows a name and
 * avatar, a reformatted time, the text, its images and a nested reply list, plus an input box for
 * replying. getView reuses rows through ViewHolder; before rebinding a recycled row it saves the
 * typed text into drafts under the old leave_id, then restores the draft for the new one. setMode
 * picks which name, avatar and avatar-tap destination are used. Image taps and the send button are
 * handed to an OnTounchFocus listener, and handlerOneImage sizes a lone image once its bitmap
 * loads.
 */
package com.gallanix.ppmall.activity.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.message.io.LeaveImage;
import com.gallanix.ppmall.activity.message.io.MessageIo;
import com.gallanix.ppmall.activity.work.WorkShowActivity;
import com.gallanix.ppmall.tools.utils.StorageUtil;
import com.gallanix.ppmall.tools.view.MaxGridView;
import com.gallanix.ppmall.tools.view.MaxListView;
import com.gallanix.ppmall.tools.view.ninegridlayout.EditImageView;
import com.gallanix.ppmall.tools.view.ninegridlayout.ScreenTools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaveMessageListAdapter extends BaseAdapter {
    private Context mContext;

    private List<MessageIo> messageIos;
    /**
     * 1 shows the leaving user's name and photo and opens FridendActivity on an avatar tap; any
     * other value, including the default 0, shows the office name and the stored photo and opens
     * WorkShowActivity.
     */
    private int mode;
    /**
     * Null until setOnTounchFocus is called; every click handler checks it, so taps do nothing
     * without a listener.
     */
    private OnTounchFocus onTounchFocus;
    /**
     * Input pattern for getLeave_time: fourteen digits from year down to second, which showFormat
     * renders only down to the minute.
     */
    private DateFormat parseFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private DateFormat showFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    // Reply drafts by leave_id, so a recycled row shows the draft of its own message.
    private Map<String, String> drafts = new HashMap<String, String>();
    /**
     * Static, so each new adapter overwrites it with its own activity's BitmapUtils, and all
     * instances share the latest one.
     */
    public static BitmapUtils bitmapUtils;

    public LeaveMessageListAdapter(Context context, List<MessageIo> messageIos) {
        this.mContext = context;
        this.messageIos = messageIos;
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        bitmapUtils = ((BaseActivity) context).bitmapUtils;
    }

    @Override
    public int getCount() {
        return messageIos.size();
    }

    @Override
    public Object getItem(int position) {
        return messageIos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    public void setOnTounchFocus(OnTounchFocus onTounchFocus) {
        this.onTounchFocus = onTounchFocus;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
            holder = new ViewHolder();
            holder.toTime = (TextView) convertView.findViewById(R.id.toTime);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.textCotent = (TextView) convertView.findViewById(R.id.textCotent);
            holder.outSend = (TextView) convertView.findViewById(R.id.outSend);
            holder.userIcon = (ImageView) convertView.findViewById(R.id.userPhoto);
            holder.nineGridlayout = (MaxGridView) convertView.findViewById(R.id.gridView);
            holder.editImageView = (EditImageView) convertView.findViewById(R.id.iv_oneimage);
            holder.maxListView = (MaxListView) convertView.findViewById(R.id.addrTitleList);
            holder.editText = (EditText) convertView.findViewById(R.id.outMessage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The row's current text is saved under the leave_id it showed last, before the row is
            // rebound, so a draft survives scrolling.
            drafts.put(holder.leaveId, holder.editText.getText().toString());
        }
        holder.leaveId = messageIos.get(position).getLeave_id();
        // An id with no saved draft yields null, which the EditText shows as empty; this clears
        // text left over from the row's previous message.
        holder.editText.setText(drafts.get(holder.leaveId));

        if (mode == 1) {
            holder.userName.setText(Html.fromHtml("<font color=\"#0066ff\">" +
                                                          messageIos.get(position).getLeave_user().getLeave_user_name() + "给我的留言" +
                                                          "</font>"));

            bitmapUtils.display(holder.userIcon, messageIos.get(position).getLeave_user().getLeave_user_photo());//相对于作者
        } else {
            holder.userName.setText(messageIos.get(position).getLeave_office_name());
            bitmapUtils.display(holder.userIcon, StorageUtil.getPhoto(mContext));//相对于客人
        }
        try {
            // On a ParseException the stack trace is printed and the rest of the row is still
            // bound.
            holder.toTime.setText(showFormat.format(parseFormat.parse(messageIos.get(position).getLeave_time())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.textCotent.setText(messageIos.get(position).getLeave_content());//留言
        //图片展示
        if (!messageIos.get(position).getLeave_image().isEmpty() && messageIos.get(position).getLeave_image().size() > 0) {
            // A single image uses the standalone EditImageView sized to its bitmap, while two or
            // more use the grid.
            if (messageIos.get(position).getLeave_image().size() == 1) {
                holder.nineGridlayout.setVisibility(View.GONE);
                holder.editImageView.setVisibility(View.VISIBLE);
                holder.editImageView.setRoundNot();
                holder.editImageView.setNewNot();
                handlerOneImage(holder, messageIos.get(position).getLeave_image().get(0));
            } else {
                holder.nineGridlayout.setVisibility(View.VISIBLE);
                holder.editImageView.setVisibility(View.GONE);
                // A new grid adapter is built on each bind for this row's image list.
                LeaveUserSendGridAdapter gridAdapter = new LeaveUserSendGridAdapter(mContext, messageIos.get(position).getLeave_image());
                holder.nineGridlayout.setAdapter(gridAdapter);
            }
        } else {
            holder.nineGridlayout.setVisibility(View.GONE);
            holder.editImageView.setVisibility(View.GONE);
        }
        //回复列表
        final LeaveUserSendListAdapter adapter = new LeaveUserSendListAdapter(mContext, messageIos.get(position).getLeave_reply());
        holder.maxListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Captured so the send handler reads and clears the EditText of this row.
        final EditText message = holder.editText;
        holder.outSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTounchFocus != null) {
                    // The trimmed text is passed on even when it is empty, and the box is cleared
                    // only after a listener has received it.
                    String content = message.getText().toString().trim();
                    onTounchFocus.onTounchedOutMessage(position, content);
                    message.setText("");
                }
            }
        });
        holder.editImageView.getIv_ngrid_layout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTounchFocus != null) {
                    // The single-image view always reports index 0 together with the whole list.
                    onTounchFocus.onTounchedImages(messageIos.get(position).getLeave_image(), 0);
                }
            }
        });
        holder.nineGridlayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positi, long id) {
                if (onTounchFocus != null) {
                    // positi is the tapped cell's index within the grid, passed along with the
                    // full image list.
                    onTounchFocus.onTounchedImages(messageIos.get(position).getLeave_image(), positi);
                }
            }
        });
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // mode is read when the avatar is tapped, not when the row is bound, so a later
                // setMode changes where existing rows navigate.
                if (mode == 1) {
                    intent.setClass(mContext, FridendActivity.class);
                    intent.putExtra("search_id", messageIos.get(position).getLeave_user().getLeave_user_id());//用户id
                } else {
                    intent.setClass(mContext, WorkShowActivity.class);//作品
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", 0);
                    bundle.putString("officeId", messageIos.get(position).getLeave_office_id());//作品id
                    bundle.putString("officeName", messageIos.get(position).getLeave_office_name());//作品名
                    intent.putExtra("bundle", bundle);
                }
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Loads the small image through bitmapUtils and, once it arrives, sizes the EditImageView. The
     * longer side is capped at the screen width minus dip2px(80), keeping the bitmap's aspect
     * ratio. Smaller images keep their dip2px-converted size.
     */
    private void handlerOneImage(final ViewHolder viewHolder, LeaveImage leaveImage) {
        bitmapUtils.display(viewHolder.editImageView.getIv_ngrid_layout(),leaveImage.getImage_small_src(), new BitmapLoadCallBack<View>() {
            @Override public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                ScreenTools screentools = ScreenTools.instance(mContext);
                //获取屏幕宽度
                int width = screentools.getScreenWidth() - screentools.dip2px(80);
                //获取图片宽高
                int imgW = screentools.dip2px(bitmap.getWidth());
                int imgH = screentools.dip2px(bitmap.getHeight());
                // Example: with width 840 and a 400x300 bitmap converted to 1200x900, the
                // landscape branch runs; 1200 > 840, so imgH = 840*300/400 = 630 and imgW = 840.
                if (bitmap.getWidth() <= bitmap.getHeight()) {
                    if (imgH > width) {
                        // The ratio uses the raw bitmap dimensions rather than the converted ones,
                        // and integer division truncates the result.
                        imgW = width * bitmap.getWidth() / bitmap.getHeight();
                        imgH = width;
                    }
                } else {
                    if (imgW > width) {
                        imgH = width * bitmap.getHeight() / bitmap.getWidth();
                        imgW = width;
                    }
                }

                // The existing layout params are changed in place and reassigned, so the view
                // takes the computed box.
                ViewGroup.LayoutParams param = viewHolder.editImageView.getLayoutParams();
                param.height = imgH;
                param.width = imgW;
                viewHolder.editImageView.setLayoutParams(param);
                viewHolder.editImageView.setClickable(true);
                // FIT_XY stretches the bitmap to fill exactly the computed width and height.
                viewHolder.editImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.editImageView.getIv_ngrid_layout().setImageBitmap(bitmap);
            }

            @Override public void onLoadFailed(View view, String s, Drawable drawable) {

            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Holds one row's views; leaveId records which message the row last showed and is the key used
     * for drafts.
     */
    public static class ViewHolder {
        public TextView toTime;
        public TextView userName;
        public TextView textCotent;
        public TextView outSend;
        public ImageView userIcon;
        public MaxGridView nineGridlayout;
        /**
         * Private, but reachable from the enclosing adapter, which reads it to save drafts.
         */
        private EditText editText;
        private String leaveId;
        public MaxListView maxListView;
        public EditImageView editImageView;
    }

    /**
     * Callbacks for the host. onTounchedImages gets the row's full image list and the starting
     * index. onTounchedOutMessage gets the row position and the trimmed reply text.
     */
    public interface OnTounchFocus {
        void onTounchedImages(List<LeaveImage> images, int position);

        void onTounchedOutMessage(int position, String content);
    }
}

/*
 * Draws the mixed search results from SearchDisActivity: section titles, friends, comments and
 * messages, all in one row layout. getView reuses rows through a HolderView and shows one of three
 * sections by the entry's class, filling names, text and photos. Taps on a photo open the person's
 * FridendActivity page. A tap on the row opens a friend, a picture detail or a message detail,
 * depending on the entry type.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.discuss_2.io.search.CommentListEntity;
import com.gallanix.ppmall.activity.discuss_2.io.search.FriendListEntity;
import com.gallanix.ppmall.activity.discuss_2.io.search.MsgListEntity;
import com.gallanix.ppmall.activity.message_2.OnlyMessageDeailActivity;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class SearchDisAdapter extends BaseAdapter {
    private List<Object> objects;
    private Context mContext;
    public BitmapUtils bitmapUtils;

    /**
     * The context must be a BaseActivity, because its bitmapUtils is borrowed for photo loading.
     * Any other Context fails the cast.
     */
    public SearchDisAdapter(List<Object> objects, Context context) {
        this.objects = objects;
        this.mContext = context;
        this.bitmapUtils = ((BaseActivity) mContext).bitmapUtils;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position stands in as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New rows are inflated once and their child views are cached in the tag. Recycled rows
        // only have visibility and content reset.
        HolderView holder = null;
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_dis_list_item, null);
            holder.modeTiele = convertView.findViewById(R.id.modeTiele);
            holder.modeAddrList = convertView.findViewById(R.id.modeAddrList);
            holder.modeOffices = convertView.findViewById(R.id.modeOffices);
            holder.lastLine = convertView.findViewById(R.id.lastLine);
            holder.modeName = (TextView) convertView.findViewById(R.id.modeName);
            holder.addListName = (TextView) convertView.findViewById(R.id.addListName);
            holder.oficeName = (TextView) convertView.findViewById(R.id.oficeName);
            holder.oficeInfo = (TextView) convertView.findViewById(R.id.oficeInfo);
            holder.oficePhoto = (RoundedImageView) convertView.findViewById(R.id.oficePhoto);
            holder.addPhoto = (RoundedImageView) convertView.findViewById(R.id.addPhoto);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // Exactly one of the three sections is made visible per entry type. An entry of any other
        // class leaves the recycled row showing whatever it showed before.
        if (objects.get(position) instanceof String) {
            holder.modeTiele.setVisibility(View.VISIBLE);
            holder.modeAddrList.setVisibility(View.GONE);
            holder.modeOffices.setVisibility(View.GONE);
            holder.modeName.setText(objects.get(position).toString());
        } else if (objects.get(position) instanceof FriendListEntity) {
            holder.modeTiele.setVisibility(View.GONE);
            holder.modeAddrList.setVisibility(View.VISIBLE);
            holder.modeOffices.setVisibility(View.GONE);
            final FriendListEntity friend = (FriendListEntity) objects.get(position);
            bitmapUtils.display(holder.addPhoto, friend.getFriend_photo());
            // The friend's mark name is shown when it is not empty; otherwise the plain friend
            // name is used.
            if (!StringUtils.isEmpty(friend.getFriend_mark_name())) {
                holder.addListName.setText(friend.getFriend_mark_name());
            } else {
                holder.addListName.setText(friend.getFriend_name());
            }
            // The click handler reads objects at click time by the captured position, so it acts
            // on whatever entry holds that position when tapped.
            holder.addPhoto.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FridendActivity.class);
                    FriendListEntity friend = (FriendListEntity) objects.get(position);
                    intent.putExtra("search_id", friend.getFriend_id() + "");
                    mContext.startActivity(intent);
                }
            });
        } else if (objects.get(position) instanceof CommentListEntity) {
            holder.modeTiele.setVisibility(View.GONE);
            holder.modeAddrList.setVisibility(View.GONE);
            holder.modeOffices.setVisibility(View.VISIBLE);
            // Comment results reuse the message-style section: the author's photo and name above
            // the comment text.
            final CommentListEntity comment = (CommentListEntity) objects.get(position);
            bitmapUtils.display(holder.oficePhoto, comment.getUser_photo());
            holder.oficeName.setText(comment.getUser_name());
            holder.oficeInfo.setText(comment.getComment_info());
            // The photo opens the comment author's profile by user_id, not the comment itself.
            holder.oficePhoto.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FridendActivity.class);
                    CommentListEntity comment = (CommentListEntity) objects.get(position);
                    intent.putExtra("search_id", comment.getUser_id() + "");
                    mContext.startActivity(intent);
                }
            });
        } else if (objects.get(position) instanceof MsgListEntity) {
            holder.modeTiele.setVisibility(View.GONE);
            holder.modeAddrList.setVisibility(View.GONE);
            holder.modeOffices.setVisibility(View.VISIBLE);
            final MsgListEntity msgListEntity = (MsgListEntity) objects.get(position);
            bitmapUtils.display(holder.oficePhoto, msgListEntity.getUser_photo());
            holder.oficeName.setText(msgListEntity.getUser_name());
            holder.oficeInfo.setText(msgListEntity.getMsg_info());
            holder.oficePhoto.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FridendActivity.class);
                    MsgListEntity msgListEntity = (MsgListEntity) objects.get(position);
                    intent.putExtra("search_id", msgListEntity.getUser_id() + "");
                    mContext.startActivity(intent);
                }
            });
        }
        // The bottom divider shows only on the final row, checked on every bind because rows are
        // recycled.
        if (position == objects.size() - 1) {
            holder.lastLine.setVisibility(View.VISIBLE);
        } else {
            holder.lastLine.setVisibility(View.GONE);
        }
        // A row tap routes by entry type. A friend opens the same profile page as its photo, a
        // comment opens PictureDetailsActivity with its comment id under "id", and a message opens
        // OnlyMessageDeailActivity under "messageId". Title rows do nothing.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (objects.get(position) instanceof FriendListEntity) {
                    Intent intent = new Intent(mContext, FridendActivity.class);
                    FriendListEntity friend = (FriendListEntity) objects.get(position);
                    intent.putExtra("search_id", friend.getFriend_id() + "");
                    mContext.startActivity(intent);
                } else if (objects.get(position) instanceof CommentListEntity) {
                    Intent intent = new Intent();
                    intent.putExtra("id", ((CommentListEntity) objects.get(position)).getComment_id());
                    intent.setClass(mContext, PictureDetailsActivity.class);
                    mContext.startActivity(intent);
                } else if (objects.get(position) instanceof MsgListEntity) {
                    Intent intent = new Intent();
                    intent.putExtra("messageId", ((MsgListEntity) objects.get(position)).getMsg_id());
                    intent.setClass(mContext, OnlyMessageDeailActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the child views of one inflated row: the title, friend and comment/message sections,
     * plus the texts and photos each of them fills.
     */
    public class HolderView {
        public View modeTiele;
        public View modeAddrList;
        public View modeOffices;
        public View lastLine;
        public TextView modeName;
        public TextView addListName;
        public TextView oficeName;
        public TextView oficeInfo;
        public RoundedImageView oficePhoto;
        public RoundedImageView addPhoto;
    }

}

/*
 * Binds a list of Comment2 entries to rows that show the author's photo, name, image count, time
 * and text, plus a nested list of replies fed by ChatListOutMessageListAdapter. Taps on the view
 * button, send button and reply area go to an OnTounchFocusChat callback that the host registers
 * with setOnTounchFocusChat, while a tap on the photo opens FridendActivity. The form flag chosen
 * at construction decides whether the reply area and the row tap do anything. Listeners are
 * rebound on every getView, so recycled rows report their current position.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.discuss_2.io.Comment2;
import com.gallanix.ppmall.tools.utils.DateUtils;
import com.gallanix.ppmall.tools.view.MaxListView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Comment2> comment2s;
    public BitmapUtils bitmapUtils;//缓存位图
    private OnTounchFocusChat onTounchFocusChat;
    /**
     * Form flag: 0 by default; 1 blocks replies from the outMessage area, and any value other than
     * 0 stops the row tap from opening PictureDetailsActivity.
     */
    private int activity = 0;

    /**
     * The context must be a BaseActivity, since its shared bitmapUtils is taken by cast; the list
     * is kept by reference, so the caller changes it and then calls notifyDataSetChanged.
     */
    public ChatListAdapter(Context context, List<Comment2> data) {
        mContext = context;
        comment2s = data;
        bitmapUtils = ((BaseActivity) mContext).bitmapUtils;
    }

    public ChatListAdapter(Context context, List<Comment2> data,int form) {
        activity = form;
        mContext = context;
        comment2s = data;
        bitmapUtils = ((BaseActivity) mContext).bitmapUtils;
    }

    @Override
    public int getCount() {
        return comment2s.size();
    }

    @Override
    public Object getItem(int position) {
        return comment2s.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as id, so an id is not tied to a particular comment once the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View mConvertView, ViewGroup parent) {
        final HolderView holderView;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder stored in the tag.
        if (mConvertView == null) {
            holderView = new HolderView();
            mConvertView = LayoutInflater.from(mContext).inflate(R.layout.chat_activity_list_item, null);
            holderView.function = mConvertView.findViewById(R.id.function);
            holderView.inPutViewV = mConvertView.findViewById(R.id.inPutViewV);
            holderView.inputEdit = (EditText)mConvertView.findViewById(R.id.inputEdit);
            holderView.photo = (RoundedImageView)mConvertView.findViewById(R.id.userPhoto);
            holderView.userName = (TextView)mConvertView.findViewById(R.id.userName);
            holderView.textCotent = (TextView)mConvertView.findViewById(R.id.textCotent);
            holderView.numPictrue = (TextView)mConvertView.findViewById(R.id.numPictrue);
            holderView.tvTime = (TextView)mConvertView.findViewById(R.id.tvTime);
            holderView.isOver = (TextView)mConvertView.findViewById(R.id.isOver);
            holderView.outMessage = mConvertView.findViewById(R.id.outMessage);
            holderView.listView = (MaxListView) mConvertView.findViewById(R.id.listview);
            holderView.send = mConvertView.findViewById(R.id.send);
            holderView.chatItem = mConvertView.findViewById(R.id.chatItem);
            mConvertView.setTag(holderView);
        }else
            holderView = (HolderView) mConvertView.getTag();

        bitmapUtils.display(holderView.photo, comment2s.get(position).getCreate_user_photo());//头像
        holderView.userName.setText(comment2s.get(position).getCreate_user_name());//用户名
        // Appending an empty string turns the count into text, so setText shows it instead of
        // reading a bare int as a string resource id.
        holderView.numPictrue.setText(comment2s.get(position).getComment_image_number() + "");//图片数
        holderView.tvTime.setText(DateUtils.getStandardDate(comment2s.get(position).getCreate_time()));//时间
        holderView.textCotent.setText(comment2s.get(position).getComment_detail());//内容

        // A fresh reply adapter is built on each bind; getDiscuss must not return null, because
        // its size is read just below.
        ChatListOutMessageListAdapter adapter = new ChatListOutMessageListAdapter(mContext,comment2s.get(position).getDiscuss());
        holderView.listView.setAdapter(adapter);

        // Hides the nested list when there are no replies so an empty block takes no space.
        if(comment2s.get(position).getDiscuss().size()<=0)
            holderView.listView.setVisibility(View.GONE);
        else
            holderView.listView.setVisibility(View.VISIBLE);


        // 状态为1时隐藏未结束标记
        if(comment2s.get(position).getComment_status()==1){
            holderView.isOver.setVisibility(View.GONE);
        }else
            holderView.isOver.setVisibility(View.VISIBLE);

        // The row view is captured so callbacks receive the view of the row that was tapped.
        final View mView = mConvertView;
        holderView.function.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onTounchFocusChat != null)
                    onTounchFocusChat.onTounchedOutRightImage(mView, comment2s.get(position), position);//点击了查看按钮
            }
        });

        // The row's input box is passed on so the host gets the text field belonging to this row.
        final EditText editText = holderView.inputEdit;
        holderView.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//发送消息
                if(onTounchFocusChat!=null)
                    onTounchFocusChat.onTounchedOutSendMessage(comment2s.get(position),mView,editText,position);
            }
        });

        holderView.outMessage. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity == 1)// 如果是详情页面里面则无法回复
                    return;

                if(onTounchFocusChat!=null)//点击了聊天外布局
                    onTounchFocusChat.onTounchedOutSendMessage(comment2s.get(position),mView,editText,position);
            }
        });

        holderView.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FridendActivity.class);
                intent.putExtra("search_id", comment2s.get(position).getCreate_user_id() + "");
                mContext.startActivity(intent);
            }
        });

        holderView.chatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the default form opens the details page, passing the comment id under the
                // key id.
                if(activity == 0){
                    Intent intent = new Intent();
                    intent.putExtra("id", comment2s.get(position).getComment_id());
                    intent.setClass(mContext, PictureDetailsActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        return mConvertView;
    }

    public class HolderView {
        public View send;
        private EditText inputEdit;
        private MaxListView listView;
        public RoundedImageView photo;
        public TextView userName;
        public TextView textCotent;
        public TextView numPictrue;//图片数
        public TextView tvTime;//时间
        public TextView isOver;//是否制作结束
        public View chatItem;

        public View outMessage;

        public View inPutViewV;
        public View function;//直接跳转详情页_右侧查看
    }

    //点击了发送消息按钮和点击进入查看详情
    public interface OnTounchFocusChat{
        /**
         * Called when the view button on the right of a row is tapped.
         */
        void onTounchedOutRightImage(View view, Comment2 comment,int position);
        /**
         * Called from both the send button and the outMessage area, with the row's comment, view,
         * input box and position.
         */
        void onTounchedOutSendMessage(Comment2 comment, View view,EditText editText, int position);
    }

    /**
     * Until this is set, taps on the view, send and reply areas are ignored.
     */
    public void setOnTounchFocusChat(OnTounchFocusChat onTounchFocusChat) {
        this.onTounchFocusChat = onTounchFocusChat;
    }
}

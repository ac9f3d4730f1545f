/*
 * Binds MsgList entries to message rows showing the sender's photo, name, time, text and work
 * name, with an icon and text colour chosen by message type. It only displays the list it is
 * given: ChatMessageActivity owns that list and handles row taps, while a tap on the photo here
 * opens FridendActivity for that sender.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.discuss_2.io.MsgList;
import com.gallanix.ppmall.tools.utils.DateUtils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * @name: ChatMessageListAdapter 消息列表适配
 */
public class ChatMessageListAdapter extends BaseAdapter {

	private List<MsgList> mDatas;// 数据
	private Context mContext;

    public BitmapUtils bitmapUtils;//缓存位图
    /**
     * The context must be a BaseActivity, because its bitmapUtils is taken by cast; the list is
     * held by reference, not copied.
     */
    public ChatMessageListAdapter(Context context, List<MsgList> datats) {
		this.mDatas = datats;
		this.mContext = context;
        bitmapUtils = ((BaseActivity) mContext).bitmapUtils;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View mConvertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated with no parent, so the layout params on the item's root are not
		// applied.
		if (mConvertView == null) {
			mConvertView = LayoutInflater.from(mContext).inflate(R.layout.chat_message_activity_item, null);
			holder = new ViewHolder();

			holder.userPhoto = (RoundedImageView) mConvertView.findViewById(R.id.userPhoto);// 用户头像
			holder.name = (TextView) mConvertView.findViewById(R.id.name);//用户名
			holder.nameDouMessage = (TextView) mConvertView.findViewById(R.id.nameDouMessage);// 文字备注
			holder.time = (TextView) mConvertView.findViewById(R.id.time);// 时间
			holder.rightMess = (TextView) mConvertView.findViewById(R.id.rightMess);// 作品名
			holder.messageMode = (ImageView) mConvertView.findViewById(R.id.messageMode);// 消息类型

			mConvertView.setTag(holder);

		} else {
			holder = (ViewHolder) mConvertView.getTag();
		}

		// The listener is rebuilt on each bind so a recycled row opens the profile for its current
		// position.
		holder.userPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,FridendActivity.class);
				intent.putExtra("search_id",mDatas.get(position).getUser_id() + "");
				mContext.startActivity(intent);
			}
		});

        bitmapUtils.display(holder.userPhoto,mDatas.get(position).getUser_photo());
		holder.name.setText(mDatas.get(position).getUser_name());
		holder.time.setText(DateUtils.getStandardDate(mDatas.get(position).getMsg_time()));
		holder.nameDouMessage.setText(mDatas.get(position).getMsg_text());
		holder.rightMess.setText(mDatas.get(position).getMsg_info());
		// Types 1 to 3 set both icon and colour; any other type leaves whatever a recycled row
		// showed before.
		switch (mDatas.get(position).getMsg_type()) {  //消息类型，1.修改说明，2： 版本提示 3. 留言提示
		case 1:
			holder.messageMode.setImageResource(R.drawable.p_n_message);// 消息类型
            holder.nameDouMessage.setTextColor(mContext.getResources().getColor(R.color.chat_message_hei));//消息内容
			break;
		case 2:
			holder.messageMode.setImageResource(R.drawable.p_n_version);
            // Only type 2 uses the chat_message_lan colour; types 1 and 3 share chat_message_hei.
            holder.nameDouMessage.setTextColor(mContext.getResources().getColor(R.color.chat_message_lan));
			break;
		case 3:
			holder.messageMode.setImageResource(R.drawable.p_n_backmessage);
            holder.nameDouMessage.setTextColor(mContext.getResources().getColor(R.color.chat_message_hei));
			break;
		}

		return mConvertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter; one is stored in each row's tag.
	 */
	public static class ViewHolder {
		public RoundedImageView userPhoto;// 用户头像

        public TextView name; // 姓名
        public TextView nameDouMessage; // 文字备注
		public TextView time;// 时间

        /*
         * 用来存放 右边数据
         * */
		public TextView rightMess;// 作品名称
		public ImageView messageMode;// 信息类型
	}
}

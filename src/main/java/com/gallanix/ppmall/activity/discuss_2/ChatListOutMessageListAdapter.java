/*
 * Shows the replies under a discussion entry, one row per Discuss with the replier's name, a
 * full-width colon and the reply text. Each inflated row gets a ViewHolder stored in its tag, so a
 * recycled row reaches its two TextViews without searching the layout again.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss_2.io.Discuss;

import java.util.List;

/**
 * 评图条目下的回复列表：回复人和回复内容。
 */
public class ChatListOutMessageListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Discuss> discusses;

	public ChatListOutMessageListAdapter(Context context, List<Discuss> discusses) {
		this.mContext = context;
		this.discusses = discusses;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getItem and getView
		// are never reached for it.
		return discusses == null ? 0 : discusses.size();
	}

	@Override
	public Object getItem(int position) {
		return discusses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_out_message_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			// A reused row already carries the holder set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so nothing from the row's previous reply stays
		// visible.
		holder.name.setText(discusses.get(position).getDiscuss_user_name() + "：");
		holder.content.setText(discusses.get(position).getDiscuss_text());
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView content;
	}
}

/*
 * Adapts a list of Reply_list entries to list rows. Each row starts with the replier's name and,
 * when the replier is not ownerName, adds a 回复 ownerName marker before the text. A null list
 * counts as empty.
 */
package com.gallanix.ppmall.activity.message_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.message2.io.Reply_list;

import java.util.List;

/**
 * The replies to a private message: "name：text", or "name 回复 sender：text" when someone other
 * than the message's sender replied.
 */
public class LeaveUserSendListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Reply_list> replies;
	/**
	 * Compared with each replier's name; a null ownerName turns the marker off for every row.
	 */
	private String ownerName;

	public LeaveUserSendListAdapter(Context context, List<Reply_list> replies,
			String ownerName) {
		this.mContext = context;
		this.replies = replies;
		this.ownerName = ownerName;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list asks for no row views.
		return replies == null ? 0 : replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.leave_user_send_item, parent, false);
		}
		Reply_list reply = replies.get(position);
		String name = reply.getUser_name();
		// Names are compared as plain strings. With owner A, a reply by A reads A：ok, and a reply
		// by B reads B 回复 A：ok. A replier who shares the owner's name gets no marker.
		if (ownerName != null && !ownerName.equals(name)) {
			name = name + " 回复 " + ownerName;
		}
		((TextView) convertView.findViewById(R.id.text)).setText(name + "："
				+ reply.getReply_content());
		return convertView;
	}
}

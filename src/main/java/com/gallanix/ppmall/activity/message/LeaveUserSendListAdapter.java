/*
 * Adapts a list of LeaveReply entries to list rows. Each row's text is the reply's user name and
 * content joined by a full-width colon, and a null list counts as empty.
 */
package com.gallanix.ppmall.activity.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.message.io.LeaveReply;

import java.util.List;

/**
 * The replies under a message left at an office, one "name：text" line each.
 */
public class LeaveUserSendListAdapter extends BaseAdapter {

	private Context mContext;
	private List<LeaveReply> replies;

	public LeaveUserSendListAdapter(Context context, List<LeaveReply> replies) {
		this.mContext = context;
		this.replies = replies;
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
		// A reply by A with content hi reads A：hi. A null name or content shows as the text null,
		// because Java string concatenation writes null that way.
		LeaveReply reply = replies.get(position);
		((TextView) convertView.findViewById(R.id.text)).setText(reply
				.getReply_user_name() + "：" + reply.getReply_content());
		return convertView;
	}
}

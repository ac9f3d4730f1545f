/*
 * Lists the users that come from the invite list, one row per UserInfro showing name and phone
 * number in the invitlist_item layout.
 */
package com.gallanix.ppmall.activity.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.io.UserInfro;

import java.util.List;

/**
 * Rows of the users who joined with my invite code: name and phone number.
 */
public class InvitListAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserInfro> list;

	public InvitListAdapter(Context context, List<UserInfro> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// list must not be null; an empty list shows no rows.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused without a holder; both TextViews are found again and overwritten on
		// every bind, so no old text remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.invitlist_item, parent, false);
		}
		UserInfro user = list.get(position);
		((TextView) convertView.findViewById(R.id.userName)).setText(user.getUserName());
		((TextView) convertView.findViewById(R.id.phoneNum)).setText(user.getUserPhoneNum());
		return convertView;
	}
}

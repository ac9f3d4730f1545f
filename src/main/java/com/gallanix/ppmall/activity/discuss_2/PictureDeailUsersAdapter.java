/*
 * Lists the participants of a discussion with name and photo, and highlights the one row whose
 * position equals selectId. Callers move the highlight through setSelectId, which redraws the
 * list; -1 matches no position, so nothing is highlighted. Photos load through the bitmapUtils
 * field of the hosting activity, so the context passed in must be a BaseActivity.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss_2.io.UserList;

import java.util.List;

/**
 * 评图详情的参与人员横向列表；选中的人员（只看他的批注）高亮。
 */
public class PictureDeailUsersAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserList> users;
	/** -1: nobody selected (all marks shown) */
	private int selectId = -1;

	public PictureDeailUsersAdapter(Context context, List<UserList> users) {
		this.mContext = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		// users must not be null; an empty list shows no rows.
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.picture_detail_users_adapter, parent, false);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.userPhoto);
			holder.name = (TextView) convertView.findViewById(R.id.userName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(users.get(position).getUser_name());
		// Clearing the drawable first keeps a recycled row from showing the previous user's photo
		// until the new one has loaded.
		holder.photo.setImageDrawable(null);
		((BaseActivity) mContext).bitmapUtils.display(holder.photo, users.get(position).getUser_photo());
		// Positions start at 0, so -1 never matches; setSelectId(2) colours only the third row
		// light blue and every other row is reset to transparent, which a recycled row needs.
		if (position == selectId) {
			convertView.setBackgroundColor(0xFFBBDEFB);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	/** 设置选中的人员，-1 为不选 */
	public void setSelectId(int position) {
		selectId = position;
		// Every visible row runs getView again, so the old highlight is cleared as the new one
		// appears.
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView photo;
		TextView name;
	}
}

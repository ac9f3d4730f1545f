/*
 * Shows discussion participants as rows of photo and name. Rows are recycled through a ViewHolder,
 * and photos load through the hosting BaseActivity's shared BitmapUtils, so the context must be a
 * BaseActivity.
 */
package com.gallanix.ppmall.activity.discuss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss.io.Comment_user;

import java.util.List;

/**
 * 评图参与人员的横向列表：头像和名字。
 */
public class PersonAdapter extends BaseAdapter {

	private Context mContext;
	private List<Comment_user> users;

	public PersonAdapter(Context mContext, List<Comment_user> users) {
		this.mContext = mContext;
		this.users = users;
	}

	@Override
	public int getCount() {
		// A null user list gives zero rows here rather than an exception.
		return users == null ? 0 : users.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.person_item, parent, false);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(users.get(position).getUser_name());
		// Clearing the image first stops a recycled row from showing the previous participant's
		// photo while the new one loads.
		holder.photo.setImageDrawable(null);
		((BaseActivity) mContext).bitmapUtils.display(holder.photo, users.get(position).getUser_photo());
		return convertView;
	}

	/**
	 * Caches the photo and name views found once per inflated row.
	 */
	private static class ViewHolder {
		ImageView photo;
		TextView name;
	}
}

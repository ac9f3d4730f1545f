/*
 * Binds a list of OfficeList entries to rows of the office strip, each showing the office's
 * background image, its owner's photo and its name. Rows are recycled through a ViewHolder kept in
 * the view's tag, and images load through the hosting screen's shared BitmapUtils.
 */
package com.gallanix.ppmall.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.io.OfficeList;
import com.gallanix.ppmall.tools.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * The strip of offices on the home tab: each office's first case image as background, its
 * owner's photo and the office name.
 */
public class CenterAdapter extends BaseAdapter {
	private List<OfficeList> mDatas;
	private Context mContext;
	private BitmapUtils bitmapUtils;

	public CenterAdapter(Context context, List<OfficeList> datas) {
		mContext = context;
		mDatas = datas;
		// The context must be a BaseActivity, because the image loader is taken from its field;
		// any other context fails this cast.
		bitmapUtils = ((BaseActivity) context).bitmapUtils;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.center_listview_item, null);
			holder = new ViewHolder();
			holder.bg = (ImageView) convertView.findViewById(R.id.bg);
			holder.photo = (CircleImageView) convertView
					.findViewById(R.id.me_main_head_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OfficeList office = mDatas.get(position);
		holder.name.setText(office.getOffice_name());
		// A null or empty background clears the image explicitly, so a recycled row does not keep
		// the previous office's picture.
		if (office.getOffice_background() == null
				|| office.getOffice_background().equals("")) {
			holder.bg.setImageDrawable(null);
		} else {
			bitmapUtils.display(holder.bg, office.getOffice_background());
		}
		// The owner photo goes to the loader without the null or empty check the background gets.
		bitmapUtils.display(holder.photo, office.getOffice_owner_photo());
		return convertView;
	}

	/**
	 * Holds the three child views found once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	public static class ViewHolder {
		public ImageView bg;
		public CircleImageView photo;
		public TextView name;
	}
}

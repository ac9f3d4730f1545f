/*
 * Fills the rows of the office search popup, one per OfficeList, reusing row views through a
 * tag-stored ViewHolder. Each row shows the owner's name, or the office name when that is null or
 * empty, and loads the owner's photo through the activity's BitmapUtils.
 */
package com.gallanix.ppmall.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.io.OfficeList;
import com.gallanix.ppmall.tools.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CenterPopuAdapter extends BaseAdapter {
	private List<OfficeList> mDatas;
	private Context mContext;
	public BitmapUtils bitmapUtils;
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
		// The row position serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_office_popu, null);
			holder = new ViewHolder();
			holder.imageView = (CircleImageView) convertView
					.findViewById(R.id.me_main_head_img);
			holder.searchOfficeName = (TextView) convertView
					.findViewById(R.id.searchOfficeName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.searchOfficeName.setText(mDatas.get(position)
				.getOffice_owner_name());
		// Falls back to the office name when the owner name is null or empty.
		if(mDatas.get(position)
				.getOffice_owner_name()==null||mDatas.get(position)
				.getOffice_owner_name().equals(""))
			holder.searchOfficeName.setText(mDatas.get(position)
					.getOffice_name());
		bitmapUtils.display(holder.imageView,mDatas.get(position).getOffice_owner_photo());

		return convertView;
	}

	public CenterPopuAdapter(Context context, List<OfficeList> datats) {
		mDatas = datats;
		mContext = context;
		// The cast means the context must be a CenterActivity; any other context throws
		// ClassCastException.
		bitmapUtils=((CenterActivity)mContext).bitmapUtils;
	}



	public static class ViewHolder {
		public CircleImageView imageView;
		public TextView searchOfficeName;

	}

}

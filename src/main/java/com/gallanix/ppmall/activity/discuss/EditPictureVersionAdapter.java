/*
 * Lists picture versions as labelled cells and highlights the one at selectVersion, which starts
 * at the first entry. Selecting another version re-renders every row, so the old highlight goes
 * back to the plain background.
 */
package com.gallanix.ppmall.activity.discuss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss.io.Version;

import java.util.List;

/**
 * 图片版本的横向列表：每个版本显示版本号，选中的版本高亮。
 */
public class EditPictureVersionAdapter extends BaseAdapter {

	private Context mContext;
	private List<Version> versions;

	// 选中的版本位置
	private int selectVersion = 0;

	public EditPictureVersionAdapter(Context mContext, List<Version> versions) {
		this.mContext = mContext;
		this.versions = versions;
	}

	@Override
	public int getCount() {
		return versions.size();
	}

	@Override
	public Object getItem(int position) {
		return versions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView num;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.edit_picture_version_adapter, parent, false);
			num = (TextView) convertView.findViewById(R.id.num);
			// The tag holds the number TextView itself, the only view rebound per row.
			convertView.setTag(num);
		} else {
			num = (TextView) convertView.getTag();
		}
		// The label puts "V" before the version number, so a version_number of 3 shows as V3.
		num.setText("V" + versions.get(position).getVersion_number());
		if (position == selectVersion) {
			num.setBackgroundResource(R.drawable.p_diss_edit_bg);
		} else {
			num.setBackgroundResource(R.drawable.regest_input_phone_bg);
		}
		return convertView;
	}

	/**
	 * 设置选中的版本并刷新
	 */
	public void setSelectVersion(int position) {
		// A position outside the list leaves every row unhighlighted, since no row index equals
		// it.
		selectVersion = position;
		notifyDataSetChanged();
	}
}

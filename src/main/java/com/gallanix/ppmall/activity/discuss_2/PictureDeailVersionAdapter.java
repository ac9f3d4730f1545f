/*
 * Lists the versions of the current image, one row per SubSequence showing its version number as
 * text.
 */
package com.gallanix.ppmall.activity.discuss_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss_2.io.SubSequence;

import java.util.List;

/**
 * 评图详情当前图片的版本列表，每行一个版本号。
 */
public class PictureDeailVersionAdapter extends BaseAdapter {

	private Context mContext;
	private List<SubSequence> versions;

	public PictureDeailVersionAdapter(Context context, List<SubSequence> versions) {
		this.mContext = context;
		this.versions = versions;
	}

	@Override
	public int getCount() {
		// versions must not be null; an empty list shows no rows.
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
		// A recycled row is reused as it is; only its text is replaced, and the TextView is looked
		// up again on every bind because no holder is kept.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.picture_detail_version_adapter, parent, false);
		}
		((TextView) convertView.findViewById(R.id.num)).setText(versions.get(position).getSequence_version() + "");
		return convertView;
	}
}

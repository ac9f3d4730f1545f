/*
 * Feeds discussion images to a nine-grid of EditImageView cells, each showing its view_image with
 * an optional new-message dot and an optional new-version badge. The hosting context must be a
 * BaseActivity, because images load through its shared BitmapUtils.
 */
package com.gallanix.ppmall.activity.discuss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.discuss.io.Comment_image;
import com.gallanix.ppmall.tools.view.ninegridlayout.EditImageView;

import java.util.List;

/**
 * 评图的缩略图九宫格：每张图片显示缩略图，有新留言时显示圆点，有新版本时显示“新”标记。
 */
public class DiscussGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<Comment_image> images;

	public DiscussGridAdapter(Context mContext, List<Comment_image> images) {
		this.mContext = mContext;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EditImageView imageView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ninegridlayout, parent, false);
			imageView = (EditImageView) convertView.findViewById(R.id.editImage);
			// The tag holds the EditImageView directly, since it is the only child to rebind.
			convertView.setTag(imageView);
		} else {
			imageView = (EditImageView) convertView.getTag();
		}
		// view_image may be a server image or, for pictures picked in SendDiscussActivity, a local
		// file path; both go to the same loader.
		Comment_image image = images.get(position);
		// 没有标记或为"0"时不显示
		if (image.getNew_message() == null || image.getNew_message().equals("0")) {
			imageView.setRoundNot();
		} else {
			imageView.setRound();
		}
		// As with messages, a missing or "0" new_version hides the badge, and any other value,
		// such as "1", shows it.
		if (image.getNew_version() == null || image.getNew_version().equals("0")) {
			imageView.setNewNot();
		} else {
			imageView.setNew();
		}
		((BaseActivity) mContext).bitmapUtils.display(imageView.getIv_ngrid_layout(), image.getView_image());
		return convertView;
	}
}

/*
 * Renders each MsgList entry as a swipeable inbox row showing avatar, unread marker, type, time,
 * sender name and content. It keeps a reference to the caller's list rather than a copy, so rows
 * change only after the caller mutates that list and calls notifyDataSetChanged. The constructor
 * casts the context to BaseActivity to borrow its image loader, so it must be created from such an
 * activity. In each row, tapping the avatar opens FridendActivity for that user, while the delete
 * button only shows a notice.
 */
package com.gallanix.ppmall.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.message2.io.MsgList;
import com.gallanix.ppmall.tools.utils.DateUtils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class SwipeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<MsgList> msgLists;
	public BitmapUtils bitmapUtils;

	public SwipeAdapter(Context context, List<MsgList> msgLists) {
		this.msgLists = msgLists;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast throws ClassCastException if the context is not a BaseActivity.
		this.bitmapUtils = ((BaseActivity) context).bitmapUtils;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return msgLists.size();
	}

	@Override
	public Object getItem(int position) {
		return msgLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot be used to tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row layout is inflated only when there is no recycled view. Its child views are
		// cached in a ViewHolder stored as the tag, so recycled rows skip the lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.message_activity_item_delet_, parent, false);
			holder = new ViewHolder();
			holder.userPhoto = (RoundedImageView) convertView
					.findViewById(R.id.userPhoto);
			holder.delete = (Button) convertView.findViewById(R.id.delete);
			holder.screeningReport = (Button) convertView
					.findViewById(R.id.screeningReport);
			holder.newTag = (TextView) convertView.findViewById(R.id.newTag);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.contxt = (TextView) convertView.findViewById(R.id.contxt);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bitmapUtils.display(holder.userPhoto, msgLists.get(position)
				.getUser_photo());
		// Both branches set visibility, because a recycled row may still carry the marker state of
		// the row it showed before.
		if (msgLists.get(position).getMsg_new() > 0) {
			holder.newTag.setVisibility(View.VISIBLE);
		} else {
			holder.newTag.setVisibility(View.GONE);
		}
		holder.screeningReport.setText(msgLists.get(position).getMsg_type());
		// msg_time is formatted by DateUtils.getStandardDate before display.
		holder.time.setText(DateUtils.getStandardDate(msgLists.get(position)
				.getMsg_time()));
		holder.contxt.setText(msgLists.get(position).getUser_name());
		holder.message.setText(msgLists.get(position).getMsg_content());

		// Listeners are reattached on each bind so that the captured position matches the row now
		// shown, not the row the recycled view used to hold.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) mContext).showMessage("内测期间暂不支持删除");
			}

		});
		holder.userPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, FridendActivity.class);
				// The sender's user_id is passed to FridendActivity as the search_id extra.
				intent.putExtra("search_id", msgLists.get(position).getUser_id());
				mContext.startActivity(intent);
			}

		});
		return convertView;
	}

	class ViewHolder {
		public RoundedImageView userPhoto;
		public Button delete;
		public Button screeningReport;
		public TextView newTag;
		public TextView time;
		public TextView contxt;
		public TextView message;

	}

}

/*
 * Binds a list of marks to rows showing the author's avatar, name and reformatted time, the mark
 * text and an attachment icon, and highlights one selected row. setSelectId stores the highlighted
 * position and triggers a rebind. Avatar taps open FridendActivity for the mark's user, and
 * attachment taps pass the first attached image's source to the optional OnTounchAttachment
 * callback. The avatar is loaded through the hosting activity's bitmapUtils, so the context passed
 * in must be a BaseActivity.
 */
package com.gallanix.ppmall.activity.discuss;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanix.ppmall.BaseActivity;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.discuss.io.Mark;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 编辑图片数据列表
 */
public class EditPictureListViewAdapter extends BaseAdapter {

	/**
	 * format1 parses the 14-digit mark time and format2 renders it as year/month/day hour:minute.
	 */
	private DateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
	private DateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private List<Mark> mark;
	private Context mContext;

	/**
	 * -1 matches no position, so no row is highlighted until setSelectId is called.
	 */
	private int selectId = -1;

	public EditPictureListViewAdapter(Context mContext, List<Mark> mark) {
		this.mark = mark;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mark.size();
	}

	@Override
	public Object getItem(int position) {
		return mark.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.edit_picture_item, null);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.imageView = (RoundedImageView) convertView.findViewById(R.id.userIcon);
			viewHolder.attachment = (ImageView) convertView.findViewById(R.id.attachment);
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.item_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set a background, so a recycled row drops the highlight unless it is the
		// selected one.
		if (selectId == position) {
			viewHolder.relativeLayout.setBackgroundResource(R.drawable.p_diss_edit_bg);
		} else {
			viewHolder.relativeLayout.setBackgroundResource(R.drawable.regest_input_phone_bg);
		}

		// Shape "0" shows plain text; any other shape gets a blue label rendered by Html.fromHtml
		// in front of the content.
		if (mark.get(position).getMark_shape().equals("0")) {
			viewHolder.content.setText(mark.get(position).getMark_content());
		} else {
			viewHolder.content.setText(Html.fromHtml("<font color=\"#0066ff\">【标注】</font>" + mark.get(position).getMark_content()));
		}
		
		viewHolder.name.setText(mark.get(position).getUser_name());

		try {
			viewHolder.time.setText(format2.format(format1.parse(mark.get(position).getMark_time())));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		((BaseActivity) mContext).bitmapUtils.display(viewHolder.imageView, mark.get(position).getUser_photo());

		// The icon shows only when the mark has at least one image; a null list counts as none.
		if (mark.get(position).getMark_image() == null || mark.get(position).getMark_image().size() <= 0) {
			viewHolder.attachment.setVisibility(View.GONE);
		} else {
			viewHolder.attachment.setVisibility(View.VISIBLE);
		}

		viewHolder.imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FridendActivity.class);
				intent.putExtra("search_id", mark.get(position).getUser_id());
				mContext.startActivity(intent);
			}
		});

		viewHolder.attachment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the first attached image's source is reported, whatever the number of
				// attachments.
				if (onTounchAttachment != null && mark.get(position).getMark_image() != null && mark.get(position).getMark_image().size() > 0) {
					onTounchAttachment.onAttachment(position, mark.get(position).getMark_image().get(0).getMark_image_src());
				}
			}
		});

		return convertView;
	}

	/**
	 * The adapter keeps a single selected position; the full rebind repaints the old and new rows.
	 */
	public void setSelectId(int position) {
		selectId = position;
		notifyDataSetChanged();
	}

	/**
	 * attachment and relativeLayout are private, but the enclosing adapter can still reach them
	 * because ViewHolder is nested inside it.
	 */
	public static class ViewHolder {
		public TextView content;
		public RoundedImageView imageView;
		public TextView name;
		private ImageView attachment;
		public TextView time;
		private RelativeLayout relativeLayout;
	}

	/**
	 * When null, attachment taps are ignored.
	 */
	private OnTounchAttachment onTounchAttachment;

	public void setOnTounchAttachment(OnTounchAttachment onTounchAttachment) {
		this.onTounchAttachment = onTounchAttachment;
	}

	public interface OnTounchAttachment {
		void onAttachment(int position, String url);
	}
}

/*
 * Binds each discussion entry to a list row that shows the creator's avatar, name and reformatted
 * time, the comment text, a status badge, a horizontal strip of comment users, and either no
 * image, one sized image or a grid of images. Views are cached in a HolderView stored as the row's
 * tag, and every view is rebound and every listener re-attached on each getView call, so a
 * recycled row never keeps the previous item's state. Image and option taps are forwarded through
 * the optional OnTounchFocus callback, while avatar and user-strip taps open FridendActivity
 * directly with a search_id extra.
 */
package com.gallanix.ppmall.activity.discuss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.FridendActivity;
import com.gallanix.ppmall.activity.discuss.io.Comment_image;
import com.gallanix.ppmall.activity.discuss.io.DiscussIo;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.gallanix.ppmall.tools.view.MaxGridView;
import com.gallanix.ppmall.tools.view.ninegridlayout.EditImageView;
import com.gallanix.ppmall.tools.view.ninegridlayout.ScreenTools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class DiscussAdapter extends BaseAdapter {

	/**
	 * format1 reads the compact 14-digit creation time and format2 writes it back as
	 * year/month/day hour:minute; both are per-adapter instances used from getView.
	 */
	private DateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
	private DateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	
	/**
	 * The adapter keeps the caller's list itself, so changes the caller makes to that list show up
	 * after notifyDataSetChanged.
	 */
	private List<DiscussIo> discussIos;
	private Context mContext;
	/**
	 * Loads both the creator avatar and the single-image preview.
	 */
	public BitmapUtils bitmapUtils;
	
	public DiscussAdapter(Context mContext, List<DiscussIo> discussIos, BitmapUtils bitmapUtils){
		
		this.mContext = mContext;
		this.discussIos = discussIos;
		this.bitmapUtils = bitmapUtils;
		
	}										
	
	@Override
	public int getCount() {
		return discussIos.size();
	}

	@Override
	public Object getItem(int position) {
		return discussIos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying a
		// discussion.
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		
		HolderView holderView;
		
		// Inflating and looking up views happens only for a fresh row; recycled rows reuse the
		// holder stored in the tag.
		if(convertView == null){
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.discuss_list_view_item, null);
			holderView.horizontalListView = (HorizontalListView) convertView.findViewById(R.id.listview);
			holderView.userPhoto = (ImageView) convertView.findViewById(R.id.userPhoto);
			holderView.userName = (TextView) convertView.findViewById(R.id.userName);
			holderView.toTime = (TextView) convertView.findViewById(R.id.toTime);
			holderView.function = convertView.findViewById(R.id.function);
			holderView.textCotent = (TextView) convertView.findViewById(R.id.textCotent);
			holderView.over = (Button) convertView.findViewById(R.id.over);
			holderView.gridView = (MaxGridView) convertView.findViewById(R.id.gridView);
			holderView.iv_oneimage = (EditImageView) convertView.findViewById(R.id.iv_oneimage);
			holderView.noMore = (RelativeLayout) convertView.findViewById(R.id.noMore);
			holderView.content = (LinearLayout) convertView.findViewById(R.id.content);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView)convertView.getTag();
		}
		
		// Reset on every bind so a recycled row always shows the content area and hides the
		// empty-state view.
		holderView.noMore.setVisibility(View.GONE);
		holderView.content.setVisibility(View.VISIBLE);
		
		// A new PersonAdapter is built per bind, so the strip always reflects this item's comment
		// users.
		PersonAdapter personAdapter = new PersonAdapter(mContext,discussIos.get(index).getComment_user());
		holderView.horizontalListView.setAdapter(personAdapter);

		bitmapUtils.display(holderView.userPhoto, discussIos.get(index).getCreate_user_photo());
		
		holderView.userName.setText(discussIos.get(index).getCreate_user_name());
		// On a parse failure the time is cleared, so a recycled row never keeps the time text of
		// its previous item.
		try {
			holderView.toTime.setText(format2.format(format1.parse(discussIos.get(index).getCreate_time())));

		} catch (ParseException e) {
			holderView.toTime.setText("");
			e.printStackTrace();
		}
		
		
		
		// Only visibility depends on emptiness; the text is set either way, which clears leftovers
		// from a recycled row.
		if(StringUtils.isEmpty(discussIos.get(index).getComment_detail())){
			holderView.textCotent.setVisibility(View.GONE);
		}else{
			holderView.textCotent.setVisibility(View.VISIBLE);
		}
		
		holderView.textCotent.setText(discussIos.get(index).getComment_detail());
		
		// Three layouts by image count: none hides both image views, exactly one uses the sized
		// single view, and two or more use the grid.
		if(discussIos.get(index).getComment_image().isEmpty() || discussIos.get(index).getComment_image().size() <= 0){
			
			holderView.gridView.setVisibility(View.GONE);
			holderView.iv_oneimage.setVisibility(View.GONE);
			
		}else if(discussIos.get(index).getComment_image().size() == 1){
			
			holderView.gridView.setVisibility(View.GONE);
			holderView.iv_oneimage.setVisibility(View.VISIBLE);
			
			// Each flag counts as off only when it is exactly "0"; any other value turns the
			// marker on.
			if(discussIos.get(index).getComment_image().get(0).getNew_message().equals("0")){
				holderView.iv_oneimage.setRoundNot();
			}else{
				holderView.iv_oneimage.setRound();
			}
			
			if(discussIos.get(index).getComment_image().get(0).getNew_version().equals("0")){
				holderView.iv_oneimage.setNewNot();
			}else{
				holderView.iv_oneimage.setNew();
			}
			
			// Sizing happens asynchronously once the bitmap loads.
			handlerOneImage(holderView,discussIos.get(index).getComment_image().get(0));
			
		}else{
			
			holderView.gridView.setVisibility(View.VISIBLE);
			holderView.iv_oneimage.setVisibility(View.GONE);
			DiscussGridAdapter discussGridAdapter = new DiscussGridAdapter(mContext, discussIos.get(index).getComment_image());
			holderView.gridView.setAdapter(discussGridAdapter);
			
		}
		
		// Only status "1" gets the running background and label; every other value is shown as
		// ended.
		if(discussIos.get(index).getComment_status().equals("1")){
			holderView.over.setBackgroundResource(R.drawable.p_diss_run);
			holderView.over.setText("进行中");
		}else{
			holderView.over.setBackgroundResource(R.drawable.p_diss_over);
			holderView.over.setText("已结束");
		}
		
		// Listeners are re-attached on each bind because they capture index; a stale listener on a
		// recycled row would report the wrong discussion.
		holderView.gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View itemView, final int position, long arg3) {
				if(onTounchFocus != null){
					onTounchFocus.onTounchedOnItem(itemView,discussIos.get(index).getComment_image(),discussIos.get(index).getComment_id(),position);
				}
			}
		});
		
		// The single-image tap reports the whole row view and position 0, unlike the grid tap,
		// which reports the tapped cell and its position.
		final View view = convertView;
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTounchFocus != null && discussIos.get(index).getComment_image() != null && discussIos.get(index).getComment_image().size() > 0) {
					onTounchFocus.onTounchedOnItem(view, discussIos.get(index).getComment_image(),discussIos.get(index).getComment_id(), 0);
				}
			}
		};
		
		holderView.iv_oneimage.getIv_ngrid_layout().setOnClickListener(clickListener);
		
		// Passes the item's id, position, status and creator so the callback can decide what the
		// options tap may do.
		holderView.function.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(onTounchFocus != null){
					onTounchFocus.onTounchedOutRightImage(discussIos.get(index).getComment_id(),index,discussIos.get(index).getComment_status(),discussIos.get(index).getCreate_user_id());
				}
			}
		});
		
		
		holderView.userPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, FridendActivity.class);
				intent.putExtra("search_id", discussIos.get(index).getCreate_user_id());
				mContext.startActivity(intent);
			}
		});
		
		// The position indexes getComment_user, the same list the PersonAdapter was built from, so
		// taps map to the displayed user.
		holderView.horizontalListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(mContext, FridendActivity.class);
				intent.putExtra("search_id", discussIos.get(index).getComment_user().get(position).getUser_id());
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Fits the loaded bitmap into a box no wider or taller than the screen width minus 80dp,
	 * keeping the bitmap's aspect ratio.
	 */
	private void handlerOneImage(final HolderView viewHolder,Comment_image comment_image) {
		bitmapUtils.display(viewHolder.iv_oneimage, comment_image.getView_image(),
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap,
							BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						ScreenTools screenTools = ScreenTools.instance(mContext);
						int screenWidth = screenTools.getScreenWidth();
						int preferWidth = screenWidth - screenTools.dip2px(80);
						// Starting sizes are the bitmap's pixel dimensions passed through dip2px,
						// so a small image is shown scaled by the density.
						int itemWidth = screenTools.dip2px(bitmap.getWidth());
						int itemHeight = screenTools.dip2px(bitmap.getHeight());
						// The longer side is capped, e.g. with dip2px doubling and a 1080px
						// screen, preferWidth is 920; a 300x600 bitmap starts at 600x1200, height
						// is capped to 920 and width becomes 300*920/600 = 460.
						if (bitmap.getWidth() <= bitmap.getHeight()) {
							if (itemHeight <= preferWidth) {
							} else {
								itemHeight = preferWidth;
								itemWidth = bitmap.getWidth() * itemHeight / bitmap.getHeight();
							}
						} else {
							if (itemWidth <= preferWidth) {

							} else {
								itemWidth = preferWidth;
								itemHeight = bitmap.getHeight() * itemWidth / bitmap.getWidth();
							}
						}
						
						// The computed box is written into the existing layout params, and FIT_XY
						// stretches the bitmap to exactly that box.
						LayoutParams layoutparam = viewHolder.iv_oneimage.getLayoutParams();
						layoutparam.height = itemHeight;
						layoutparam.width = itemWidth;
						viewHolder.iv_oneimage.setLayoutParams(layoutparam);
						viewHolder.iv_oneimage.setClickable(true);
						viewHolder.iv_oneimage.setScaleType(ImageView.ScaleType.FIT_XY);
						viewHolder.iv_oneimage.getIv_ngrid_layout().setImageBitmap(bitmap);
					}
					@Override
					public void onLoadFailed(View container, String uri,Drawable drawable) {
					
					}
				});
	}
	
	/**
	 * Caches the row's subviews so getView looks them up only once per inflated row.
	 */
	public class HolderView{
		
		public HorizontalListView horizontalListView;
		public ImageView userPhoto;
		public TextView userName;
		public TextView toTime;
		public View function;
		public TextView textCotent;
		public Button over;
		public MaxGridView gridView;
		public EditImageView iv_oneimage;
		public RelativeLayout noMore;
		public LinearLayout content;
	}
	
	/**
	 * When null, image and options taps do nothing; avatar and user-strip taps still open
	 * FridendActivity.
	 */
	private OnTounchFocus onTounchFocus;
	
	public void setOnTounchFocus(OnTounchFocus onTounchFocus) {
		this.onTounchFocus = onTounchFocus;
	}

	/**
	 * onTounchedOnItem receives the item's full image list and the tapped index;
	 * onTounchedOutRightImage receives the data needed for the options tap.
	 */
	public interface OnTounchFocus {
		void onTounchedOnItem(View view,List<Comment_image> comment_image,String comment_id,int postion);
		void onTounchedOutRightImage(String comment_id,int postion,String status,String create_user_id);
	}
	
}

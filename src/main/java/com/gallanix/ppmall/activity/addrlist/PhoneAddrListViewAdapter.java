/*
 * Binds a list of SortModel rows to a ListView, each row showing a name and an action label whose
 * look depends on getIsAdd. A value of 2 shows an accept button, 1 a plain non-clickable added
 * label, and anything else an add button. Taps on the two clickable states go through
 * AddClickListener to the OnTounchAdd callback, passing the friend id to accept or the phone
 * number to add. updateListView swaps in a new list and redraws.
 */
package com.gallanix.ppmall.activity.addrlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallanix.ppmall.R;

import java.util.List;

public class PhoneAddrListViewAdapter extends BaseAdapter {

	private List<SortModel> addrListIos;
	private Context mContext;

	public PhoneAddrListViewAdapter(List<SortModel> addrListIos, Context context) {
		this.addrListIos = addrListIos;
		this.mContext = context;
	}
	/**
	 * Keeps the given list object itself, so later changes to it show up on the next redraw.
	 */
	public void updateListView(List<SortModel> list){
        this.addrListIos = list;
        notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		return addrListIos.size();
	}

	@Override
	public Object getItem(int position) {
		return addrListIos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class HolderView {
		public TextView addrlist_name;
		public TextView isAdd;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		HolderView holder = null;
		// Rows are recycled: a new view is inflated only when none is passed in, and the holder
		// stored in its tag saves the findViewById lookups.
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.phoneaddrlist_listview_itme, null);
			holder.addrlist_name = (TextView) convertView.findViewById(R.id.addrlist_name);
			holder.isAdd = (TextView) convertView.findViewById(R.id.isAdd);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		holder.addrlist_name.setText(addrListIos.get(position).getName());
		if(addrListIos.get(position).getIsAdd() == 2){
			holder.isAdd.setText("接受");
			holder.isAdd.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.isAdd.setBackgroundResource(R.drawable.p_add_addrlist_jies);
			holder.isAdd.setClickable(true);
			holder.isAdd.setOnClickListener(new AddClickListener(position));
		}else if (addrListIos.get(position).getIsAdd() == 1) {
			holder.isAdd.setTextColor(mContext.getResources().getColor(R.color.add));
			holder.isAdd.setText("已添加");
			holder.isAdd.setBackgroundColor(Color.TRANSPARENT);
			// A recycled row may still carry a listener from an earlier state; setClickable(false)
			// stops it from firing.
			holder.isAdd.setClickable(false);
		} else {
			holder.isAdd.setText("添加");	
			holder.isAdd.setTextColor(mContext.getResources().getColor(R.color.add));
			holder.isAdd.setBackgroundResource(R.drawable.p_add_addrlist_bg);
			holder.isAdd.setClickable(true);
			holder.isAdd.setOnClickListener(new AddClickListener(position));
		} 
		
		return convertView;
	}
	
	private class AddClickListener implements OnClickListener{
		
		private int position;
		
		public AddClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Reads the state at tap time from the current list at the saved position, not the
			// state the row was drawn with.
			if(addrListIos.get(position).getIsAdd() == 2){
				// Taps are ignored until setOnTounchAdd has been called.
				if (onTounchAdd != null) {
					onTounchAdd.onTounchedAccept(addrListIos.get(position).getFriendId());
				}
			}else{
				if (onTounchAdd != null) {
					onTounchAdd.onTounchedAdd(addrListIos.get(position).getPhoneNum());
				}
			}
		}
	}
	
	public interface OnTounchAdd{
		public void onTounchedAdd(String phoneNUM); 
		
		public void onTounchedAccept(String friend_id); 
	}
	
	public void setOnTounchAdd(OnTounchAdd onTounchAdd){
		this.onTounchAdd = onTounchAdd;
	}
	
	private OnTounchAdd onTounchAdd;
}

package com.gallanix.ppmall.activity.addrlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.ppmall.R;

import java.util.List;

/**
 * Rows of friends. The frequent-contacts list (isTitleList) shows a filled star on each row; the
 * A-Z list shows the letter above the first row of each letter and an empty star. Tapping the
 * star reports the friend's id to OnTounchFocus.
 */
public class AddrListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SortModel> list;
	private boolean isTitleList;
	private OnTounchFocus onTounchFocus;

	/**
	 * When isTitleList is true, this is the frequent-contacts list, with filled stars and no
	 * letter headers.
	 */
	public AddrListAdapter(Context context, List<SortModel> list, boolean isTitleList) {
		this.mContext = context;
		this.list = list;
		this.isTitleList = isTitleList;
	}

	/**
	 * The A-Z list with letter headers (mode 1).
	 */
	public AddrListAdapter(Context context, List<SortModel> list, int mode) {
		this(context, list, false);
	}

	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnTounchFocus(OnTounchFocus onTounchFocus) {
		this.onTounchFocus = onTounchFocus;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.addrlist_item, parent, false);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.name = (TextView) convertView.findViewById(R.id.addrlist_name);
			holder.fork = (ImageView) convertView.findViewById(R.id.fork);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SortModel model = list.get(position);
		// A header shows only on the first row of its letter. Rows of one letter must be next to
		// each other, or later rows of that letter show no header.
		if (!isTitleList && position == getPositionForSection(letterOf(model))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(String.valueOf(letterOf(model)));
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(model.getName());
		holder.fork.setImageResource(isTitleList ? R.drawable.p_addr_fork_ed : R.drawable.p_addr_fork_no);
		// A new listener is set on each bind, bound to this row's model, so a recycled view
		// reports the friend it now shows.
		holder.fork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before a listener is set are ignored.
				if (onTounchFocus != null) {
					onTounchFocus.onTounched(model.getFriendId());
				}
			}
		});
		return convertView;
	}

	/**
	 * The position of the first row under the given letter, or -1 when there is none.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			// This uses letterOf, so rows with no sort letters count under '#'.
			if (letterOf(list.get(i)) == section) {
				return i;
			}
		}
		return -1;
	}

	private static char letterOf(SortModel model) {
		String letter = model.getSortLetters();
		// Null or empty sort letters give '#'. Otherwise the first character is upper-cased, e.g.
		// "b" gives 'B'.
		return letter == null || letter.length() == 0 ? '#' : letter.toUpperCase().charAt(0);
	}

	private static class ViewHolder {
		TextView catalog;
		TextView name;
		ImageView fork;
	}

	public interface OnTounchFocus {
		void onTounched(String friend_id);
	}
}

/*
 * Renders friends for choosing discussion participants, grouped by sort letter, with a check image
 * on each row. Two id sets drive the check: joinedIds, fixed at construction from the discussion's
 * current users, and selectedIds, changed only through setSelectUser. A tap only reports the
 * wanted state to the OnTounchFocus listener, and the row changes once that state comes back
 * through setSelectUser.
 */
package com.gallanix.ppmall.activity.discuss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.ppmall.R;
import com.gallanix.ppmall.activity.addrlist.SortModel;
import com.gallanix.ppmall.activity.discuss.io.Comment_user;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择参与人员的好友列表：按首字母分组，点一行选中或取消；已参与的人员显示为选中且不能取消。
 */
public class SelectedListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SortModel> list;

	// 已参与评图的用户id
	private Set<String> joinedIds = new HashSet<String>();
	// 被选中的好友id
	private Set<String> selectedIds = new HashSet<String>();

	public SelectedListAdapter(Context mContext, List<SortModel> list, List<Comment_user> users) {
		this.mContext = mContext;
		this.list = list;
		// A null user list leaves joinedIds empty, so every friend can be chosen.
		if (users != null) {
			for (Comment_user user : users) {
				joinedIds.add(user.getUser_id());
			}
		}
	}

	/**
	 * 列表数据变化时调用
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 设置好友的选中状态并刷新
	 */
	public void setSelectUser(SortModel model, boolean selected) {
		if (selected) {
			selectedIds.add(model.getFriendId());
		} else {
			selectedIds.remove(model.getFriendId());
		}
		// The full rebind is what redraws the check, since each row reads selectedIds in getView.
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_user_list_item, parent, false);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.selectEd = (ImageView) convertView.findViewById(R.id.selectEd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SortModel model = list.get(position);
		// 每组第一个显示字母
		String letter = model.getSortLetters();
		// A header shows when the row's letter differs from the row above; for example, letters A,
		// A, B put headers on rows 0 and 2. Rows with a null letter never get one.
		if (letter != null && (position == 0 || !letter.equals(list.get(position - 1).getSortLetters()))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(letter);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name.setText(model.getName());

		final boolean joined = joinedIds.contains(model.getFriendId());
		final boolean selected = selectedIds.contains(model.getFriendId());
		// Joined users appear checked but disabled, and everyone else appears checked only when
		// selected.
		holder.selectEd.setEnabled(!joined);
		holder.selectEd.setSelected(joined || selected);

		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on joined rows are ignored; any other tap reports the opposite of the state
				// read at bind time, together with the row position.
				if (!joined && onTounchFocus != null) {
					onTounchFocus.onTounched(!selected, position);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView catalog;
		TextView name;
		ImageView selectEd;
	}

	private OnTounchFocus onTounchFocus;

	public void setOnTounchFocus(OnTounchFocus onTounchFocus) {
		this.onTounchFocus = onTounchFocus;
	}

	/**
	 * 点击一行时回调：checked 为该好友新的选中状态
	 */
	public interface OnTounchFocus {
		void onTounched(Boolean checked, int position);
	}
}

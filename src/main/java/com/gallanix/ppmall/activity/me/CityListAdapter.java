/*
 * Lists regions by name and shows a check mark on any row whose name equals the chosen province
 * shen or the chosen city. The two setters only change those names without redrawing, so the
 * caller must call notifyDataSetChanged afterwards for the marks to move.
 */
package com.gallanix.ppmall.activity.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallanix.ppmall.R;

import java.util.List;

/**
 * Region list rows: the region's name, with a check mark on my chosen province and city.
 */
public class CityListAdapter extends BaseAdapter {

	private Context context;
	private List<CityIo> list;
	private String shen;
	private String city;

	public CityListAdapter(Context context, List<CityIo> list, String shen, String city) {
		this.context = context;
		this.list = list;
		this.shen = shen;
		this.city = city;
	}

	public void setShen(String shen) {
		this.shen = shen;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public int getCount() {
		// list must not be null; an empty list shows no rows.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.city_list_item, parent, false);
		}
		String name = list.get(position).getCityName();
		((TextView) convertView.findViewById(R.id.city)).setText(name);
		// Matching is by name, not by id; with shen and city both null no row is checked, and a
		// row with a null name is never checked.
		boolean chosen = name != null && (name.equals(shen) || name.equals(city));
		// Both branches set the visibility, so a recycled row never keeps the previous row's mark.
		convertView.findViewById(R.id.mCity).setVisibility(chosen ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

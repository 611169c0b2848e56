package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.R;

import java.util.ArrayList;

/**
 * One text per row, for the popups' choice lists (sort orders and the like). The list comes with
 * the constructor or later through setData.
 */
public class RangeListAdapter extends BaseAdapter {

	private ArrayList<String> list;
	private LayoutInflater inflater;

	public RangeListAdapter(Context mcontext) {
		this(mcontext, new ArrayList<String>());
	}

	public RangeListAdapter(Context mcontext, ArrayList<String> list) {
		this.list = list;
		inflater = LayoutInflater.from(mcontext);
	}

	/**
	 * Only swaps the reference; set it before the adapter goes to the list, or call
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<String> list) {
		this.list = list;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tv_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position));
		return convertView;
	}
}

package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.entity.GradBean;

import java.util.ArrayList;

/**
 * The levels popup: one member level per row. The list is null until the levels have loaded,
 * which shows no rows.
 */
public class PresentGradAdapter extends BaseAdapter {

	private ArrayList<GradBean> list;
	private LayoutInflater inflater;

	public PresentGradAdapter(Context mcontext, ArrayList<GradBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(mcontext);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).level_name);
		return convertView;
	}
}

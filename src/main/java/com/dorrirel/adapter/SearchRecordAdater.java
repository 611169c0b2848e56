/*
 * Binds each saved search Record into one row, recycling inflated rows but looking up the two text
 * views again on every bind.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.sqlite.Record;

import java.util.ArrayList;

/**
 * The search history: each row shows the text searched and whether goods ("1") or stores ("2")
 * were searched.
 */
public class SearchRecordAdater extends BaseAdapter {
	private ArrayList<Record> list;
	private LayoutInflater inflater;

	public SearchRecordAdater(Context context, ArrayList<Record> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.search_record_item, parent, false);
		}
		// Reads the caller's own list, so changes to it show after notifyDataSetChanged.
		Record record = list.get(position);
		((TextView) convertView.findViewById(R.id.search_record_item_value)).setText(record.getValue());
		((TextView) convertView.findViewById(R.id.search_record_item_type)).setText("2".equals(record.getType()) ? "店铺" : "商品");
		// Any type other than "2", including "1" or null, shows the goods label, so an unknown
		// type reads as goods.
		return convertView;
	}
}

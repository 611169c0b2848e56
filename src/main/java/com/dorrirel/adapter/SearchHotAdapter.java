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
 * The hot search terms, one cell each.
 */
public class SearchHotAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private LayoutInflater inflater;

	public SearchHotAdapter(Context context, ArrayList<String> list) {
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
			convertView = inflater.inflate(R.layout.search_hot_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.search_hot_item_text)).setText(list.get(position));
		return convertView;
	}
}

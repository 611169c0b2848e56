package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.entity.StoreGoodsClass;

import java.util.ArrayList;

/**
 * A store's goods classes, one name per row.
 */
public class StoreByClassAdapter extends BaseAdapter {

	private ArrayList<StoreGoodsClass> list;
	private LayoutInflater inflater;

	public StoreByClassAdapter(Context mcontext, ArrayList<StoreGoodsClass> list) {
		this.list = list;
		inflater = LayoutInflater.from(mcontext);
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
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).stc_name);
		return convertView;
	}
}

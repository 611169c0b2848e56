package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.entity.MonneyBean;

import java.util.ArrayList;

/**
 * The denominations popup: one voucher denomination per row. The list comes through setData and is
 * null until the denominations have loaded, which shows no rows.
 */
public class listAdapter extends BaseAdapter {

	private ArrayList<MonneyBean> list;
	private LayoutInflater inflater;

	public listAdapter(Context mcontext) {
		inflater = LayoutInflater.from(mcontext);
	}

	public void setData(ArrayList<MonneyBean> list) {
		this.list = list;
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
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).voucher_price_describe);
		return convertView;
	}
}

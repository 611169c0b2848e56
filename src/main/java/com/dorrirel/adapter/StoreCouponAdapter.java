package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.entity.StepOneCouspon;

import java.util.ArrayList;

/**
 * The vouchers a store row of the pay screen can use, one price per row.
 */
public class StoreCouponAdapter extends BaseAdapter {

	private ArrayList<StepOneCouspon> list;
	private LayoutInflater inflater;

	public StoreCouponAdapter(Context mcontext, ArrayList<StepOneCouspon> list) {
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
		((TextView) convertView.findViewById(R.id.tv_name)).setText("¥" + list.get(position).voucher_price);
		return convertView;
	}
}

/*
 * Binds balance-log entries to the rows of a list, and reuses recycled rows through a holder kept
 * in the row tag. Each row shows a description, the signed available amount coloured by its first
 * character, and the time the entry was added.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.entity.DtailBean02;

import java.util.ArrayList;

public class DetailAdapter02 extends BaseAdapter {

	private Context mcontext;
	private ArrayList<DtailBean02> list;
	private LayoutInflater inflater;

	public DetailAdapter02(Context mcontext, ArrayList<DtailBean02> list) {
		super();
		this.mcontext = mcontext;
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
	public View getView(int position, View view, ViewGroup parent) {
		DtailBean02 bean = list.get(position);
		ViewHolder vh = null;
		if (view == null) {
			view = inflater.inflate(R.layout.detail_item, parent, false);
			vh = new ViewHolder();
			vh.type = (TextView) view.findViewById(R.id.detail_item_type);
			vh.money = (TextView) view.findViewById(R.id.detail_item_monney);
			vh.date = (TextView) view.findViewById(R.id.detail_item_date);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		vh.type.setText(bean.lg_desc);
		String point = bean.lg_av_amount;
		// negative amounts in red, others in green
		CharSequence p = point.subSequence(0, 1);
		// equals only matches a one-character String "-": "-3.50" turns red, while "3.50" turns
		// green.
		if("-".equals(p)){
			vh.money.setTextColor(Color.RED);
		}else{
			vh.money.setTextColor(Color.GREEN);
		}
		vh.money.setText(point);
		// Set as a hint rather than text, so it shows in the hint style while the field is empty.
		vh.date.setHint(bean.lg_add_time);
		return view;
	}

	class ViewHolder {
		String id;
		TextView type;
		TextView money;
		TextView date;
	}

}

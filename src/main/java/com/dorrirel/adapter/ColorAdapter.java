/*
 * Shows goods parameter values in a list and marks one row as chosen by setting the selected state
 * on its title layout; how that state looks is left to the layout's resources.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.entity.GoodsParameter;

import java.util.ArrayList;

public class ColorAdapter extends BaseAdapter {
	private Context mcontext;
	private ArrayList<GoodsParameter> list;
	/**
	 * Starts at 0, so the first value is marked until setSelectID is called; the caller must
	 * refresh the list to see a change.
	 */
	private int selectedID;
	private LayoutInflater inflater;
	public ColorAdapter(Context context,
			ArrayList<GoodsParameter> color) {
		mcontext = context;
		list=color;
		inflater=LayoutInflater.from(mcontext);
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
	public void setSelectID(int i){
		selectedID=i;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder=null;
		GoodsParameter bean = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.color_tv_item,parent, false);
			holder = new viewHolder();
			holder.title=(LinearLayout)convertView.findViewById(R.id.color_ll_title);
			holder.tv=(TextView)convertView.findViewById(R.id.color_item01);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		holder.id=bean.cid;
		holder.tv.setText(bean.value);
				// Selected is set to false as well as true because a recycled row would otherwise
				// stay marked from its earlier position.
				if(selectedID==position){
					holder.title.setSelected(true);
				}else{
					holder.title.setSelected(false);
				}
		return convertView;
	}
	class viewHolder{
		ImageView img;
		LinearLayout title;
		TextView tv;
		String id;
	}
}

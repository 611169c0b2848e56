/*
 * Fills a fixed three-row ranking: each row shows the store_save drawable and a 1-based rank
 * number, with the first rank highlighted, reusing the same row layout as StoreSellRangeAdapter.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.entity.RangeEntity;

import java.util.ArrayList;

public class frag01RangeAdapter extends BaseAdapter{
	private  Context mcontext;
	private  ArrayList<RangeEntity> list;
	private LayoutInflater inflater;
	public frag01RangeAdapter(Context mcontext,ArrayList<RangeEntity> list){
		this.mcontext =mcontext;
		this.list = list;
		inflater = LayoutInflater.from(mcontext);
	}
	
	@Override
	public int getCount() {
		// The row count is fixed at three, independent of the list's size.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers cannot get a row's data through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder vh ;
		if(convertView ==null){
			vh = new viewHolder();
			convertView = inflater.inflate(R.layout.frag01_rangeadapter_layout, null);
			vh.content = (TextView) convertView.findViewById(R.id.rangeadapter_productIndro);
			vh.count= (TextView) convertView.findViewById(R.id.rangeadapter_count);
			vh.Img = (ImageView) convertView.findViewById(R.id.rangeadapter_productImg);
			vh.position = (TextView) convertView.findViewById(R.id.rangeadapter_position);
			convertView.setTag(vh);
		}else{
			vh = (viewHolder) convertView.getTag();
		}
		if(position ==0){
			vh.position.setBackgroundColor(Color.parseColor("#FF812C"));
		}
		// Every row gets the same store_save image.
		vh.Img.setImageResource(R.drawable.store_save);
		// Rank is position plus one, so the third row shows "3".
		vh.position.setText(String.valueOf(position+1));
		return convertView;
	}
	class viewHolder{
		TextView content
		,count
		,position;
		String id;
		ImageView Img;		
	}
}

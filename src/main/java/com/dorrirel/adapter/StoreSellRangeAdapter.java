/*
 * Shows a ranked list of goods: each row holds a goods name, a count, an image loaded through the
 * caller's Volley ImageLoader, and a 1-based rank label. getView recycles rows through the nested
 * viewHolder stored as the row's tag.
 */
package com.dorrirel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dorrirel.R;
import com.dorrirel.entity.StoreSellGoods;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class StoreSellRangeAdapter extends BaseAdapter{
	private  Context mcontext;
	private  ArrayList<StoreSellGoods> list;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	/**
	 * The ImageLoader is supplied by the caller, so its cache and queue are shared with whoever
	 * created it.
	 */
	public StoreSellRangeAdapter(Context mcontext,ArrayList<StoreSellGoods> list,ImageLoader imageLoader){
		this.mcontext = mcontext;
		this.list = list;
		this.imageLoader = imageLoader;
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
		StoreSellGoods goods = list.get(position);
		viewHolder vh=null;
		if(convertView ==null){
			vh = new viewHolder();
			// Inflating with a null parent means the layout root's XML layout params are not
			// applied.
			convertView = inflater.inflate(R.layout.frag01_rangeadapter_layout, null);
			vh.content = (TextView) convertView.findViewById(R.id.rangeadapter_productIndro);
			vh.count= (TextView) convertView.findViewById(R.id.rangeadapter_count);
			vh.Img = (ImageView) convertView.findViewById(R.id.rangeadapter_productImg);
			vh.position = (TextView) convertView.findViewById(R.id.rangeadapter_position);
			convertView.setTag(vh);
		}else{
			vh = (viewHolder) convertView.getTag();
		}
		// Only the first row's rank label is given the highlight colour.
		if(position ==0){
			vh.position.setBackgroundColor(Color.parseColor("#FF812C"));
		}
		vh.id=goods.goods_id;
		vh.content.setText(goods.goods_name);
		vh.count.setText(goods.goodsnum);
		// load_ring shows while the image loads, faile if it fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.Img, R.drawable.load_ring, R.drawable.faile);
		imageLoader.get(goods.goods_image, listener);	
		// Rank is position plus one, so position 0 shows "1".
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

/*
 * Lists the goods of a return or exchange request, binding each ReturnGoods row's image and name
 * into the order_goods_item layout. The ImageLoader comes from the caller, so image caching is
 * shared with anything else that uses that loader.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dorrirel.R;
import com.dorrirel.entity.ReturnGoods;

import java.util.ArrayList;

/**
 * 退换货物品的适配器
 *
 */
public class ReturnOrderAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<ReturnGoods> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	
	/**
	 * The list is kept by reference and not copied, so changes appear after the ListView is
	 * refreshed.
	 */
	public ReturnOrderAdapter(Context mcontext, ArrayList<ReturnGoods> list, ImageLoader imageLoader) {
		super();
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

	/**
	 * Inflates only when no recycled row is given, and stores the holder as the view's tag for
	 * reuse.
	 */
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		final ReturnGoods bean = list.get(position);
		ViewHolder vh = null;
		if(converView == null) {
			converView = inflater.inflate(R.layout.order_goods_item, parent, false);
			vh = new ViewHolder();
			vh.img = (ImageView) converView.findViewById(R.id.goods_item_img);
			vh.name = (TextView) converView.findViewById(R.id.goods_item_name);
			vh.price = (TextView) converView.findViewById(R.id.goods_item_price);
			vh.type = (TextView) converView.findViewById(R.id.goods_item_type);
			vh.count = (TextView) converView.findViewById(R.id.goods_item_count);
			converView.setTag(vh);
		}else{
			vh = (ViewHolder) converView.getTag();
		}
		
		// load_ring shows while the image loads, and faile shows if the request fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.img, R.drawable.load_ring, R.drawable.faile);
		imageLoader.get(bean.goods_image, listener);
		// The name is set as a hint, so it shows only while the view has no text.
		vh.name.setHint(bean.goods_name);
		
		return converView;
	}
	
	class ViewHolder {
		ImageView img;
		TextView name;
		TextView price;
		TextView type;
		TextView count;
	}

}

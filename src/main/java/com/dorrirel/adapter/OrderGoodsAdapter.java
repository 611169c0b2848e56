/*
 * Lists the presents in an order, showing each one's image, name, spec, pay price and quantity.
 * Images load through a caller-supplied ImageLoader, so caching is shared with the caller. All
 * text is set as hints on recycled rows whose views are held in a ViewHolder tag.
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
import com.dorrirel.entity.Present;

import java.util.ArrayList;

public class OrderGoodsAdapter extends BaseAdapter{

	private Context mcontext;
	private ArrayList<Present> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public OrderGoodsAdapter(Context mcontext, ArrayList<Present> list,ImageLoader imageLoader) {
		this.mcontext = mcontext;
		this.list = list;
		// The shared loader comes from the caller instead of being built per adapter.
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
		// The position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Present bean = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_goods_item, parent,
					false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.goods_item_img);
			holder.name = (TextView) convertView.findViewById(R.id.goods_item_name);
			holder.price = (TextView) convertView.findViewById(R.id.goods_item_price);
			holder.type = (TextView) convertView.findViewById(R.id.goods_item_type);
			holder.count = (TextView) convertView.findViewById(R.id.goods_item_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img,
				R.drawable.load_ring, R.drawable.faile);
		imageLoader.get(bean.goods_image, listener);
		holder.name.setHint(bean.goods_name);
		// The spec text goes into the type view.
		holder.type.setHint(bean.goods_spec);
		// The price is shown as given, with no currency prefix, unlike the quantity's "X" prefix
		// below.
		holder.price.setHint(bean.goods_pay_pric);
		holder.count.setHint("X"+bean.goods_num);
		return convertView;
	}

	class ViewHolder{
		ImageView img;
		TextView name;
		TextView price;
		TextView type;
		TextView count;
	}
	
}

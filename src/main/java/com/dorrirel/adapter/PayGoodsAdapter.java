/*
 * Lists the goods of one store on the checkout page, with each row showing the item's image, name,
 * price and quantity. PayStoreAdapter creates one of these per store row and hands it that
 * adapter's ImageLoader, so all goods images share one bitmap cache.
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
import com.dorrirel.entity.StepOneGoods;

import java.util.ArrayList;

public class PayGoodsAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<StepOneGoods> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	/**
	 * The list is kept by reference and not copied, so changes to it show after the owning
	 * ListView refreshes.
	 */
	public PayGoodsAdapter(Context mcontext, ArrayList<StepOneGoods> list, ImageLoader imageLoader) {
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
	 * Reuses converView and its tagged holder when the ListView recycles a row, so findViewById
	 * runs only when a row is first inflated.
	 */
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		StepOneGoods bean = list.get(position);
		viewHolder vh = null;
		if(converView == null) {
			converView = inflater.inflate(R.layout.pay_goodslist_item, parent, false);
			vh = new viewHolder();
			vh.img = (ImageView) converView.findViewById(R.id.pay_goods_item_img);
			vh.title = (TextView) converView.findViewById(R.id.pay_goods_item_title);
			vh.price = (TextView) converView.findViewById(R.id.pay_goods_item_price);
			vh.count = (TextView) converView.findViewById(R.id.pay_goods_item_count);
			converView.setTag(vh);
		}else {
			vh = (viewHolder) converView.getTag();
		}
		//挂件赋值
		vh.title.setText(bean.goods_name);
		// Prefixes are added as plain text, so goods_price "12.50" and goods_num "3" show as
		// "¥12.50" and "x3".
		vh.price.setText("¥" + bean.goods_price);
		vh.count.setText("x" + bean.goods_num);
		// load_ring shows while the image loads, and faile shows if the request fails.
		ImageLoader.ImageListener listen = ImageLoader.getImageListener(vh.img, R.drawable.load_ring, R.drawable.faile);
		imageLoader.get(bean.goods_image_url, listen);
		return converView;
	}
	
	class viewHolder {
		ImageView img;
		TextView title;
		TextView price;
		TextView count;
	}

}

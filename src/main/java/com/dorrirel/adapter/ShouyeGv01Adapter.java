/*
 * Binds BaseSupportBean products into grid cells showing image, name, price and sales count,
 * inflated from shouye_gv01_item and cached through a viewHolder tag. The ImageLoader comes from
 * the caller, so its cache and queue are shared with whoever created it. Tapping a product image
 * opens GoodsInfoActivity with that product's id.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.dorrirel.R;
import com.dorrirel.activity.GoodsInfoActivity;
import com.dorrirel.entity.BaseSupportBean;

import java.util.ArrayList;

/**
 * 主页面得到的数据设置上listview中 【本地生活】
 */
public class ShouyeGv01Adapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private Context mcontext;
    private LayoutInflater inflater;
    private ArrayList<BaseSupportBean> list;

    public ShouyeGv01Adapter(Context mcontext, ArrayList<BaseSupportBean> list, ImageLoader mimageLoader) {
        this.mcontext = mcontext;
        this.list=list;
        // No loader is created here; the passed-in instance must be non-null before getView runs.
        imageLoader=mimageLoader;
        inflater = LayoutInflater.from(mcontext);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final BaseSupportBean bean = list.get(position);
        viewHolder holder;
        if (null == convertView) {
            // Views are inflated and looked up only when no recycled cell is offered; otherwise
            // the holder stored in the tag is reused.
            convertView = inflater.inflate(R.layout.shouye_gv01_item, parent, false);
            holder = new viewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.shouye_gv01_item_img);
            holder.name=(TextView) convertView.findViewById(R.id.shouye_gv01_item_name);
            holder.price=(TextView) convertView.findViewById(R.id.shouye_gv01_item_price);
            holder.sellCount=(TextView) convertView.findViewById(R.id.shouye_gv01_item_sellCount);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.id = bean.goods_id;
        holder.name.setText(bean.goods_name);
        // The price gets a ¥ prefix, e.g. a goods_price of 12.5 displays as ¥12.5.
        holder.price.setText("¥"+bean.goods_price);
        holder.sellCount.setText(bean.goods_salenum);
        ImageListener listener = ImageLoader.getImageListener(holder.img, R.drawable.load_ring, R.drawable.faile);
        imageLoader.get(bean.goods_image, listener);
        // The listener captures this bind's bean, so a recycled cell opens the product it now
        // shows, with the id fixed at bind time.
        holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent in=new Intent(mcontext,GoodsInfoActivity.class);
				 in.putExtra("goodsId",bean.goods_id);
				 mcontext.startActivity(in);
			}
		});
        return convertView;
    }



    class viewHolder {
        private String id;
        private ImageView img;
        private TextView name,price,sellCount;
    }
}

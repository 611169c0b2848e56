/*
 * Binds FruitBean items into grid cells with image, name, price and sales count, using the
 * caller's ImageLoader for the pictures. It follows the same recycle-and-holder pattern as
 * ShouyeGv01Adapter but attaches no click handling.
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
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.dorrirel.R;
import com.dorrirel.entity.FruitBean;

import java.util.ArrayList;

/**
 * 主页面得到的数据设置上listview中 【本地生活】
 */
public class ShouyeGv02Adapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private Context mcontext;
    private LayoutInflater inflater;
    private ArrayList<FruitBean> list;

    public ShouyeGv02Adapter(Context mcontext, ArrayList<FruitBean> list, ImageLoader mimageLoader) {
        this.mcontext = mcontext;
        this.list=list;
        // The loader is shared with the caller, so images fetched here land in the caller's cache.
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
        final FruitBean bean = list.get(position);
        viewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.shouye_gv02_item, parent, false);
            holder = new viewHolder();
            // The shouye_gv02_item layout is searched with the shouye_gv01_item_* ids, so those
            // ids must exist in it or the holder fields stay null.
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
        holder.price.setText("¥"+bean.goods_price);
        holder.sellCount.setText(bean.goods_salenum);
        // load_ring shows while the image is fetched and faile if the request fails; a request is
        // made on every bind.
        ImageListener listener = ImageLoader.getImageListener(holder.img, R.drawable.load_ring, R.drawable.faile);
        imageLoader.get(bean.goods_image, listener);
        return convertView;
    }



    class viewHolder {
        private String id;
        private ImageView img;
        private TextView name,price,sellCount;
    }
 
}

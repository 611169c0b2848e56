/*
 * Lists the goods of one order, showing each item's image, name, paid price and quantity. Images
 * go through an ImageLoader supplied by the caller, so its cache and request queue are shared with
 * the caller. Text is set as hints, and rows are recycled through a ViewHolder in the view's tag.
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
import com.dorrirel.entity.OrderGoodsBean;

import java.util.ArrayList;

public class OrderDtailAdapter extends BaseAdapter {

    private Context mcontext;
    private ArrayList<OrderGoodsBean> list;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public OrderDtailAdapter(Context mcontext, ArrayList<OrderGoodsBean> list,
                             ImageLoader imageLoader) {
        this.mcontext = mcontext;
        this.list = list;
        // The loader is not created here, so the caller controls its cache and queue.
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
        // The position is returned as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        OrderGoodsBean bean = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_detail_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.goods_item_img);
            holder.name = (TextView) convertView.findViewById(R.id.goods_item_name);
            holder.price = (TextView) convertView.findViewById(R.id.goods_item_price);
            holder.count = (TextView) convertView.findViewById(R.id.goods_item_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img,
                R.drawable.load_ring, R.drawable.faile);
        imageLoader.get(bean.goods_image, listener);
        // Hints show only while a TextView is empty, and these views are never given text here.
        holder.name.setHint(bean.goods_name);
        // The price gets a "¥" prefix, so a pay price of 12.50 reads "¥12.50".
        holder.price.setHint("¥" + bean.goods_pay_price);
        // The quantity is shown as "X" plus the number, for example "X3".
        holder.count.setHint("X" + bean.goods_num);
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
        TextView price;
        TextView count;
    }

}

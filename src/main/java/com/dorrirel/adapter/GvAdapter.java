/*
 * Binds a list of classThird categories into grid cells that show each category's name and its
 * mobile_pic image. Images are fetched through a Volley ImageLoader built on the given
 * RequestQueue with its own BitmapCache. Cells are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.dorrirel.R;
import com.dorrirel.entity.classThird;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;

public class GvAdapter extends BaseAdapter {

    private ArrayList<classThird> list;
    private Context mcontext;
    private ImageLoader imageLoader;
    private RequestQueue mQueue;
    private LayoutInflater inflater;

    public GvAdapter(Context context, ArrayList<classThird> list, RequestQueue mQueue) {
        this.mcontext = context;
        this.list = list;
        this.mQueue = mQueue;
        // This loader is private to the adapter, so its bitmap cache starts empty for each new
        // adapter.
        this.imageLoader = new ImageLoader(mQueue, new BitmapCache());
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
        // The position stands in for a stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        classThird bean = list.get(position);
        if (convertView == null) {
            // Inflated with the parent but not attached, so the grid can apply its own layout
            // params.
            convertView = inflater.inflate(R.layout.image_item02, parent, false);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.item_iv);
            holder.name = (TextView) convertView.findViewById(R.id.item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The category id is kept on the holder and is not shown.
        holder.id = bean.gc_id;
        holder.name.setText(bean.gc_name);
        // The cast assumes mobile_pic holds a String and would throw on any other non-null type.
        // No image request is made when it is null.
        String imgUrl = (String) bean.mobile_pic;
        if (imgUrl != null) {
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv, R.drawable.load_ring, R.drawable.faile);
            imageLoader.get(imgUrl, listener);
        }
        return convertView;
    }

    class ViewHolder {
        String id;
        ImageView iv;
        TextView name;
    }

}

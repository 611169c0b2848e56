/*
 * Fills a list of store search results, one row per SearchStoreBean, with the store's avatar,
 * name, star rating, score, sales count and address. Rows are inflated from search_store_item only
 * when no recycled view is given, and are cached in a ViewHolder kept as the view's tag. Avatars
 * come through a Volley ImageLoader that the constructor builds over the caller's RequestQueue.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.dorrirel.R;
import com.dorrirel.entity.SearchStoreBean;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;

/**
 * 搜索店铺
 */
public class SearchStoreAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private RequestQueue mQueue;
    private Context mcontext;
    private LayoutInflater inflater;
    private ArrayList<SearchStoreBean> list;

    public SearchStoreAdapter(Context mcontext, ArrayList<SearchStoreBean> list, RequestQueue queue

    ) {
        this.mcontext = mcontext;
        this.list=list;
        mQueue=queue;
        // A new BitmapCache per adapter means avatar bitmaps are cached only for this adapter's
        // lifetime.
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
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

    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchStoreBean bean = list.get(position);
        ViewHolder holder;
        if (null == convertView) {
            // Inflating with the parent but attachToRoot false gives the row the list's layout
            // params without adding it to the list here.
            convertView = inflater.inflate(R.layout.search_store_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.searh_store_img);
            holder.name=(TextView) convertView.findViewById(R.id.searh_store_name);
            holder.star=(RatingBar) convertView.findViewById(R.id.searh_store_star);
            holder.scroe=(TextView) convertView.findViewById(R.id.searh_store_scroe);
            holder.sellcount=(TextView) convertView.findViewById(R.id.searh_store_sellcount);
            holder.addr=(TextView) convertView.findViewById(R.id.searh_store_addr);
           
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.id=bean.store_id;
       	// The avatar request runs on every bind, new or reused; load_ring shows while it loads and
       	// faile if it fails.
       	ImageListener listener = ImageLoader.getImageListener(holder.img, R.drawable.load_ring, R.drawable.faile);
        imageLoader.get(bean.store_avatar, listener);
        holder.name.setText(bean.store_name);
        // One credit average drives both the star bar and the score label, e.g. 4.5 fills four and
        // a half stars and the label reads 4.5分.
        holder.star.setRating(Float.valueOf(bean.store_credit_average));
        holder.scroe.setText(bean.store_credit_average+"分");
        holder.sellcount.setText(bean.goods_salenum);
        holder.addr.setText(bean.live_store_address);
        return convertView;
    }

    class ViewHolder {
        private String id;
        private ImageView img;
        private TextView name,scroe,sellcount,addr;
        private RatingBar star;
    }
    
}

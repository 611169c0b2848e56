/*
 * Binds ClassGoodsBean search results into grid cells that show each product's name, price,
 * struck-through market price, sales count and image. getView inflates class_goods_gv_item only
 * when no recycled cell is offered, and caches the child views in a viewHolder kept as the cell's
 * tag, so later calls only rebind data. Images load through a Volley ImageLoader built over the
 * caller's RequestQueue. Tapping the image opens GoodsInfoActivity for that product.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.dorrirel.R;
import com.dorrirel.activity.GoodsInfoActivity;
import com.dorrirel.entity.ClassGoodsBean;
import com.dorrirel.util.CircleImageView;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;

/**
 * 搜索商品
 */
public class SearchGoodsAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private RequestQueue mQueue;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ClassGoodsBean> list;

    public SearchGoodsAdapter(Context mcontext, ArrayList<ClassGoodsBean> list, RequestQueue queue) {
        this.context = mcontext;
        this.list=list;
        mQueue=queue;
        // Each adapter gets its own ImageLoader over a fresh BitmapCache, so bitmaps are cached
        // per adapter instance while requests share the passed-in queue.
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
        inflater = LayoutInflater.from(context);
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
        final ClassGoodsBean bean = list.get(position);
        viewHolder holder;
        // A null convertView means nothing can be recycled; only then are the layout inflated and
        // the children looked up, so findViewById runs once per cell.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.class_goods_gv_item, parent, false);
            holder = new viewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.activity_detail_gv_img);
            holder.title=(TextView) convertView.findViewById(R.id.activity_detail_gv_name);
            holder.price=(TextView) convertView.findViewById(R.id.activity_detail_gv_price);
            holder.car=(CircleImageView) convertView.findViewById(R.id.activity_detail_shoppingCar);
            holder.oriPrice=(TextView) convertView.findViewById(R.id.activity_detail_gv_oriprice);
            holder.sellCont=(TextView) convertView.findViewById(R.id.activity_detail_gv_sellCount);
            // These tags record the position at which the cell was first built and are not
            // refreshed when the cell is reused.
            holder.car.setTag(position);
            holder.img.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.id=bean.goods_id;
        holder.title.setText(bean.goods_name);
        holder.price.setText("¥"+bean.goods_price);
        holder.oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置删除线
        holder.oriPrice.setText("¥"+bean.goods_marketprice);
        holder.sellCont.setText(bean.goods_salenum);
        String imgUrl=bean.goods_image;
        // With a null image URL no request is made, so a reused cell keeps the image it last
        // showed.
        if (imgUrl != null) {
            ImageListener listener = ImageLoader.getImageListener(holder.img, R.drawable.load_ring, R.drawable.faile);
            imageLoader.get(imgUrl, listener);
        }
        // A new listener is attached on every bind so a click follows the row the cell now shows.
        holder.img.setOnClickListener(new MyImgListner(position));
        return convertView;
    }

    class viewHolder {
        private String id;
        private ImageView img;
        private TextView title,price,sellCont,oriPrice;
        private CircleImageView car;//购物车
    }
    
    /**
     * Only the position is stored; the goods id is read from the list at click time.
     */
    class MyImgListner implements OnClickListener{
        private int posi;
        public MyImgListner(Integer posi) {
            this.posi=posi;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, GoodsInfoActivity.class);
            intent.putExtra("goodsId", list.get(posi).goods_id);
            context.startActivity(intent);
        }
    }

}

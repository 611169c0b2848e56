/*
 * Shows a member's saved goods as swipeable rows and removes an entry through the server when its
 * delete button is tapped. getView binds each SaveGoodsBean into a recycled row, loads its image
 * through a Volley ImageLoader and attaches a touch listener and a delete listener. The touch
 * listener snaps the row's HorizontalScrollView open or closed, and opens the goods detail screen
 * when the row was closed. The delete listener calls deleteSavaGoods, which posts to
 * UrlConst.deleteStore on the shared RequestQueue. On success it removes the bean from the
 * caller's list and refreshes the rows.
 */
package com.dorrirel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.dorrirel.R;
import com.dorrirel.activity.GoodsInfoActivity;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.SaveGoodsBean;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The touch listener consumes ACTION_UP without calling performClick, and this suppresses the lint
 * warning for that.
 */
@SuppressLint("ClickableViewAccessibility")
public class GoodsSaveAdapter extends BaseAdapter {

    private Context mcontext;
    private ArrayList<SaveGoodsBean> list;
    private RequestQueue mQueque;
    private ImageLoader imageLoader;
    /**
     * Width in pixels given to each row's content view, so the content fills the row and anything
     * after it in the scroll view starts off screen.
     */
    private int screenWidth;
    private LayoutInflater inflater;
    private String userId;

    public GoodsSaveAdapter(Context context, ArrayList<SaveGoodsBean> list, int screenWidth, RequestQueue mQueque, String userId) {
        this.mcontext = context;
        this.list = list;
        this.screenWidth = screenWidth;
        this.mQueque = mQueque;
        // Each adapter gets its own BitmapCache, so cached bitmaps are not shared with other
        // adapters.
        this.imageLoader = new ImageLoader(mQueque, new BitmapCache());
        this.userId = userId;
        inflater = LayoutInflater.from(mcontext);
    }

    @Override
    public int getCount() {
        // The list is the caller's own object, and deleteSavaGoods removes from it, so the count
        // drops after a successful delete.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids of later rows shift down by one after a
        // delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String urlImg;
        final SaveGoodsBean bean = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_save_item, parent, false);
            holder = new ViewHolder();
            holder.hsl = (HorizontalScrollView) convertView.findViewById(R.id.goods_hsv);
            holder.content = convertView.findViewById(R.id.product_save_item_content);
            holder.img = (ImageView) convertView.findViewById(R.id.product_save_item_img);
            holder.productName = (TextView) convertView.findViewById(R.id.product_save_item_productName);
            holder.price = (TextView) convertView.findViewById(R.id.product_save_item_price);
            holder.sellCount = (TextView) convertView.findViewById(R.id.product_save_item_sellCount);
            holder.action = convertView.findViewById(R.id.product_save_item_action);
            holder.delete = (Button) convertView.findViewById(R.id.product_save_item_delete);
            // The layout params object is changed in place before the new row is first laid out,
            // so the width applies without another setLayoutParams call.
            ViewGroup.LayoutParams param = holder.content.getLayoutParams();
            param.width = screenWidth;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is stored again on every bind, so a recycled delete button reports the row
        // it shows now and not the row it was inflated for.
        holder.delete.setTag(position);
        holder.id = bean.goods.goods_id;
        urlImg = bean.goods.goods_image;
        // Shows load_ring while the image downloads and faile if the request fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img, R.drawable.load_ring, R.drawable.faile);
        imageLoader.get(urlImg, listener);
        holder.productName.setText(bean.goods.goods_name);
        holder.price.setText("¥" + bean.goods.goods_price);
        holder.sellCount.setText(bean.goods.goods_salenum);
        // The holder is copied to a final local so the anonymous listeners below can reach it.
        final ViewHolder holder1 = holder;
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean result = false;
                // Only ACTION_UP is handled and returns true. Every other action returns false so
                // it goes on to normal handling, which lets the scroll view follow the finger.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ViewHolder holder = (ViewHolder) v.getTag();
                        int scrollX = holder1.hsl.getScrollX();
                        int actionW = holder1.action.getWidth();
                        // The detail screen opens only when the row was fully closed at release,
                        // so a lift after a swipe does not count as a tap.
                        if (scrollX == 0) {
                            Intent intent = new Intent(mcontext, GoodsInfoActivity.class);
                            intent.putExtra("goodsId", bean.goods.goods_id);
                            mcontext.startActivity(intent);
                        }
                        // Snaps to the nearer edge. For example, with an action view 200 px wide,
                        // a release at scrollX 80 is below 100 and closes the row, while a release
                        // at 120 opens it fully to 200.
                        if (scrollX < actionW / 2) {
                            holder.hsl.smoothScrollTo(0, 0);
                        } else {
                            holder.hsl.smoothScrollTo(actionW, 0);
                        }
                        result = true;
                        break;
                }
                return result;
            }
        });
        // a recycled row may still be swiped open
        if (holder.hsl.getScrollX() != 0) {
            holder.hsl.smoothScrollTo(0, 0);
        }
        holder1.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the button's tag at click time, set by the latest bind.
                deleteSavaGoods((int) holder1.delete.getTag());
            }
        });
        return convertView;
    }

    /**
     * Posts a delete for the saved item at posi, taken from the list at the tap. The server's
     * out_txt is toasted whatever the status. Only status "1" removes that item and refreshes.
     * Network errors produce no toast and no list change.
     */
    protected void deleteSavaGoods(final int posi) {
        // The bean is captured before the request, so the success handler removes this exact
        // object even if the list has shifted by then.
        final SaveGoodsBean bean = list.get(posi);
        StringRequest request = new StringRequest(Request.Method.POST, UrlConst.deleteStore,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0);
                            String code = obj.getString("status");
                            String tis = obj.getString("out_txt");
                            ToastUtil.toast(mcontext, tis);
                            if ("1".equals(code)) {
                                list.remove(bean);
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("member_id", userId);
                map.put("type", "1");
                // The goods id is sent under store_id, together with the member id and a fixed
                // type of "1".
                map.put("store_id", bean.goods.goods_id);
                return map;
            }
        };
        mQueque.add(request);
    }

    class ViewHolder {
        String id;
        HorizontalScrollView hsl;
        View content;
        ImageView img;
        TextView productName;
        TextView price;
        TextView sellCount;
        View action;
        Button delete;
    }

    /**
     * Click listener that scrolls the given HorizontalScrollView to actionW, which moves it by the
     * width of the action area.
     */
    class MyOncliclistener implements View.OnClickListener {

        private HorizontalScrollView scrollView;
        private int actionW;

        public MyOncliclistener(HorizontalScrollView scrollView, int actionW) {
            this.scrollView = scrollView;
            this.actionW = actionW;
        }

        @Override
        public void onClick(View v) {
            scrollView.smoothScrollTo(actionW, 0);
        }
    }

}

/*
 * Lists vouchers that can be redeemed with points and redeems one when its button is tapped.
 * getView fills a recycled row from an IntegerChangeBean and ties the button to changeIntegral.
 * changeIntegral posts the member id and voucher id to UrlConst.changeInteger on the shared
 * RequestQueue. On status "1" it drops that voucher from the list and redraws. setData swaps in a
 * new list but does not refresh the rows itself.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.IntegerChangeBean;
import com.dorrirel.util.ToastUtil;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IntegralAdapter extends BaseAdapter {

    private Context mcontext;
    private ArrayList<IntegerChangeBean> list;
    private RequestQueue mQueue;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private String userId;

    public IntegralAdapter(Context mcontext, ArrayList<IntegerChangeBean> list, RequestQueue mQueue, String userId) {
        this.mcontext = mcontext;
        this.list = list;
        this.mQueue = mQueue;
        // A fresh BitmapCache per adapter, so voucher images are cached only for this adapter's
        // lifetime.
        this.imageLoader = new ImageLoader(mQueue, new BitmapCache());
        inflater = LayoutInflater.from(mcontext);
        this.userId = userId;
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
        // The position is used as the id, so the ids shift after a redeemed row is removed.
        return position;
    }

    /**
     * Only replaces the reference. The caller must call notifyDataSetChanged afterwards, or the
     * list view keeps the old count and rows.
     */
    public void setData(ArrayList<IntegerChangeBean> list) {
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final IntegerChangeBean bean = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.integral_change_item, parent, false);
            holder = new ViewHolder();
            holder.type = (TextView) convertView.findViewById(R.id.integral_item_type);
            holder.money = (TextView) convertView.findViewById(R.id.integral_item_money);
            holder.name = (TextView) convertView.findViewById(R.id.integral_item_name);
            holder.limit = (TextView) convertView.findViewById(R.id.integral_item_limit);
            holder.storeName = (TextView) convertView.findViewById(R.id.integral_item_storeName);
            holder.date = (TextView) convertView.findViewById(R.id.integral_item_date);
            holder.needCount = (TextView) convertView.findViewById(R.id.integral_item_integralCount);
            holder.changecount = (TextView) convertView.findViewById(R.id.integral_item_changeCount);
            holder.img = (ImageView) convertView.findViewById(R.id.integer_item_img);
            holder.btn = (TextView) convertView.findViewById(R.id.integral_item_btn_change);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is written to the tag on every bind, so a recycled button carries the row
        // it currently shows.
        holder.btn.setTag(position);
        holder.id = bean.voucher_t_id;
        holder.money.setText(bean.voucher_t_title);
        // The face value is shown with a "yuan coupon" suffix, and the title goes into the money
        // view above.
        holder.name.setText(bean.voucher_t_price + "元优惠券");
        // The description, end date and redeemed count are set as hints, which show only while
        // these TextViews hold no text.
        holder.limit.setHint("(" + bean.voucher_t_desc + ")");
        holder.storeName.setText(bean.voucher_t_storename);
        holder.date.setHint(bean.voucher_t_end_date);
        holder.needCount.setText(bean.voucher_t_points);
        // The number redeemed so far, followed by a label meaning "people have redeemed".
        holder.changecount.setHint(bean.voucher_t_giveout + "人已兑换）");
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img,
                R.drawable.load_ring, R.drawable.faile);
        imageLoader.get(bean.voucher_t_customimg, listener);
        final ViewHolder holder1 = holder;
        holder.btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read from the tag at tap time, while the voucher id comes from
                // the bean bound in this call.
                changeIntegral((int) holder1.btn.getTag(), bean.voucher_t_id);
            }
        });
        return convertView;
    }

    /**
     * Posts the member and voucher ids. The server's out_txt is toasted whatever the status. Only
     * status "1" removes the row that was at position when tapped. Network errors are ignored.
     */
    private void changeIntegral(final int position, final String voucher_id) {
        // The bean is looked up now so that, on success, this object is removed even if earlier
        // rows went first.
        final IntegerChangeBean bean = list.get(position);
        StringRequest request = new StringRequest(Request.Method.POST,
                UrlConst.changeInteger, new Response.Listener<String>() {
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
                // The server receives only these two fields, member_id and vid.
                map.put("vid", voucher_id);
                return map;
            }
        };
        mQueue.add(request);
    }

    class ViewHolder {
        String id;
        TextView type;
        TextView money;
        TextView name;
        TextView limit;
        TextView storeName;
        TextView date;
        TextView needCount;
        TextView changecount;
        ImageView img;
        TextView btn;
    }

}

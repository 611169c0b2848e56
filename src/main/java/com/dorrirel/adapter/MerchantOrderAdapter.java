/*
 * Binds merchant orders into rows that show the order number, the time it was placed and a state
 * label. The label comes from the numeric order_state string, and the field type only holds the
 * state during each bind. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.dorrirel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.entity.OrderEntityBean;

import java.util.ArrayList;

public class MerchantOrderAdapter extends BaseAdapter {

    private Context mcontext;
    private ArrayList<OrderEntityBean> list;
    private LayoutInflater inflater;
    /**
     * Holds the state of the row being bound. It is overwritten on every getView call and is not
     * read anywhere else.
     */
    private String type;

    public MerchantOrderAdapter(Context mcontext, ArrayList<OrderEntityBean> list) {
        this.mcontext = mcontext;
        this.list = list;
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
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        OrderEntityBean bean = list.get(position);
        if (convertView == null) {
            // Inflated with the parent for layout params but not attached, as the list view
            // attaches it itself.
            convertView = inflater.inflate(R.layout.merchant_order_item, parent, false);
            holder = new ViewHolder();
            holder.sn = (TextView) convertView.findViewById(R.id.merchant_item_sn);
            holder.date = (TextView) convertView.findViewById(R.id.merchant_item_date);
            holder.state = (TextView) convertView.findViewById(R.id.merchant_item_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Codes map 10 to awaiting payment, 20 to awaiting shipment, 30 to awaiting confirmation
        // and 40 to completed. Any other code leaves the label empty.
        type = bean.order_state;
        // Clearing first matters because a recycled row would otherwise keep the previous order's
        // label when the code matches none of the four.
        holder.state.setText("");
        if ("10".equals(type)) {
            // Sets the label "awaiting payment". The checks are independent ifs, but the codes are
            // distinct, so at most one of them applies.
            holder.state.setText("待付款");
        }
        if ("20".equals(type)) {
            holder.state.setText("待发货");
        }
        if ("30".equals(type)) {
            holder.state.setText("待确认");
        }
        if ("40".equals(type)) {
            holder.state.setText("已完成");
        }
        holder.sn.setText(bean.order_sn);
        // The placing time is shown as a hint with an "order time:" prefix, so it appears only
        // while the view has no text.
        holder.date.setHint("订单时间：" + bean.add_time);
        return convertView;
    }

    class ViewHolder {
        TextView sn;
        TextView date;
        TextView state;
    }

}

/*
 * Binds a list of coupon records to the rows of a list view, and reuses recycled rows through a
 * holder kept in each row's tag. Each row shows the store name, the description, a validity range
 * built from two timestamps in seconds, and the price. The flag given at construction picks one of
 * three background styles, and styles "1" and "2" also lighten the sign and price text.
 */
package com.dorrirel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.entity.CouponBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CounponListAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the caller's later changes show up after notifyDataSetChanged.
	 */
	private ArrayList<CouponBean> list;
	private Context mcontext;
	private LayoutInflater inflater;
	private String flag;
	
	/**
	 * flag is compared as a string with "0", "1" and "2"; any other value keeps the layout's own
	 * background and text colours.
	 */
	public CounponListAdapter(Context mcontext , ArrayList<CouponBean> list , String flag) {
		super();
		this.mcontext = mcontext;
		this.list = list;
		this.flag = flag;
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

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CouponBean bean = list.get(position);
		viewHolder vh = null;
		// A row is inflated and its child views looked up only when there is none to recycle;
		// otherwise the holder from the tag saves the findViewById calls.
		if(view ==null){
			view = inflater.inflate(R.layout.counpon_list_item, parent, false);
			vh = new viewHolder();
			vh.storeName = (TextView) view.findViewById(R.id.coupon_item_storeName);
			vh.limit = (TextView) view.findViewById(R.id.coupon_item_limit);
			vh.date = (TextView) view.findViewById(R.id.coupon_item_date);
			vh.price = (TextView) view.findViewById(R.id.coupon_item_price);
			vh.tvSign  = (TextView) view.findViewById(R.id.item_tv);
			vh.ground = (RelativeLayout) view.findViewById(R.id.price_background);
			view.setTag(vh);
		}else{
			vh = (viewHolder) view.getTag();
		}
		vh.id = bean.voucher_id;
		vh.storeName.setText(bean.store_name);
		vh.limit.setText(bean.voucher_desc);
		String startD = bean.voucher_start_date;
		String endD = bean.voucher_end_date;
		// A new formatter is made for each row and uses the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// dates arrive as Unix timestamps in seconds
		String startStr = format.format(new Date(Long.valueOf(startD)*1000));
		// Both date fields must hold decimal integers, or Long.valueOf throws while the row is
		// bound; for example "86400" becomes 86400000 ms, one day after the epoch.
		String endStr = format.format(new Date(Long.valueOf(endD)*1000));
		// The start and end dates are joined with the fixed label and separator text.
		vh.date.setText("有效期:"+startStr+"至"+endStr);
		vh.price.setText(bean.voucher_price);
		if("0".equals(flag)){
			vh.ground.setBackgroundResource(R.drawable.coupon_back02_03);
		}
		if("1".equals(flag)){
			vh.ground.setBackgroundResource(R.drawable.coupon_back03_03);
			vh.tvSign.setTextColor(Color.parseColor("#f4f4f4"));
			vh.price.setTextColor(Color.parseColor("#f4f4f4"));
		}
		if("2".equals(flag)){
			vh.ground.setBackgroundResource(R.drawable.coupon_back04_03);
			vh.tvSign.setTextColor(Color.parseColor("#f4f4f4"));
			vh.price.setTextColor(Color.parseColor("#f4f4f4"));
		}
		return view;
	}
	
	/**
	 * Caches the row's child views and the voucher id of the bound record.
	 */
	class viewHolder{
		RelativeLayout ground;
		TextView storeName;
		TextView limit;
		TextView date;
		TextView price;
		TextView tvSign;
		String id;
	}

}

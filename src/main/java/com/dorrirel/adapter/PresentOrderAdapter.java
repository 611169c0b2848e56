/*
 * Lists point-redemption orders for a single order state, with one product per row. The mflag
 * given at construction ("unsend", "sended" or "done") sets the same status label on every row,
 * and "sended" also reveals the row's button. Each row shows the order number, the order date
 * taken from a timestamp in seconds, and the first product's image, name, price and points.
 */
package com.dorrirel.adapter;

import android.annotation.SuppressLint;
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
import com.dorrirel.entity.PresentLis;
import com.dorrirel.entity.PresentLisBean;
import com.dorrirel.volley.bitmap.cach.BitmapCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//奖品订单列表
@SuppressLint("SimpleDateFormat")
public class PresentOrderAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<PresentLisBean> list;
	private LayoutInflater inflater;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	/**
	 * Compared on each bind against the three state names; no other value changes the label.
	 */
	private String mflag;
	
	
	public PresentOrderAdapter(Context mcontext, ArrayList<PresentLisBean> list, RequestQueue mQueue, String mflag) {
		super();
		this.mcontext = mcontext;
		this.list = list;
		this.mQueue = mQueue;
		this.imageLoader = new ImageLoader(mQueue, new BitmapCache());
		this.mflag = mflag;
		this.inflater = LayoutInflater.from(mcontext);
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
	public View getView(int position, View converView, ViewGroup parent) {
		final PresentLisBean bean = list.get(position);
		ViewHolder vh = null;
		if(converView == null) {
			converView = inflater.inflate(R.layout.present_order_item, parent, false);
			vh = new ViewHolder();
			vh.sn = (TextView) converView.findViewById(R.id.present_order_sn);
			vh.date = (TextView) converView.findViewById(R.id.present_order_date);
			vh.state = (TextView) converView.findViewById(R.id.present_order_state);
			vh.img = (ImageView) converView.findViewById(R.id.present_order_img);
			vh.name = (TextView) converView.findViewById(R.id.present_order_name);
			vh.price = (TextView) converView.findViewById(R.id.present_order_price);
			vh.integeral = (TextView) converView.findViewById(R.id.present_order_integeral);
			vh.btn = (TextView) converView.findViewById(R.id.present_order_got);
			converView.setTag(vh);
		}else {
			vh = (ViewHolder) converView.getTag();
		}
		// The holder keeps the order id of the row it currently shows.
		vh.id = bean.point_orderid;
		// The order number and date are set as hints, so they show only while those views hold no
		// text.
		vh.sn.setHint(bean.point_ordersn);
		//将时间戳转换成日期
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // point_addtime is in seconds since the epoch and must parse as a long. Multiplying by
        // 1000L gives the milliseconds that Date expects, and the result is formatted in the
        // device's default time zone.
        String date_str = dateFormat.format(new Date(Long.valueOf(bean.point_addtime)*1000L));
		vh.date.setHint(date_str);
		// These are independent ifs rather than else-if; at most one matches, because mflag can
		// equal at most one of the strings.
		if("unsend".equals(mflag)) {
			vh.state.setText("待发货");
		}if("sended".equals(mflag)) {
			vh.state.setText("已发货");
			vh.btn.setVisibility(View.VISIBLE);
		}if("done".equals(mflag)) {
			vh.state.setText("已完成");
		}
		//每列表只显示一件商品
		PresentLis goods = bean.prodlist.get(0);
		// prodlist must hold at least one product, because get(0) throws on an empty list.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.img, R.drawable.load_ring, R.drawable.faile);
		imageLoader.get(goods.point_goodsimage, listener);
		vh.name.setText(goods.point_goodsname);
		// For example, pgoods_price "20" shows "20元" and point_goodspoints "300" shows "300积分".
		vh.price.setHint(goods.pgoods_price + "元");
		vh.integeral.setText(goods.point_goodspoints + "积分");
		
		return converView;
	}
	
	class ViewHolder {
		String id;
		TextView sn;
		TextView date;
		TextView state;
		ImageView img;
		TextView name;
		TextView price;
		TextView integeral;
		TextView btn;
	}

}
